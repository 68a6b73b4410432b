// Stand-in for the Bukkit/Spigot server API (no registry here serves it): only what the Clans plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationOptions;
import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
	private final ConfigurationOptions options = new ConfigurationOptions();

	protected FileConfiguration() {
		super(null);
		root = this;
	}

	public ConfigurationOptions options() {
		return options;
	}

	/** Where a path holds no value, get answers from the defaults. */
	public void setDefaults(ConfigurationSection defaults) {
		this.defaults = defaults;
	}

	public abstract String saveToString();

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), saveToString());
	}
}

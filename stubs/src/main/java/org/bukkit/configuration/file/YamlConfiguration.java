// Stand-in for the Bukkit/Spigot server API (no registry here serves it): only what the Clans plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	/** The file's values, or none when there is no such file yet. */
	public static YamlConfiguration loadConfiguration(File file) {
		if (!file.exists())
			return new YamlConfiguration();
		try (Reader reader = Files.newBufferedReader(file.toPath())) {
			return loadConfiguration(reader);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		if (new Yaml().load(reader) instanceof Map<?, ?> values)
			config.load(values);
		return config;
	}

	@Override
	public String saveToString() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options).dump(toMap());
	}
}

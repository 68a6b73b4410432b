/*
 * Singleton holding the plug-in's two YAML stores, data.yml and clans.yml, in its data folder.
 * load must run after Main.onEnable has set the instance, and before getData or getClans, which
 * return null until then. Changes stay in memory until saveData or saveClans writes them, and a
 * failed write is only printed.
 */
package m.h.yml;

import java.io.File;
import java.io.IOException;

import m.h.main.Main;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Database {

	private static Database instance = new Database();
	private File dataFile, clansFile;
	private FileConfiguration data, clans;

	public static Database getInstance() {
		return instance;
	}

	/*
	 * data.yml: per player, under its UUID (Clan, Chat, nickname, Clan-Class).
	 * clans.yml: per clan (Creator, members, isPromoted, isInvited, description, Tag, HQ, RALLY, VAULT).
	 */
	public void load() {
		dataFile = new File(Main.getInstance().getDataFolder(), "data.yml");
		clansFile = new File(Main.getInstance().getDataFolder(), "clans.yml");
		// loadConfiguration gives an empty configuration for a file that does not exist yet, so a
		// first start begins with no players or clans.
		data = YamlConfiguration.loadConfiguration(dataFile);
		clans = YamlConfiguration.loadConfiguration(clansFile);
	}

	public FileConfiguration getData() {
		return data;
	}

	public FileConfiguration getClans() {
		return clans;
	}

	public void saveData() {
		save(data, dataFile);
	}

	public void saveClans() {
		save(clans, clansFile);
	}

	private static void save(FileConfiguration config, File file) {
		try {
			config.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

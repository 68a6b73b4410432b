// Stand-in for the Bukkit/Spigot server API (no registry here serves it): only what the Clans plug-in calls.
// The host's part: it loads one plug-in, keeps the players of its one world, "world", and carries out what they type.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File folder;
	private final World world = new World("world");
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();

	/** A server whose plug-ins keep their data folders in this folder. */
	public Server(File folder) {
		this.folder = folder;
		Bukkit.setServer(this);
	}

	/** Loads the plug-in whose plugin.yml the class loader holds, registers its commands and enables it. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		((Map<String, Map<String, Object>>) description.get("commands")).forEach((name, entry) -> {
			PluginCommand command = new PluginCommand(name);
			commands.put(name, command);
			if (entry != null && entry.get("aliases") instanceof List<?> aliases)
				aliases.forEach(alias -> commands.put(alias.toString(), command));
		});
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
				.getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, (String) description.get("name")));
		plugin.onEnable();
		return plugin;
	}

	public Player join(String name) {
		Player player = new Player(name, new Location(world, 0, 64, 0));
		players.put(name, player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	public void move(Player player, Location to) {
		pluginManager.callEvent(new PlayerMoveEvent(player, player.getLocation(), to));
		player.setLocation(to);
	}

	/** What a player types: "/command args…" goes to the command's executor, other text is chat. */
	public void type(Player player, String line) {
		if (line.startsWith("/")) {
			String[] words = line.substring(1).trim().split("\\s+");
			PluginCommand command = commands.get(words[0].toLowerCase());
			if (command == null)
				player.sendMessage("Unknown command.");
			else
				command.getExecutor().onCommand(player, command, words[0], Arrays.copyOfRange(words, 1, words.length));
			return;
		}
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, line);
		pluginManager.callEvent(event);
		if (!event.isCancelled())
			for (Player online : players.values())
				online.sendMessage("<" + player.getName() + "> " + line);
	}

	public Collection<Player> getOnlinePlayers() {
		return Collections.unmodifiableCollection(players.values());
	}

	public Player getPlayer(String name) {
		for (Player player : players.values())
			if (player.getName().equalsIgnoreCase(name))
				return player;
		return null;
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}
}

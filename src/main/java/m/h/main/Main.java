/*
 * Serves as the plug-in entry point and event listener. onEnable stores the instance, writes the
 * default config, loads data.yml and clans.yml through Database, and gives the clan, hq, rally and
 * vault commands one shared ClanCommand before registering the listeners. instance and database
 * stay null until onEnable runs. The join handler keeps each player's nickname current, the move
 * handler cancels pending warps held in Clan.tasks, and the chat handler diverts the chat of
 * players in clan chat mode to their clan.
 */
package m.h.main;

import java.util.UUID;

import m.h.chatutil.Clan;
import m.h.commands.ClanCommand;
import m.h.yml.Database;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	private static Main instance;
	public static Database database;

	public static Main getInstance() {
		return instance;
	}

	@Override
	public void onEnable() {
		// Must come first, because Database.load finds its data folder through getInstance.
		instance = this;
		saveDefaultConfig();
		database = Database.getInstance();
		database.load();
		ClanCommand command = new ClanCommand();
		// Each name must be declared in plugin.yml; getCommand gives null for an undeclared name,
		// and setExecutor would then throw.
		for (String name : new String[] { "clan", "hq", "rally", "vault" })
			getCommand(name).setExecutor(command);
		getServer().getPluginManager().registerEvents(this, this);
	}

	/*
	 * Clan.clanClassPromoted and clanClassMember list the members by this nickname.
	 */
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		// Written on every join, so a player who changed name has the new name stored under the
		// same UUID.
		database.getData().set(p.getUniqueId().toString() + ".nickname", p.getName());
		database.saveData();
	}

	/*
	 * A move to another block cancels a pending warp of Clan.hq, rally or vault.
	 */
	@EventHandler
	public void onMove(PlayerMoveEvent e) {
		Location from = e.getFrom(), to = e.getTo();
		// Only a change of block coordinates counts as moving: turning the head or shifting within
		// a block, for example x from 0.2 to 0.8, keeps the warp pending.
		if (Clan.tasks.containsKey(e.getPlayer().getName()) && (from.getBlockX() != to.getBlockX()
				|| from.getBlockY() != to.getBlockY() || from.getBlockZ() != to.getBlockZ())) {
			// Clan.tasks is keyed by player name, not UUID.
			Clan.tasks.remove(e.getPlayer().getName());
			Method.msg(e.getPlayer(), Clan.pref + ChatColor.RED + "Warp cancelled, you moved!");
		}
	}

	/*
	 * In CLAN chat mode (/clan chat) the text reaches the clan alone.
	 */
	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		UUID uuid = e.getPlayer().getUniqueId();
		// Both conditions must hold: a player whose Chat value is still CLAN but who has no clan
		// chats globally as usual.
		if ("CLAN".equals(database.getData().getString(uuid.toString() + ".Chat"))
				&& database.getData().getString(uuid.toString() + ".Clan") != null) {
			e.setCancelled(true);
			Clan.msgClan(e.getPlayer(), uuid, "&b" + e.getPlayer().getName() + ": &f" + e.getMessage());
		}
	}
}

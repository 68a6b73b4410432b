/*
 * Routes the plug-in's commands to the static methods of Clan. /hq, /rally and /vault go straight
 * to their warp methods whatever their arguments, and a bare /clan prints the help list. Otherwise
 * the first argument picks the subcommand without regard to case, and the second argument is its
 * target. Each subcommand that needs a target calls a separate "no…" method of Clan when the
 * target is missing. Unknown subcommands go to Clan.plugin, and cWarp is a separate proximity test
 * that keeps no state.
 */
package m.h.commands;

import java.util.Arrays;
import java.util.UUID;

import m.h.chatutil.Clan;
import m.h.main.Method;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ClanCommand implements CommandExecutor {

	/**
	 * Copies Clan.pref once, when this class is initialised, so a later reassignment of Clan.pref
	 * is not seen here.
	 */
	public static String pref = Clan.pref;
	/**
	 * Each entry is printed after "/clan ", so the help output is the header plus 18 lines; the
	 * test helpListsEverySubcommand counts these 19 messages.
	 */
	private static String[] help = { "create <name>", "invite <player>", "deinvite <player>", "accept <clan>",
			"promote <player>", "demote <player>", "kick <player>", "passowner <player>", "description <text>",
			"tag <tag>", "leave", "info [clan]", "roster", "top", "chat", "sethq", "setrally", "setvault" };

	/*
	 * True when no other online player stands within 30 blocks in the same world.
	 */
	public static boolean cWarp(Player sender) {
		// One other player in the same world at a distance of 30 or less is enough for false; for
		// example, someone exactly 30 blocks away along x blocks the result. The world test runs
		// before the distance is measured.
		for (Player online : Bukkit.getOnlinePlayers())
			if (online != sender && online.getLocation().getWorld().equals(sender.getLocation().getWorld())
					&& online.getLocation().distance(sender.getLocation()) <= 30)
				return false;
		return true;
	}

	@Override
	public boolean onCommand(CommandSender s, Command cmd, String label, String[] args) {
		// Non-player senders get false, which Bukkit answers by printing the command's usage from
		// plugin.yml.
		if ( !(s instanceof Player) )
			return false;
		Player sender = (Player) s;
		UUID uuid = sender.getUniqueId();
		// The target word, for example "bob" in /clan invite bob; it is null when only the
		// subcommand was typed and is ignored by /hq, /rally and /vault.
		String arg = args.length > 1 ? args[1] : null;
		// getName is the registered command name rather than the typed label, so an alias from
		// plugin.yml such as /c lands on the /clan branches.
		if (cmd.getName().equals("hq"))
			Clan.hq(sender, uuid);
		else if (cmd.getName().equals("rally"))
			Clan.rally(sender, uuid);
		else if (cmd.getName().equals("vault"))
			Clan.vault(sender, uuid);
		else if (args.length == 0) {
			Method.msg(sender, pref + "&b&lClan commands");
			for (String line : help)
				Method.msg(sender, "&3/clan " + line);
		} else switch (args[0].toLowerCase()) {
		case "create": if (arg == null) Clan.noClanName(sender); else Clan.create(sender, uuid, arg); break;
		case "invite": if (arg == null) Clan.noInvite(sender, uuid); else Clan.invite(sender, uuid, arg); break;
		case "deinvite": if (arg == null) Clan.noDeinvite(sender, uuid); else Clan.deinvite(sender, uuid, arg); break;
		case "accept": if (arg == null) Clan.noAccept(sender); else Clan.accept(sender, uuid, arg); break;
		case "promote": if (arg == null) Clan.noPromotion(sender, uuid); else Clan.promote(sender, uuid, arg); break;
		case "demote": if (arg == null) Clan.noDemote(sender, uuid); else Clan.demote(sender, uuid, arg); break;
		case "kick": if (arg == null) Clan.noKick(sender, uuid); else Clan.kick(sender, uuid, arg); break;
		case "passowner": if (arg == null) Clan.noPassOwner(sender, uuid); else Clan.passowner(sender, uuid, arg); break;
		case "tag": if (arg == null) Clan.noChangeTag(sender, uuid); else Clan.changeTag(sender, uuid, arg); break;
		// The description is every word after the subcommand joined by single spaces, so /clan
		// description Howl at the moon stores "Howl at the moon".
		case "description":
			if (arg == null) Clan.noDescription(sender, uuid);
			else Clan.description(sender, uuid, String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
			break;
		// Without a name, info shows the sender's own clan; with a name, it shows that clan.
		case "info": if (arg == null) Clan.info(sender, uuid); else Clan.infoOther(sender, uuid, arg); break;
		case "leave": Clan.leave(sender, uuid); break;
		case "roster": Clan.roster(sender, uuid); break;
		case "top": Clan.top(sender); break;
		case "chat": Clan.chat(sender, uuid); break;
		case "sethq": Clan.sethq(sender, uuid); break;
		case "setrally": Clan.setrally(sender, uuid); break;
		case "setvault": Clan.setvault(sender, uuid); break;
		// Any other first word, for example /clan dance, goes here.
		default: Clan.plugin(sender);
		}
		// Every player command returns true, so Bukkit never adds the usage text after a handled
		// subcommand.
		return true;
	}
}

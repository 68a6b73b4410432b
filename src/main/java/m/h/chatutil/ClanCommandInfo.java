/*
 * Builds the clickable HQ, Rally or Vault line that clan info shows for a point that is set. The
 * three public methods differ only in the label they pass to tpto. tpto sends a green label
 * followed by an aqua italic "Click to warp" text. Clicking that text runs the given command, and
 * hovering shows the command.
 */
package m.h.chatutil;

import m.h.main.Method;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class ClanCommandInfo {

	/*
	 * The HQ, Rally or Vault line of /clan info for a point that is set: click to warp there.
	 */
	public static void tptoHQ(Player sender, String command) {
		tpto(sender, "HQ", command);
	}

	public static void tptoRally(Player sender, String command) {
		tpto(sender, "Rally", command);
	}

	public static void tptoVault(Player sender, String command) {
		tpto(sender, "Vault", command);
	}

	private static void tpto(Player sender, String point, String command) {
		TextComponent line = new TextComponent(ChatColor.GREEN + point + ": ");
		TextComponent click = new TextComponent(Method.colorize("&b&oClick to warp"));
		// RUN_COMMAND makes the client send the command as the player, so clicking acts exactly as
		// if the player had typed it.
		click.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
		click.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
				new ComponentBuilder(Method.colorize("&7Warp to the clan " + point + " (" + command + ")")).create()));
		line.addExtra(click);
		sender.spigot().sendMessage(line);
	}
}

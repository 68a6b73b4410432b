// Stand-in for the Bukkit/Spigot server API (no registry here serves it): only what the Clans plug-in calls.
package org.bukkit.command;

public interface CommandExecutor {
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}

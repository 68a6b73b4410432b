// Stand-in for the Bukkit/Spigot server API (no registry here serves it): only what the Clans plug-in calls.
package org.bukkit.command;

public class Command {
	private final String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

// Stand-in for the Bukkit/Spigot server API (no registry here serves it): only what the Clans plug-in calls.
package org.bukkit;

public class World {
	private final String name;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

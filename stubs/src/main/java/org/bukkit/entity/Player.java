// Stand-in for the Bukkit/Spigot server API (no registry here serves it): only what the Clans plug-in calls.
// A player of the console server: what it gets is kept, and printed as "[NAME] text" without colour codes.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	private final UUID uuid;
	private final List<String> received = new ArrayList<>();
	private final Spigot spigot = new Spigot();
	private Location location;
	private boolean op;

	public Player(String name, Location location) {
		this.name = name;
		this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		this.location = location;
	}

	@Override
	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	@Override
	public void sendMessage(String message) {
		receive(ChatColor.stripColor(message));
	}

	public void sendTitle(String title, String subtitle) {
		receive("title: " + ChatColor.stripColor(title) + " / " + ChatColor.stripColor(subtitle));
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * Always returns true and fires no event, unlike Bukkit, where a teleport event can be
	 * cancelled and the call then returns false.
	 */
	public boolean teleport(Location to) {
		location = to;
		receive("* teleported to " + to.getWorld().getName() + " " + to.getX() + " " + to.getY() + " " + to.getZ());
		return true;
	}

	/**
	 * Ignores the permission name and answers only whether the player is op, unlike Bukkit, which
	 * checks the named permission.
	 */
	public boolean hasPermission(String permission) {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/** The lines that this player got, colour codes stripped. */
	public List<String> getReceived() {
		return received;
	}

	public Spigot spigot() {
		return spigot;
	}

	public class Spigot {
		public void sendMessage(BaseComponent... components) {
			for (BaseComponent component : components)
				receive(ChatColor.stripColor(component.toPlainText()) + events(component));
		}
	}

	private static String events(BaseComponent component) {
		String text = "";
		if (component.getClickEvent() != null)
			text += " <click: " + component.getClickEvent().getValue() + ">";
		if (component.getHoverEvent() != null)
			for (Content content : component.getHoverEvent().getContents()) {
				Object value = ((Text) content).getValue();
				text += " <hover: " + ChatColor.stripColor(value instanceof BaseComponent[] parts
						? BaseComponent.toPlainText(parts) : String.valueOf(value)) + ">";
			}
		if (component.getExtra() != null)
			for (BaseComponent extra : component.getExtra())
				text += events(extra);
		return text;
	}

	private void receive(String line) {
		received.add(line);
		System.out.println("[" + name + "] " + line);
	}
}

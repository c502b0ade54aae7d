// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

	private final String name;
	private final boolean op;
	private Location location;
	/** Every message this player was sent, broadcasts included. */
	public final List<String> messages = new ArrayList<>();

	public Player(String name, boolean op, Location location) {
		this.name = name;
		this.op = op;
		this.location = location;
	}

	/** Permissions that plugin.yml doesn't declare are an op's. */
	public boolean hasPermission(String permission) {
		// The permission name is ignored: every permission follows op status.
		return op;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[" + name + "] " + message);
	}

	public boolean teleport(Location target) {
		System.out.println(name + " teleported to " + target.getWorld().getName() + " " + target.getBlockX() + " "
				+ target.getBlockY() + " " + target.getBlockZ());
		location = target;
		return true;
	}
}

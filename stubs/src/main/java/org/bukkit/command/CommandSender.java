/* Stand-in for the Bukkit API, written from this project's callers; not the API itself. */
package org.bukkit.command;

import org.bukkit.Bukkit;

/** One who runs commands: the console, or a player. An op has every permission, others none. */
public class CommandSender {
	private final String name;
	private final boolean op;

	public CommandSender(String name, boolean op) {
		this.name = name;
		this.op = op;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		Bukkit.server.out.println("[to " + name + "] " + message);
	}

	/**
	 * The permission asked is ignored here. Bukkit also grants non-ops permissions whose default
	 * is true.
	 */
	public boolean hasPermission(String permission) {
		return op;
	}
}

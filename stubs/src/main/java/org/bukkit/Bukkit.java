/* Stand-in for the Bukkit API, written from this project's callers; not the API itself. */
package org.bukkit;

import org.bukkit.command.CommandSender;

public final class Bukkit {
	/** The running stand-in server, set when it starts. */
	public static Server server;

	public static void broadcastMessage(String message) {
		server.out.println(message);
	}

	/**
	 * Returns nothing and runs the command after the tick here, unlike Bukkit, which runs it at
	 * once.
	 */
	public static void dispatchCommand(CommandSender sender, String commandLine) {
		server.dispatch(sender, commandLine);
	}
}

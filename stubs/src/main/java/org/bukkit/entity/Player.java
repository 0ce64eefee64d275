/* Stand-in for the Bukkit API, written from this project's callers; not the API itself. */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	public Player(String name, boolean op) {
		super(name, op);
	}
}

/* Stand-in for the Bukkit API, written from this project's callers; not the API itself. */
package org.bukkit.command;

/**
 * Only a name here, unlike Bukkit's abstract Command.
 */
public class Command {
	private final String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

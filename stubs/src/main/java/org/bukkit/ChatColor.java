/* Stand-in for the Bukkit API, written from this project's callers; not the API itself. */
package org.bukkit;

/**
 * Only two colours here, unlike Bukkit's full set.
 */
public enum ChatColor {
	RED('c'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}

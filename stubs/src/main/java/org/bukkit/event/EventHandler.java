/* Stand-in for the Bukkit API, written from this project's callers; not the API itself. */
package org.bukkit.event;

/**
 * Lacks runtime retention here, unlike Bukkit's, so reflection cannot see it.
 */
public @interface EventHandler {
}

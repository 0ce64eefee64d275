/* Stand-in for the Bukkit API, written from this project's callers; not the API itself. */
package org.bukkit.scheduler;

/**
 * Only an id here. Bukkit's BukkitTask can also cancel itself.
 */
public class BukkitTask {
	final int id;
	final Runnable task;
	final long period;
	long nextTick;

	BukkitTask(int id, Runnable task, long nextTick, long period) {
		this.id = id;
		this.task = task;
		this.nextTick = nextTick;
		this.period = period;
	}

	public int getTaskId() {
		return id;
	}
}

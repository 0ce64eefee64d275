/* Stand-in for the Bukkit API, written from this project's callers; not the API itself. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Counts ticks, 20 to a second, and runs each task on the server's own thread when it is due. */
public class BukkitScheduler {
	private final List<BukkitTask> tasks = new ArrayList<>();
	private long ticks;
	private int lastId;

	/** The task first runs delay ticks from now, then every period ticks, until it is cancelled. */
	public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
		BukkitTask scheduled = new BukkitTask(++lastId, task, ticks + delay, period);
		tasks.add(scheduled);
		return scheduled;
	}

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		return runTaskTimer(plugin, task, delay, period).getTaskId();
	}

	public void cancelTask(int taskId) {
		tasks.removeIf(task -> task.id == taskId);
	}

	public void tick() {
		ticks++;
		for (BukkitTask task : new ArrayList<>(tasks)) {
			if (task.nextTick <= ticks && tasks.contains(task)) {
				task.nextTick += task.period;
				task.task.run();
			}
		}
	}
}

// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/** 20 ticks a second; ticks pass only when the server advances them, and tasks run on its thread. */
public class BukkitScheduler {

	private static class Task {
		final Runnable runnable;
		final long period;
		long due;

		Task(Runnable runnable, long due, long period) {
			this.runnable = runnable;
			this.due = due;
			this.period = period;
		}
	}

	private final List<Task> tasks = new ArrayList<>();
	private long tick;

	/** The task is due delay ticks from now, then every period ticks after that. */
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		// The plugin is ignored, where Bukkit rejects a disabled one.
		tasks.add(new Task(task, tick + delay, period));
		return tasks.size();
	}

	/** Runs every task due at or before the current tick. */
	public void runDue() {
		for (Task task : new ArrayList<>(tasks)) {
			if (task.due <= tick) {
				task.due += task.period;
				Server.guard(task.runnable::run);
			}
		}
	}

	public void advance(long ticks) {
		for (long i = 0; i < ticks; i++) {
			tick++;
			runDue();
		}
	}
}

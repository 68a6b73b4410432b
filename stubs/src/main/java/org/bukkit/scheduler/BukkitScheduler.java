// Stand-in for the Bukkit/Spigot server API (no registry here serves it): only what the Clans plug-in calls.
// Its clock goes on only when the console server waits (20 ticks a second).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private record Task(int id, long due, Runnable task) {
	}

	private final List<Task> tasks = new ArrayList<>();
	private long now;
	private int lastId;

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(new Task(++lastId, now + delay, task));
		return lastId;
	}

	public void cancelTask(int id) {
		tasks.removeIf(task -> task.id() == id);
	}

	/** Lets the clock go on by that many ticks, running each task that falls due, in order. */
	public void advance(long ticks) {
		long end = now + ticks;
		for (Task next; (next = tasks.stream().filter(task -> task.due() <= end)
				.min(Comparator.comparingLong(Task::due).thenComparingInt(Task::id)).orElse(null)) != null;) {
			tasks.remove(next);
			now = next.due();
			next.task().run();
		}
		now = end;
	}
}

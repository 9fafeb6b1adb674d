// Stand-in server: runs plugin tasks by ticks.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class Scheduler implements BukkitScheduler {
    private final StandinServer server;
    private final List<Task> tasks = new ArrayList<>();

    Scheduler(StandinServer server) {
        this.server = server;
    }

    private final class Task implements BukkitTask {
        final Runnable runnable;
        long next;
        final long period;
        boolean cancelled;

        Task(Runnable runnable, long delay, long period) {
            this.runnable = runnable;
            this.next = server.currentTick() + Math.max(1L, delay);
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    private BukkitTask add(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, delay, period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // The plugin argument is ignored here, so a null or disabled plugin is accepted, where
        // Bukkit rejects it.
        return add(task, 1L, 0L);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(task, delay, 0L);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(task, delay, Math.max(1L, period));
    }

    void tick(long now) {
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.next > now) {
                continue;
            }
            server.guard("task", task.runnable);
            if (task.period > 0) {
                task.next = now + task.period;
            } else {
                task.cancelled = true;
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }
}

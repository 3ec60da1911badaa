// Stands in for BungeeCord's task scheduler: each task runs on a pooled thread, sleeping out its delay and period.
package stub.bungee;

import java.util.Map;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

final class Tasks implements TaskScheduler {
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    public void cancel(int id) {
        Task task = tasks.remove(id);
        if (task != null) task.future.cancel(true);
    }

    public void cancel(ScheduledTask task) {
        cancel(task.getId());
    }

    public int cancel(Plugin plugin) {
        int n = 0;
        for (Task task : tasks.values()) {
            if (task.owner == plugin) {
                cancel(task.id);
                n++;
            }
        }
        return n;
    }

    public ScheduledTask runAsync(Plugin owner, Runnable task) {
        return schedule(owner, task, 0, 0, TimeUnit.MILLISECONDS);
    }

    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
        return schedule(owner, task, delay, 0, unit);
    }

    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
        Task t = new Task(ids.incrementAndGet(), owner, task);
        tasks.put(t.id, t);
        t.future = pool.submit(() -> {
            try {
                for (unit.sleep(delay); ; unit.sleep(period)) {
                    try {
                        task.run();
                    } catch (Throwable e) {
                        Logger.getLogger("Scheduler").log(Level.WARNING, "Task " + t.id + " failed", e);
                    }
                    if (period <= 0) break;
                }
            } catch (InterruptedException ignored) {
            }
            tasks.remove(t.id);
        });
        return t;
    }

    public Unsafe unsafe() {
        // Every plugin gets the same shared pool here and the argument is ignored, whereas
        // BungeeCord returns the given plugin's own executor service.
        return plugin -> pool;
    }

    private final class Task implements ScheduledTask {
        final int id;
        final Plugin owner;
        final Runnable task;
        volatile Future<?> future;

        Task(int id, Plugin owner, Runnable task) {
            this.id = id;
            this.owner = owner;
            this.task = task;
        }

        public int getId() { return id; }
        public Plugin getOwner() { return owner; }
        public Runnable getTask() { return task; }
        public void cancel() { Tasks.this.cancel(id); }
    }
}

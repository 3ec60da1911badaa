// Stands in for Bukkit's BukkitScheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    void runTask(Plugin plugin, Runnable task);

    void runTaskAsynchronously(Plugin plugin, Runnable task);
}

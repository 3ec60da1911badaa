// Stands in for Bukkit's ServicesManager.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    /** Drops the registrations of this provider. */
    void unregister(Object provider);

    <T> T load(Class<T> service);
}

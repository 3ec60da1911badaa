// Stands in for Bukkit's HandlerList (the stand-in server dispatches by event type instead).
package org.bukkit.event;

public class HandlerList {
}

// Stands in for Velocity's PreLoginEvent.
package com.velocitypowered.api.event.connection;

/**
 * Unlike Velocity's PreLoginEvent, this one carries no connection and no result.
 */
public final class PreLoginEvent {
    private final String username;

    public PreLoginEvent(String username) { this.username = username; }
    public String getUsername() { return username; }
}

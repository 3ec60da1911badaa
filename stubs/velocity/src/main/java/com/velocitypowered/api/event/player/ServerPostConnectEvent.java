// Stands in for Velocity's ServerPostConnectEvent.
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.proxy.Player;

/**
 * Unlike Velocity's event, this one carries no previous server.
 */
public final class ServerPostConnectEvent {
    private final Player player;

    public ServerPostConnectEvent(Player player) { this.player = player; }
    public Player getPlayer() { return player; }
}

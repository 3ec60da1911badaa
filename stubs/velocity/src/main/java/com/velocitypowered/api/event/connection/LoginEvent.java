// Stands in for Velocity's LoginEvent.
package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.event.ResultedEvent;
import com.velocitypowered.api.proxy.Player;

public final class LoginEvent implements ResultedEvent<ResultedEvent.ComponentResult> {
    private final Player player;

    public LoginEvent(Player player) { this.player = player; }
    public Player getPlayer() { return player; }
    /**
     * Always allowed here, unlike Velocity's settable result.
     */
    public ResultedEvent.ComponentResult getResult() { return ResultedEvent.ComponentResult.allowed(); }
}

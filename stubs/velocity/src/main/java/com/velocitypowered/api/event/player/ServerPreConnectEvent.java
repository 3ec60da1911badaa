// Stands in for Velocity's ServerPreConnectEvent (its result always allows the original server).
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.event.ResultedEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.util.Optional;

public final class ServerPreConnectEvent implements ResultedEvent<ServerPreConnectEvent.ServerResult> {
    private final Player player;
    private final RegisteredServer originalServer;

    public ServerPreConnectEvent(Player player, RegisteredServer originalServer) {
        this.player = player;
        this.originalServer = originalServer;
    }

    public Player getPlayer() { return player; }
    public RegisteredServer getOriginalServer() { return originalServer; }
    /**
     * Unlike Velocity, this builds a new result on each call and offers no setter, so listeners
     * cannot deny or redirect the connection.
     */
    public ServerResult getResult() { return new ServerResult(originalServer); }

    public static final class ServerResult implements ResultedEvent.Result {
        private final RegisteredServer server;

        private ServerResult(RegisteredServer server) { this.server = server; }
        public Optional<RegisteredServer> getServer() { return Optional.of(server); }
        public boolean isAllowed() { return true; }
    }
}

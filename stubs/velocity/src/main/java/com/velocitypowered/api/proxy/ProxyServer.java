// Stands in for Velocity's ProxyServer.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;

import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.audience.Audience;

/**
 * Declares only a subset of Velocity's ProxyServer methods.
 */
public interface ProxyServer extends Audience {
    Optional<Player> getPlayer(UUID uuid);

    Collection<Player> getAllPlayers();

    Optional<RegisteredServer> getServer(String name);

    RegisteredServer registerServer(ServerInfo server);

    void unregisterServer(ServerInfo server);

    ConsoleCommandSource getConsoleCommandSource();

    PluginManager getPluginManager();

    EventManager getEventManager();

    CommandManager getCommandManager();

    InetSocketAddress getBoundAddress();

    void shutdown();
}

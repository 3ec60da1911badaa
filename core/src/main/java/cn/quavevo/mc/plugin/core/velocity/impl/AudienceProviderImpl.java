/*
 * Builds Adventure audiences from the Velocity ProxyServer, fetched through the plugin on every
 * call. World queries have no answer on a proxy and yield an empty audience.
 */
package cn.quavevo.mc.plugin.core.velocity.impl;

import cn.quavevo.mc.plugin.core.velocity.HamsterCorePlugin;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.ProxyServer;

import java.util.UUID;
import java.util.stream.Stream;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.platform.AudienceProvider;
import net.kyori.adventure.text.flattener.ComponentFlattener;

import org.jetbrains.annotations.NotNull;

/**
 * 代理端的 AudienceProvider, 代理端没有世界.
 */
public enum AudienceProviderImpl implements AudienceProvider {
    INSTANCE;

    private static ProxyServer proxy() {
        return HamsterCorePlugin.getInstance().getProxyServer();
    }

    @Override
    public @NotNull Audience all() {
        // The ProxyServer is itself an Audience, so it is returned directly.
        return proxy();
    }

    @Override
    public @NotNull Audience console() {
        return proxy().getConsoleCommandSource();
    }

    @Override
    public @NotNull Audience players() {
        return Audience.audience(proxy().getAllPlayers());
    }

    @Override
    public @NotNull Audience player(@NotNull UUID playerId) {
        // An unknown or offline UUID yields the empty audience instead of null.
        return proxy().getPlayer(playerId).map(Audience.class::cast).orElse(Audience.empty());
    }

    @Override
    public @NotNull Audience permission(@NotNull String permission) {
        // The console is checked first, then every online player. toList fixes the membership at
        // call time, so someone who joins or gains the permission later is left out.
        return Audience.audience(Stream.<CommandSource>concat(Stream.of(proxy().getConsoleCommandSource()), proxy().getAllPlayers().stream())
                .filter(source -> source.hasPermission(permission)).toList());
    }

    @Override
    public @NotNull Audience world(@NotNull Key world) {
        return Audience.empty();
    }

    @Override
    public @NotNull Audience server(@NotNull String serverName) {
        // A registered server is itself an Audience, and an unregistered name yields the empty
        // audience.
        return proxy().getServer(serverName).map(Audience.class::cast).orElse(Audience.empty());
    }

    @Override
    public @NotNull ComponentFlattener flattener() {
        return ComponentFlattener.basic();
    }

    @Override
    public void close() {
    }
}

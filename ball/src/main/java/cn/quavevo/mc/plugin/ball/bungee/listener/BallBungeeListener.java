/*
 * Carries out network-wide operation events on this proxy. Each @Subscribe method runs when the
 * Ball event bus posts its event, looks up the affected players among those connected here, and
 * runs a command, kicks, delivers a message or moves them to another server. Players not connected
 * to this proxy are skipped without error, so every proxy handles only its own share of a
 * broadcast.
 */
package cn.quavevo.mc.plugin.ball.bungee.listener;

import cn.quavevo.mc.plugin.ball.bungee.HamsterBallPlugin;
import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.event.operate.DispatchConsoleCommandEvent;
import cn.quavevo.mc.plugin.ball.common.event.operate.DispatchPlayerCommandEvent;
import cn.quavevo.mc.plugin.ball.common.event.operate.KickPlayerEvent;
import cn.quavevo.mc.plugin.ball.common.event.operate.SendMessageToPlayerEvent;
import cn.quavevo.mc.plugin.ball.common.event.operate.SendPlayerToLocationEvent;
import cn.quavevo.mc.plugin.ball.common.event.operate.SendPlayerToPlayerEvent;
import cn.quavevo.mc.plugin.core.common.api.CoreAPI;

import com.google.common.eventbus.Subscribe;

import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.serializer.bungeecord.BungeeComponentSerializer;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class BallBungeeListener {
    public static final BallBungeeListener INSTANCE = new BallBungeeListener();

    private BallBungeeListener() {
    }

    @Subscribe
    public void onDispatchConsoleCommand(DispatchConsoleCommandEvent event) {
        // A null server ID targets every proxy; otherwise only the proxy whose ID matches runs the
        // command, and it runs as the proxy console.
        if (event.getServerID() != null && !BallAPI.getInstance().isLocalServer(event.getServerID())) return;

        ProxyServer server = ProxyServer.getInstance();

        server.getPluginManager().dispatchCommand(server.getConsole(), event.getCommand());
    }

    @Subscribe
    public void onDispatchPlayerCommandEvent(DispatchPlayerCommandEvent event) {
        ProxyServer server = ProxyServer.getInstance();

        // With a UUID, only that player runs the command, and only on the proxy they are connected
        // to.
        if (event.getUuid() != null) {
            ProxiedPlayer player = server.getPlayer(event.getUuid());
            if (player == null) return;

            server.getPluginManager().dispatchCommand(player, event.getCommand());
            return;
        }

        // Without a UUID, every player on this proxy runs the command, each as themselves.
        for (ProxiedPlayer player : server.getPlayers()) {
            server.getPluginManager().dispatchCommand(player, event.getCommand());
        }
    }

    @Subscribe
    public void onKickPlayerEvent(KickPlayerEvent event) {
        // A proxy the player is not connected to gets null and does nothing.
        ProxiedPlayer player = ProxyServer.getInstance().getPlayer(event.getUuid());
        if (player == null) return;

        // The Adventure reason is converted into the BaseComponent array that Bungee's disconnect
        // accepts.
        BaseComponent[] components = BungeeComponentSerializer.get().serialize(event.getReason());

        player.disconnect(components);
    }

    @Subscribe
    public void onSendMessageToPlayerEvent(SendMessageToPlayerEvent event) {
        for (UUID receiver : event.getReceivers()) {
            // The audience is looked up for each receiver UUID, and the message is shown to it.
            Audience audience = CoreAPI.getInstance().getAudienceProvider().player(receiver);
            event.getMessage().show(audience);
        }
    }

    @Subscribe
    public void onSendPlayerToLocationEvent(SendPlayerToLocationEvent event) {
        String serverID = event.getLocation().getServerID();

        // The location's server ID is looked up by name in this proxy's server map. An unknown
        // name logs a warning and moves nobody.
        ServerInfo toServer = ProxyServer.getInstance().getServerInfo(serverID);
        if (toServer == null) {
            HamsterBallPlugin.getInstance().getLogger().warning("试图传送玩家时失败: 服务器 " + serverID + " 不在线");
            return;
        }

        for (UUID uuid : event.getSendPlayerUUID()) {
            ProxiedPlayer player = ProxyServer.getInstance().getPlayer(uuid);

            // Players absent from this proxy, or already on the target server, are skipped. A player
            // still logging in has no server yet and is sent.
            if (player == null || player.getServer() != null && player.getServer().getInfo().getName().equals(serverID)) continue;
            player.connect(toServer);
        }
    }

    @Subscribe
    public void onSendPlayerToPlayer(SendPlayerToPlayerEvent event) {
        UUID toPlayerUUID = event.getToPlayerUUID();

        // The target must be connected to this proxy; any proxy without them logs a warning and
        // returns.
        ProxiedPlayer toPlayer = ProxyServer.getInstance().getPlayer(toPlayerUUID);
        if (toPlayer == null) {
            HamsterBallPlugin.getInstance().getLogger().warning("试图传送玩家时失败: 目标玩家 " + toPlayerUUID + " 不在线");
            return;
        }

        // Senders go to whichever server the target player is on right now. A target still logging
        // in is on no server, so nobody is moved.
        if (toPlayer.getServer() == null) {
            HamsterBallPlugin.getInstance().getLogger().warning("试图传送玩家时失败: 目标玩家 " + toPlayerUUID + " 不在任何服务器中");
            return;
        }
        ServerInfo toServer = toPlayer.getServer().getInfo();
        for (UUID uuid : event.getSendPlayerUUID()) {
            ProxiedPlayer sendPlayer = ProxyServer.getInstance().getPlayer(uuid);

            // Players are matched by server name. For example, with the target on game1, a sender
            // on lobby is connected to game1, while a sender already on game1 is skipped.
            if (sendPlayer == null || sendPlayer.getServer() != null && sendPlayer.getServer().getInfo().getName().equals(toServer.getName())) continue;
            sendPlayer.connect(toServer);
        }
    }
}

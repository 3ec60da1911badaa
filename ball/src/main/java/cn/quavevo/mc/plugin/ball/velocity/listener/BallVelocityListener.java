/*
 * Carries out operation events from the ball network on this proxy: running console or player
 * commands, kicking players, sending messages, and moving players to a server or to another
 * player's server. Each handler takes live state from the ProxyServer held by HamsterBallPlugin,
 * and a player who is not online is skipped without a log. The handlers use Guava's Subscribe
 * annotation, so they run when these events are posted to a Guava EventBus that has INSTANCE
 * registered. The private constructor makes INSTANCE the only listener object.
 */
package cn.quavevo.mc.plugin.ball.velocity.listener;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.event.operate.DispatchConsoleCommandEvent;
import cn.quavevo.mc.plugin.ball.common.event.operate.DispatchPlayerCommandEvent;
import cn.quavevo.mc.plugin.ball.common.event.operate.KickPlayerEvent;
import cn.quavevo.mc.plugin.ball.common.event.operate.SendMessageToPlayerEvent;
import cn.quavevo.mc.plugin.ball.common.event.operate.SendPlayerToLocationEvent;
import cn.quavevo.mc.plugin.ball.common.event.operate.SendPlayerToPlayerEvent;
import cn.quavevo.mc.plugin.ball.velocity.HamsterBallPlugin;
import cn.quavevo.mc.plugin.core.common.api.CoreAPI;

import com.google.common.eventbus.Subscribe;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;

import java.util.UUID;

import net.kyori.adventure.audience.Audience;

public class BallVelocityListener {
    public static final BallVelocityListener INSTANCE = new BallVelocityListener();

    private BallVelocityListener() {
    }

    @Subscribe
    public void onDispatchConsoleCommand(DispatchConsoleCommandEvent event) {
        // A null server id means every server should run the command; otherwise it runs only when
        // the id names this proxy. For example, an event for "lobby1" received by a proxy whose id
        // differs returns here.
        if (event.getServerID() != null && !BallAPI.getInstance().isLocalServer(event.getServerID())) {
            return;
        }

        ProxyServer server = HamsterBallPlugin.getInstance().getProxyServer();
        // The command is queued on the console source without waiting, and its result future is
        // dropped.
        server.getCommandManager().executeAsync(server.getConsoleCommandSource(), event.getCommand());
    }

    @Subscribe
    public void onDispatchPlayerCommand(DispatchPlayerCommandEvent event) {
        ProxyServer server = HamsterBallPlugin.getInstance().getProxyServer();

        // A given UUID targets one player only; a null UUID falls through to the loop below, so
        // every online player runs it.
        if (event.getUuid() != null) {
            Player player = server.getPlayer(event.getUuid()).orElse(null);
            if (player == null) {
                return;
            }

            server.getCommandManager().executeAsync(player, event.getCommand());
            return;
        }

        // Each command is queued separately, so no player waits for another's command to finish.
        for (Player player : server.getAllPlayers()) {
            server.getCommandManager().executeAsync(player, event.getCommand());
        }
    }

    @Subscribe
    public void onKickPlayer(KickPlayerEvent event) {
        ProxyServer server = HamsterBallPlugin.getInstance().getProxyServer();
        // A player who is not online on this proxy is ignored, so the same event can reach every
        // proxy and only the one holding the player acts.
        Player player = server.getPlayer(event.getUuid()).orElse(null);
        if (player == null) {
            return;
        }

        player.disconnect(event.getReason());
    }

    @Subscribe
    public void onSendMessageToPlayer(SendMessageToPlayerEvent event) {
        // The audience comes from CoreAPI's provider by UUID, so this loop does no online check of
        // its own; each receiver is shown the same message object.
        for (UUID receiver : event.getReceivers()) {
            Audience audience = CoreAPI.getInstance().getAudienceProvider().player(receiver);

            event.getMessage().show(audience);
        }
    }

    @Subscribe
    public void onSendPlayerToLocation(SendPlayerToLocationEvent event) {
        ProxyServer proxyServer = HamsterBallPlugin.getInstance().getProxyServer();
        String serverID = event.getLocation().getServerID();

        // 目标服务器
        RegisteredServer toServer = proxyServer.getServer(serverID).orElse(null);
        // A server id unknown to this proxy stops the whole batch with a warning, before any
        // player is moved.
        if (toServer == null) {
            HamsterBallPlugin.getInstance().getLogger().warning("试图传送玩家时失败: 服务器 " + serverID + " 不在线");
            return;
        }

        // Offline UUIDs are skipped one by one, so the rest of the list is still sent.
        for (UUID uuid : event.getSendPlayerUUID()) {
            Player player = proxyServer.getPlayer(uuid).orElse(null);
            if (player == null) {
                continue;
            }

            // 当前连接的服务器
            RegisteredServer currentServer = player.getCurrentServer()
                    .map(ServerConnection::getServer)
                    .orElse(null);

            // 当前服务器不为空 且 当前服务器与目标服务器相同
            // 跳出(不传送该玩家)
            if (currentServer != null && currentServer.getServerInfo().getName().equals(serverID)) {
                // Players already on the target server are left alone, since a connection request
                // to their own server would only reconnect them.
                continue;
            }

            // The connection is started without waiting, so a failed switch is neither logged nor
            // retried here.
            player.createConnectionRequest(toServer).fireAndForget();
        }
    }

    @Subscribe
    public void onSendPlayerToPlayer(SendPlayerToPlayerEvent event) {
        ProxyServer proxyServer = HamsterBallPlugin.getInstance().getProxyServer();
        UUID toPlayerUUID = event.getToPlayerUUID();

        // 目标玩家
        Player toPlayer = proxyServer.getPlayer(toPlayerUUID).orElse(null);
        // The destination comes from the target player, so an offline target cancels the whole
        // batch.
        if (toPlayer == null) {
            HamsterBallPlugin.getInstance().getLogger().warning("试图传送玩家时失败: 目标玩家 " + toPlayerUUID + " 不在线");
            return;
        }

        // 目标玩家当前连接的服务器
        RegisteredServer toServer = toPlayer.getCurrentServer()
                .map(ServerConnection::getServer)
                .orElse(null);
        // A target that is still logging in has no current server yet, so there is no destination
        // to send anyone to.
        if (toServer == null) {
            HamsterBallPlugin.getInstance().getLogger().warning("试图传送玩家时失败: 目标玩家 " + toPlayerUUID + " 不在任何服务器中");
            return;
        }

        for (UUID uuid : event.getSendPlayerUUID()) {
            Player sendPlayer = proxyServer.getPlayer(uuid).orElse(null);
            if (sendPlayer == null) {
                continue;
            }

            // 当前连接的服务器
            ServerInfo currentServer = sendPlayer.getCurrentServer()
                    .map(ServerConnection::getServerInfo)
                    .orElse(null);

            // 当前服务器不为空 且 当前服务器与目标服务器相同
            // 跳出(不传送该玩家)
            if (currentServer != null && currentServer.getName().equals(toServer.getServerInfo().getName())) {
                // Servers are compared by registered name, as in the location handler, so a sender
                // on the target's server is not sent again.
                continue;
            }

            sendPlayer.createConnectionRequest(toServer).fireAndForget();
        }
    }
}

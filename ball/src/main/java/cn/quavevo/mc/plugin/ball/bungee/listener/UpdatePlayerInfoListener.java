/*
 * Follows each player as they move between back-end servers and when they disconnect, keeping
 * their stored BallPlayerInfo current. Every handler builds the info from the live player and sets
 * the game server where needed. It then broadcasts the matching Ball event on the HamsterBall
 * channel and uploads the same info.
 */
package cn.quavevo.mc.plugin.ball.bungee.listener;

import cn.quavevo.mc.plugin.ball.bungee.util.BallBungeeCordUtils;
import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;
import cn.quavevo.mc.plugin.ball.common.event.BallActions;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerLogoutEvent;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerPostConnectServerEvent;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerPreConnectServerEvent;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class UpdatePlayerInfoListener implements Listener {
    public static final UpdatePlayerInfoListener INSTANCE = new UpdatePlayerInfoListener();

    private UpdatePlayerInfoListener() {
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onServerConnect(ServerConnectEvent event) {
        // A connection cancelled by an earlier handler leaves the stored info and the network
        // untouched.
        if (event.isCancelled()) {
            return;
        }

        ProxiedPlayer player = event.getPlayer();

        BallPlayerInfo playerInfo = BallBungeeCordUtils.getPlayerInfo(player, true);
        // 记录切换前所在的服务器
        String fromServer = playerInfo.getGameServer();
        playerInfo.setGameServer(event.getTarget().getName());

        BallAPI.getInstance().sendRawBallMessage(
                "HamsterBall", BallActions.BallPlayerPreConnectServer.name(),
                new BallPlayerPreConnectServerEvent(playerInfo, fromServer, event.getTarget().getName())
        );

        // The uploaded info already names the target before the connection has succeeded.
        BallBungeeCordUtils.uploadPlayerInfo(playerInfo);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onServerConnected(ServerConnectedEvent event) {
        ProxiedPlayer player = event.getPlayer();

        BallPlayerInfo playerInfo = BallBungeeCordUtils.getPlayerInfo(player, true);
        // Set from the server actually joined, which can differ from the target seen in
        // onServerConnect, because handlers with a later priority can still change that target.
        playerInfo.setGameServer(event.getServer().getInfo().getName());

        BallAPI.getInstance().sendRawBallMessage(
                "HamsterBall", BallActions.BallPlayerPostConnectServer.name(),
                new BallPlayerPostConnectServerEvent(playerInfo)
        );

        BallBungeeCordUtils.uploadPlayerInfo(playerInfo);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDisconnect(PlayerDisconnectEvent event) {
        ProxiedPlayer player = event.getPlayer();

        // Built with false, where the connect handlers pass true. This same info is broadcast as
        // the logout event and then uploaded.
        BallPlayerInfo playerInfo = BallBungeeCordUtils.getPlayerInfo(player, false);

        BallAPI.getInstance().sendRawBallMessage(
                "HamsterBall", BallActions.BallPlayerLogout.name(),
                new BallPlayerLogoutEvent(playerInfo)
        );

        BallBungeeCordUtils.uploadPlayerInfo(playerInfo);
    }
}

/*
 * Keeps the shared player info in step with the backend each player is on, and announces every
 * change. On pre-connect, post-connect and disconnect it fetches the info from BallVelocityUtils,
 * updates the game server where needed, sends a raw "HamsterBall" message, and then uploads the
 * info. Because the message goes out before the upload, other servers can receive an event before
 * the stored info matches it.
 */
package cn.quavevo.mc.plugin.ball.velocity.listener;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;
import cn.quavevo.mc.plugin.ball.common.event.BallActions;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerLogoutEvent;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerPostConnectServerEvent;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerPreConnectServerEvent;
import cn.quavevo.mc.plugin.ball.velocity.util.BallVelocityUtils;

import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.player.ServerPostConnectEvent;
import com.velocitypowered.api.event.player.ServerPreConnectEvent;
import com.velocitypowered.api.proxy.Player;

public class UpdatePlayerInfoListener {
    public static final UpdatePlayerInfoListener INSTANCE = new UpdatePlayerInfoListener();

    private UpdatePlayerInfoListener() {
    }

    @Subscribe(order = PostOrder.LATE)
    public void onServerConnect(ServerPreConnectEvent event) {
        // Denied switches are neither announced nor recorded, so the stored server stays the one
        // the player is really on.
        if (!event.getResult().isAllowed()) {
            return;
        }

        // An earlier handler may redirect the result to another server, and that choice wins over
        // the original. For example, a request for "lobby" redirected to "hub" records "hub".
        String toServer = event.getResult().getServer()
                .map(o -> o.getServerInfo().getName())
                .orElse(event.getOriginalServer().getServerInfo().getName());

        Player player = event.getPlayer();
        // The old game server is read before it is overwritten, so the event can carry both the
        // source and the destination.
        BallPlayerInfo playerInfo = BallVelocityUtils.getPlayerInfo(player, true);
        // 记录切换前所在的服务器
        String fromServer = playerInfo.getGameServer();

        // 更新玩家所在游戏服务器
        playerInfo.setGameServer(toServer);

        // 发出玩家准备传送到服务器事件
        BallAPI.getInstance().sendRawBallMessage("HamsterBall",
                BallActions.BallPlayerPreConnectServer.name(),
                new BallPlayerPreConnectServerEvent(playerInfo,
                        fromServer,
                        toServer
                )
        );

        BallVelocityUtils.uploadPlayerInfo(playerInfo);
    }

    @Subscribe(order = PostOrder.LATE)
    public void onServerPostConnect(ServerPostConnectEvent event) {
        Player player = event.getPlayer();
        // Set from the live connection once the switch is done; an empty string is stored if the
        // player has no current server.
        BallPlayerInfo playerInfo = BallVelocityUtils.getPlayerInfo(player, true);

        // 更新玩家所在游戏服务器
        playerInfo.setGameServer(player.getCurrentServer().map(o -> o.getServerInfo().getName()).orElse(""));

        // 发出玩家传送到服务器事件
        BallAPI.getInstance().sendRawBallMessage("HamsterBall",
                BallActions.BallPlayerPostConnectServer.name(),
                new BallPlayerPostConnectServerEvent(playerInfo)
        );

        BallVelocityUtils.uploadPlayerInfo(playerInfo);
    }

    @Subscribe(order = PostOrder.LATE)
    public void onDisconnect(DisconnectEvent event) {
        // 更新玩家信息
        Player player = event.getPlayer();
        // Passes false, unlike the other handlers; the info is sent and uploaded unchanged.
        BallPlayerInfo playerInfo = BallVelocityUtils.getPlayerInfo(player, false);
        // 发出玩家登出事件
        BallAPI.getInstance().sendRawBallMessage("HamsterBall",
                BallActions.BallPlayerLogout.name(),
                new BallPlayerLogoutEvent(playerInfo)
        );

        BallVelocityUtils.uploadPlayerInfo(playerInfo);
    }
}

/*
 * Announces each stage of a Velocity login to the ball network as a raw message on the
 * "HamsterBall" channel, with the action taken from the matching BallActions name. The three
 * handlers run at LATE order, one per stage: pre-login carries only the username, login carries a
 * newly built player info, and post-login carries the info supplied by BallVelocityUtils.
 */
package cn.quavevo.mc.plugin.ball.velocity.listener;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;
import cn.quavevo.mc.plugin.ball.common.event.BallActions;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerLoginEvent;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerPostLoginEvent;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerPreLoginEvent;
import cn.quavevo.mc.plugin.ball.velocity.util.BallVelocityUtils;

import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.LoginEvent;
import com.velocitypowered.api.event.connection.PostLoginEvent;
import com.velocitypowered.api.event.connection.PreLoginEvent;
import com.velocitypowered.api.proxy.Player;

public final class BallVelocityMainListener {
    public static final BallVelocityMainListener INSTANCE = new BallVelocityMainListener();

    private BallVelocityMainListener() {
    }

    /**
     * The pre-login message is sent whatever the event result is, so it can announce a username
     * that is later refused.
     */
    @Subscribe(order = PostOrder.LATE)
    public void onPreLogin(PreLoginEvent event) {
        // 发出玩家尝试登录事件
        BallAPI.getInstance().sendRawBallMessage("HamsterBall",
                BallActions.BallPlayerPreLogin.name(),
                new BallPlayerPreLoginEvent(event.getUsername())
        );
    }

    @Subscribe(order = PostOrder.LATE)
    public void onLogin(LoginEvent event) {
        // Logins already denied by earlier handlers are not announced, so the network never sees a
        // login that will not happen.
        if (!event.getResult().isAllowed()) {
            return;
        }

        // The info is built here rather than fetched, with the literal "connecting" and this
        // proxy's own server id, since the player has no backend yet.
        Player player = event.getPlayer();

        // 发出玩家登录事件
        BallAPI.getInstance().sendRawBallMessage("HamsterBall",
                BallActions.BallPlayerLogin.name(),
                new BallPlayerLoginEvent(new BallPlayerInfo(
                        player.getUniqueId(),
                        player.getUsername(),
                        "connecting",
                        BallAPI.getInstance().getLocalServerId(),
                        true
                ))
        );
    }

    @Subscribe(order = PostOrder.LATE)
    public void onPostLogin(PostLoginEvent event) {
        Player player = event.getPlayer();

        // Passes true, as the server-connect handlers do, while the disconnect handler passes
        // false.
        BallPlayerInfo playerInfo = BallVelocityUtils.getPlayerInfo(player, true);

        // 发出玩家登录后(连接到网络后)事件
        BallAPI.getInstance().sendRawBallMessage("HamsterBall",
                BallActions.BallPlayerPostLogin.name(),
                new BallPlayerPostLoginEvent(playerInfo)
        );
    }
}

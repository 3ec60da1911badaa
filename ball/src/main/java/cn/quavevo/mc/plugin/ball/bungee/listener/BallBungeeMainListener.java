/*
 * Turns the proxy's three login-phase events into Ball messages on the HamsterBall channel, so
 * other servers can follow a join from pre-login through login to post-login. Each handler only
 * broadcasts and none uploads player info. All three run at HIGH priority.
 */
package cn.quavevo.mc.plugin.ball.bungee.listener;

import cn.quavevo.mc.plugin.ball.bungee.util.BallBungeeCordUtils;
import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;
import cn.quavevo.mc.plugin.ball.common.event.BallActions;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerLoginEvent;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerPostLoginEvent;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerPreLoginEvent;

import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public final class BallBungeeMainListener implements Listener {
    public static final BallBungeeMainListener INSTANCE = new BallBungeeMainListener();

    private BallBungeeMainListener() {
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPreLogin(PreLoginEvent event) {
        // The pre-login message carries only the connecting name.
        BallAPI.getInstance().sendRawBallMessage(
                "HamsterBall", BallActions.BallPlayerPreLogin.name(),
                new BallPlayerPreLoginEvent(event.getConnection().getName())
        );
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onLogin(LoginEvent event) {
        // A cancelled login is not announced.
        if (event.isCancelled()) return;

        PendingConnection connection = event.getConnection();

        // The info is built by hand. The placeholder "connecting" stands as the game server until
        // a server-connect event sets the real one, and the proxy ID is this proxy's own.
        BallAPI.getInstance().sendRawBallMessage(
                "HamsterBall", BallActions.BallPlayerLogin.name(),
                new BallPlayerLoginEvent(new BallPlayerInfo(
                        connection.getUniqueId(),
                        connection.getName(),
                        "connecting",
                        BallAPI.getInstance().getLocalServerId(),
                        true
                ))
        );
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPostLogin(PostLoginEvent event) {
        ProxiedPlayer player = event.getPlayer();

        // Built from the live player through BallBungeeCordUtils, with the same true argument the
        // server-connect handlers pass.
        BallPlayerInfo playerInfo = BallBungeeCordUtils.getPlayerInfo(player, true);

        BallAPI.getInstance().sendRawBallMessage(
                "HamsterBall", BallActions.BallPlayerPostLogin.name(),
                new BallPlayerPostLoginEvent(playerInfo)
        );
    }
}

/*
 * Records which proxy each player logged in through, taken from Ball login events, so that a later
 * Bukkit join can upload an online record naming this server as the game server and that proxy. On
 * a Ball logout the proxy entry is dropped, and the stored record is re-uploaded as offline only
 * if it points at this server. If no login event came before the join, the proxy is sent as
 * "unknown".
 */
package cn.quavevo.mc.plugin.ball.bukkit.listener;

import cn.quavevo.mc.plugin.ball.bukkit.util.BallBukkitUtils;
import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerLoginEvent;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerLogoutEvent;

import com.google.common.eventbus.Subscribe;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class UpdatePlayerInfoListener implements Listener {
    public static final UpdatePlayerInfoListener INSTANCE = new UpdatePlayerInfoListener();

    private final Map<UUID, String> playerProxyServers = new ConcurrentHashMap<>();

    private UpdatePlayerInfoListener() {
    }

    @Subscribe
    public void onBallPlayerLogin(BallPlayerLoginEvent event) {
        BallPlayerInfo info = event.getPlayerInfo();
        // A second login for the same UUID overwrites the earlier proxy.
        playerProxyServers.put(info.getUuid(), info.getProxyServer());
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerJoin(PlayerJoinEvent event) {

        Player player = event.getPlayer();
        // 上传player info
        BallPlayerInfo playerInfo = new BallPlayerInfo(
                player.getUniqueId(), player.getName(),
                BallAPI.getInstance().getLocalServerId(),
                playerProxyServers.getOrDefault(player.getUniqueId(), "unknown"),
                true);

        BallBukkitUtils.uploadPlayerInfo(playerInfo);
    }

    @Subscribe
    public void onBallPlayerLogout(BallPlayerLogoutEvent event) {
        // The proxy recorded at login is dropped, so the map holds only players still logged in.
        playerProxyServers.remove(event.getPlayerInfo().getUuid());
        BallPlayerInfo playerInfo = BallAPI.getInstance().getPlayerInfo(event.getPlayerInfo().getUuid());
        if (playerInfo == null) return;
        // Only the server holding the player marks them offline, so other servers handling the
        // same logout upload nothing.
        if (!BallAPI.getInstance().isLocalServer(playerInfo.getGameServer())) return;
        playerInfo.setOnline(false);

        // 上传player info
        BallBukkitUtils.uploadPlayerInfo(playerInfo);
    }
}

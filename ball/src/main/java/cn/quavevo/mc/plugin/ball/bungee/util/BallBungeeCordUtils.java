/*
 * Proxy-side helpers that build a player's info from the live connection and pass uploads on to
 * the shared API.
 */
package cn.quavevo.mc.plugin.ball.bungee.util;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;

import org.jetbrains.annotations.NotNull;

/**
 * BungeeCord 端的玩家信息工具
 */
public final class BallBungeeCordUtils {
    private BallBungeeCordUtils() {
    }

    /**
     * 玩家的信息: 所在子服取当前连接的服务器, 否则取已记录的, 否则为 connecting; 接入点为本服务器
     */
    @NotNull
    public static BallPlayerInfo getPlayerInfo(@NotNull ProxiedPlayer player, boolean online) {
        Server server = player.getServer();
        BallPlayerInfo stored = BallAPI.getInstance().getPlayerInfo(player.getUniqueId());
        // The game server is picked in this order: the current connection, then the stored record,
        // then "connecting". For example, a new player with no completed connection and no record
        // gets "connecting".
        String gameServer = server != null ? server.getInfo().getName() : stored != null ? stored.getGameServer() : "connecting";
        // The proxy field is always this proxy's ID, marking it as the player's entry point.
        return new BallPlayerInfo(player.getUniqueId(), player.getName(), gameServer, BallAPI.getInstance().getLocalServerId(), online);
    }

    /**
     * 在后台上传并广播玩家信息
     */
    public static void uploadPlayerInfo(@NotNull BallPlayerInfo info) {
        BallAPI.getInstance().uploadPlayerInfo(info);
    }
}

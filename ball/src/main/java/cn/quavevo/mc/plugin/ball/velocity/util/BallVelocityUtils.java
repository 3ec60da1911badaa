/*
 * Builds player info snapshots from a live Velocity player and hands them to the API for upload.
 * The game server falls back in order from the player's current server, to the stored record's
 * value, to the literal connecting. The proxy field is always this proxy's id.
 */
package cn.quavevo.mc.plugin.ball.velocity.util;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;

import com.velocitypowered.api.proxy.Player;

import org.jetbrains.annotations.NotNull;

/**
 * Velocity 玩家信息工具.
 */
public final class BallVelocityUtils {
    private BallVelocityUtils() {
    }

    /**
     * 游戏服务器取玩家当前所在服务器, 否则取已存的, 再否则为 connecting; 接入点为本代理.
     */
    @NotNull
    public static BallPlayerInfo getPlayerInfo(@NotNull Player player, boolean online) {
        BallPlayerInfo stored = BallAPI.getInstance().getPlayerInfo(player.getUniqueId());
        // A stored record whose game server is null yields null here, not connecting. The stored
        // lookup runs even when the player has a current server.
        String gameServer = player.getCurrentServer()
                .map(o -> o.getServerInfo().getName())
                .orElse(stored == null ? "connecting" : stored.getGameServer());
        return new BallPlayerInfo(player.getUniqueId(), player.getUsername(), gameServer,
                BallAPI.getInstance().getLocalServerId(), online);
    }

    /**
     * 在后台上传并广播玩家信息.
     */
    public static void uploadPlayerInfo(@NotNull BallPlayerInfo info) {
        BallAPI.getInstance().uploadPlayerInfo(info);
    }
}

/*
 * Thin game-server helper that hands player info to the shared API, which queues the database
 * write and the broadcast to run in the background.
 */
package cn.quavevo.mc.plugin.ball.bukkit.util;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;

import org.jetbrains.annotations.NotNull;

/**
 * 游戏服务器玩家信息工具.
 */
public final class BallBukkitUtils {
    private BallBukkitUtils() {
    }

    /**
     * 在后台上传并广播玩家信息.
     */
    public static void uploadPlayerInfo(@NotNull BallPlayerInfo info) {
        BallAPI.getInstance().uploadPlayerInfo(info);
    }
}

/*
 * Game-server subclass of the shared API: it is built with the GAME type, fills in the server's
 * own address before the shared start-up runs, and logs through the Bukkit plugin.
 */
package cn.quavevo.mc.plugin.ball.bukkit.api;

import cn.quavevo.mc.plugin.ball.bukkit.HamsterBallPlugin;
import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.entity.BallServerType;
import cn.quavevo.mc.plugin.core.common.config.ConfigSection;

import java.sql.SQLException;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.jetbrains.annotations.NotNull;

/**
 * 游戏服务器的 BallAPI, 服务器类型为 GAME.
 */
public class BallBukkitAPI extends BallAPI {
    public BallBukkitAPI(@NotNull ConfigSection config) {
        super(config, BallServerType.GAME);
    }

    public static void init(@NotNull ConfigSection config) {
        // Later calls are ignored, so the first config passed in wins.
        if (instance != null) return;
        instance = new BallBukkitAPI(config);
    }

    @Override
    public void enable() throws SQLException, InterruptedException {
        // 地址与端口取自服务器本身
        getLocalServerInfo().setHost(Bukkit.getServer().getIp());
        getLocalServerInfo().setPort(Bukkit.getServer().getPort());
        // Runs only after host and port are set, because the shared enable writes localServerInfo
        // as JSON into this server's Redis key.
        super.enable();
    }

    @Override
    public @NotNull Logger getLogger() {
        // Needs HamsterBallPlugin's instance to be set, which onLoad does before init.
        return HamsterBallPlugin.getInstance().getLogger();
    }
}

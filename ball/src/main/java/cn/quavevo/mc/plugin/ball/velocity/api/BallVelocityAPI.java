/*
 * Proxy-side API that takes this proxy's bound address as the local server's host and port before
 * the shared enable runs. init creates the singleton only once, and later calls are ignored even
 * with a different config. Logging goes through the plugin's logger, so HamsterBallPlugin must be
 * constructed before that logger is used.
 */
package cn.quavevo.mc.plugin.ball.velocity.api;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.entity.BallServerType;
import cn.quavevo.mc.plugin.ball.velocity.HamsterBallPlugin;
import cn.quavevo.mc.plugin.core.common.config.ConfigSection;

import java.net.InetSocketAddress;
import java.sql.SQLException;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Velocity 代理的 BallAPI, 服务器类型为 PROXY.
 */
public class BallVelocityAPI extends BallAPI {
    public BallVelocityAPI(@NotNull ConfigSection config) {
        super(config, BallServerType.PROXY);
    }

    public static void init(@NotNull ConfigSection config) {
        if (instance != null) return;
        instance = new BallVelocityAPI(config);
    }

    @Override
    public void enable() throws SQLException, InterruptedException {
        // 地址与端口取自代理绑定的地址
        InetSocketAddress address = HamsterBallPlugin.getInstance().getProxyServer().getBoundAddress();
        // getHostString returns the host as it was bound, without a reverse name lookup.
        getLocalServerInfo().setHost(address.getHostString());
        getLocalServerInfo().setPort(address.getPort());
        // Host and port are set before super.enable so that the shared startup sees the real
        // address.
        super.enable();
    }

    @Override
    public @NotNull Logger getLogger() {
        return HamsterBallPlugin.getInstance().getLogger();
    }
}

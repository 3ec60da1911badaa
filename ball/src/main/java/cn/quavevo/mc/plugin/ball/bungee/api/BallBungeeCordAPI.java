/*
 * Proxy flavour of BallAPI, created with server type PROXY. It copies this proxy's listen address
 * into the local server info before the shared enable runs, and it logs through the plugin's
 * logger.
 */
package cn.quavevo.mc.plugin.ball.bungee.api;

import cn.quavevo.mc.plugin.ball.bungee.HamsterBallPlugin;
import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.entity.BallServerType;
import cn.quavevo.mc.plugin.core.common.config.ConfigSection;
import cn.quavevo.mc.plugin.core.common.config.YamlConfig;

import java.net.InetSocketAddress;
import java.sql.SQLException;
import java.util.logging.Logger;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ListenerInfo;

import org.jetbrains.annotations.NotNull;

public class BallBungeeCordAPI extends BallAPI {
    public BallBungeeCordAPI(@NotNull ConfigSection config) {
        super(config, BallServerType.PROXY);
    }

    public static BallBungeeCordAPI getInstance() {
        // Casts the static instance inherited from BallAPI, so the result is null before init and
        // is only usable once init has stored a BallBungeeCordAPI.
        return (BallBungeeCordAPI) instance;
    }

    public static void init(@NotNull YamlConfig config) {
        // Repeated calls are ignored, so the config passed first is the one kept.
        if (instance != null) return;
        instance = new BallBungeeCordAPI(config);
    }

    @Override
    public void enable() throws SQLException, InterruptedException {
        // Each listener with an InetSocketAddress overwrites host and port, so with several
        // listeners the last one in the proxy config wins. Other address kinds are skipped.
        for (ListenerInfo listenerInfo : ProxyServer.getInstance().getConfig().getListeners()) {
            if (!(listenerInfo.getSocketAddress() instanceof InetSocketAddress)) continue;

            InetSocketAddress address = (InetSocketAddress) listenerInfo.getSocketAddress();
            instance.getLocalServerInfo().setHost(address.getHostString());
            instance.getLocalServerInfo().setPort(address.getPort());
        }

        super.enable();
    }

    @Override
    public void disable() throws SQLException, InterruptedException {
        super.disable();
    }

    @Override
    public @NotNull Logger getLogger() {
        return HamsterBallPlugin.getInstance().getLogger();
    }
}

/*
 * Keeps the proxy's server list in line with the ball network's GAME servers. onEnable registers
 * every known GAME server at once, ServerOnlineEvent registers or replaces one, and
 * ServerOfflineEvent removes one. Any existing entry is unregistered before it is registered
 * again, so a server that comes back on a new host or port replaces its old address. Servers of
 * any other type are never touched.
 */
package cn.quavevo.mc.plugin.ball.velocity.listener;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.entity.BallServerInfo;
import cn.quavevo.mc.plugin.ball.common.entity.BallServerType;
import cn.quavevo.mc.plugin.ball.common.event.server.ServerOfflineEvent;
import cn.quavevo.mc.plugin.ball.common.event.server.ServerOnlineEvent;
import cn.quavevo.mc.plugin.ball.velocity.HamsterBallPlugin;

import com.google.common.eventbus.Subscribe;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;

import java.net.InetSocketAddress;

public class VelocityServerListener {
    public static final VelocityServerListener INSTANCE = new VelocityServerListener();

    private VelocityServerListener() {
    }

    /**
     * Not an event handler; it has to be called to fill the proxy at start-up, and it covers every
     * server BallAPI knows at that moment.
     */
    public void onEnable() {
        for (BallServerInfo info : BallAPI.getInstance().getAllServerInfo().values()) {
            if (info.getType() != BallServerType.GAME) {
                continue;
            }

            // 移除服务器
            ProxyServer server = HamsterBallPlugin.getInstance().getProxyServer();
            // Removing the entry with the same id first lets a changed address take over that
            // name.
            server.getServer(info.getId())
                    .map(RegisteredServer::getServerInfo)
                    .ifPresent(server::unregisterServer);

            // 重新注册
            ServerInfo serverInfo = new ServerInfo(info.getId(), new InetSocketAddress(info.getHost(), info.getPort()));
            // The ball server id becomes the proxy's server name, which is what getServer and
            // connection requests look it up by elsewhere.
            server.registerServer(serverInfo);

            BallAPI.getInstance().getLogger().info("已添加服务器入口: " + info.getId());
        }
    }

    @Subscribe
    public void onServerOnline(ServerOnlineEvent event) {
        // Only GAME servers become proxy entries, so other server types coming online change
        // nothing.
        if (event.getType() != BallServerType.GAME) {
            return;
        }

        // 移除服务器
        ProxyServer server = HamsterBallPlugin.getInstance().getProxyServer();
        server.getServer(event.getId())
                .map(RegisteredServer::getServerInfo)
                .ifPresent(server::unregisterServer);

        // 重新注册
        ServerInfo serverInfo = new ServerInfo(event.getId(), new InetSocketAddress(event.getHost(), event.getPort()));
        server.registerServer(serverInfo);

        BallAPI.getInstance().getLogger().info("已添加服务器入口: " + event.getId());
    }

    @Subscribe
    public void onServerOffline(ServerOfflineEvent event) {
        if (event.getType() != BallServerType.GAME) {
            return;
        }

        // 移除服务器
        ProxyServer server = HamsterBallPlugin.getInstance().getProxyServer();
        ServerInfo serverInfo = server.getServer(event.getId())
                .map(RegisteredServer::getServerInfo)
                .orElse(null);

        // An id the proxy does not have is a no-op and nothing is logged.
        if (serverInfo != null) {
            server.unregisterServer(serverInfo);

            BallAPI.getInstance().getLogger().info("已移除服务器入口: " + event.getId());
        }
    }
}

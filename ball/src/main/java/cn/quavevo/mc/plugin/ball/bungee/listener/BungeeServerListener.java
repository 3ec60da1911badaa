/*
 * Keeps the proxy's server map in step with the GAME servers Ball knows about, so players can be
 * sent to them without listing them in the proxy config. onEnable seeds entries from the stored
 * server list, then online and offline events add and remove them. Other server types are ignored.
 */
package cn.quavevo.mc.plugin.ball.bungee.listener;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.entity.BallServerInfo;
import cn.quavevo.mc.plugin.ball.common.entity.BallServerType;
import cn.quavevo.mc.plugin.ball.common.event.server.ServerOfflineEvent;
import cn.quavevo.mc.plugin.ball.common.event.server.ServerOnlineEvent;

import com.google.common.eventbus.Subscribe;

import java.net.InetSocketAddress;
import java.util.Map;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;

public class BungeeServerListener {
    public static final BungeeServerListener INSTANCE = new BungeeServerListener();

    private BungeeServerListener() {
    }

    public void onEnable() {
        for (BallServerInfo info : BallAPI.getInstance().getAllServerInfo().values()) {
            if (info.getType() != BallServerType.GAME) continue;

            ProxyServer.getInstance().getServers().put(
                    info.getId(),
                    getServerInfo(info));
            BallAPI.getInstance().getLogger().info("已添加服务器入口: " + info.getId());
        }
    }

    @Subscribe
    public void onServerOnline(ServerOnlineEvent event) {
        if (event.getType() != BallServerType.GAME) return;

        // The event itself serves as the BallServerInfo. put replaces any entry with the same ID,
        // so a server that comes back with a new address gets that new address.
        ProxyServer.getInstance().getServers().put(event.getId(), getServerInfo(event));
        BallAPI.getInstance().getLogger().info("已添加服务器入口: " + event.getId());
    }

    @Subscribe
    public void onServerOffline(ServerOfflineEvent event) {
        if (event.getType() != BallServerType.GAME) return;

        Map<String, ServerInfo> map = ProxyServer.getInstance().getServers();
        // The removal is logged only when an entry existed.
        if (map.remove(event.getId()) != null) {
            BallAPI.getInstance().getLogger().info("已移除服务器入口: " + event.getId());
        }
    }

    private ServerInfo getServerInfo(BallServerInfo serverInfo) {
        // The Ball server ID becomes the proxy's server name, host and port become the address,
        // the Ball name becomes the MOTD, and the entry is not restricted.
        return ProxyServer.getInstance().constructServerInfo(
                serverInfo.getId(),
                new InetSocketAddress(
                        serverInfo.getHost(),
                        serverInfo.getPort()
                ),
                serverInfo.getName(),
                false
        );
    }
}

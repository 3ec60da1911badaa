/*
 * Copies a server's info into an announcement object. The proxy sends one at startup, after
 * clearing its stale players.
 */
package cn.quavevo.mc.plugin.ball.common.event.server;

import cn.quavevo.mc.plugin.ball.common.entity.BallServerInfo;

import lombok.ToString;

/**
 * 服务器上线
 */
@ToString(callSuper = true)
public class ServerOnlineEvent extends BallServerInfo {
    public ServerOnlineEvent(BallServerInfo info) {
        super(info.getId(), info.getName(), info.getType(), info.getHost(), info.getPort());
    }
}

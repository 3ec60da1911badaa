/*
 * Announces a departing server by copying all five fields of the given server info into this
 * subclass.
 */
package cn.quavevo.mc.plugin.ball.common.event.server;

import cn.quavevo.mc.plugin.ball.common.entity.BallServerInfo;

import lombok.ToString;

/**
 * 服务器下线
 */
@ToString(callSuper = true)
public class ServerOfflineEvent extends BallServerInfo {
    public ServerOfflineEvent(BallServerInfo info) {
        super(info.getId(), info.getName(), info.getType(), info.getHost(), info.getPort());
    }
}

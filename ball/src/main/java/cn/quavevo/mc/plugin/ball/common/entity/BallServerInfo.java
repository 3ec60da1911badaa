/*
 * Describes one network server: its id, name, type, and host and port.
 */
package cn.quavevo.mc.plugin.ball.common.entity;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 服务器在仓鼠球网络中的信息
 */
@Data
@AllArgsConstructor
public class BallServerInfo {
    private String id;
    private String name;
    private BallServerType type;
    private String host;
    private int port;
}

/*
 * A snapshot of one player: identity, the game server and proxy they are on, and an online flag.
 */
package cn.quavevo.mc.plugin.ball.common.entity;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 玩家在仓鼠球网络中的信息
 */
@Data
@AllArgsConstructor
public class BallPlayerInfo {
    private UUID uuid;
    private String name;
    private String gameServer;
    private String proxyServer;
    private boolean online;
}

/*
 * Payload with the player's info, whose game server is the one just connected to.
 */
package cn.quavevo.mc.plugin.ball.common.event.player;

import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 玩家已连接到服务器
 */
@Data
@AllArgsConstructor
public class BallPlayerPostConnectServerEvent {
    private BallPlayerInfo playerInfo;
}

/*
 * Payload carrying the info of a leaving player. The proxy sends it when a player disconnects.
 */
package cn.quavevo.mc.plugin.ball.common.event.player;

import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 玩家登出
 */
@Data
@AllArgsConstructor
public class BallPlayerLogoutEvent {
    private BallPlayerInfo playerInfo;
}

/*
 * Payload carrying the info snapshot of a player whose login has completed.
 */
package cn.quavevo.mc.plugin.ball.common.event.player;

import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 玩家登录完成
 */
@Data
@AllArgsConstructor
public class BallPlayerPostLoginEvent {
    private BallPlayerInfo playerInfo;
}

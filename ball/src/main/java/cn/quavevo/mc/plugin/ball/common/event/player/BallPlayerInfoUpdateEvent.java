/*
 * Payload carrying the full info snapshot of a player whose info was updated.
 */
package cn.quavevo.mc.plugin.ball.common.event.player;

import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 玩家信息更新
 */
@Data
@AllArgsConstructor
public class BallPlayerInfoUpdateEvent {
    private BallPlayerInfo playerInfo;
}

/*
 * Payload for a login attempt, when only the username is known.
 */
package cn.quavevo.mc.plugin.ball.common.event.player;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 玩家尝试登录
 */
@Data
@AllArgsConstructor
public class BallPlayerPreLoginEvent {
    private String username;
}

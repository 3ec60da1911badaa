/*
 * Payload naming the player to remove, by UUID, and the formatted reason to show.
 */
package cn.quavevo.mc.plugin.ball.common.event.operate;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import net.kyori.adventure.text.Component;

/**
 * 踢出玩家
 */
@Data
@AllArgsConstructor
public class KickPlayerEvent {
    private UUID uuid;
    private Component reason;
}

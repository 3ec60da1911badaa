/*
 * Payload that moves the listed players to wherever the player with the target UUID is.
 */
package cn.quavevo.mc.plugin.ball.common.event.operate;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 将玩家传送到另一名玩家所在的服务器
 */
@Data
@AllArgsConstructor
public class SendPlayerToPlayerEvent {
    private List<UUID> sendPlayerUUID;
    private UUID toPlayerUUID;
}

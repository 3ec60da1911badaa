/*
 * Payload that moves the listed players, by UUID, to one location, which names a target server id.
 */
package cn.quavevo.mc.plugin.ball.common.event.operate;

import cn.quavevo.mc.plugin.ball.common.entity.BallLocation;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 将玩家传送到某个位置
 */
@Data
@AllArgsConstructor
public class SendPlayerToLocationEvent {
    private List<UUID> sendPlayerUUID;
    private BallLocation location;
}

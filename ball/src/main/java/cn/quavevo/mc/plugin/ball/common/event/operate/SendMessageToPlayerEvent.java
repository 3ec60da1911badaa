/*
 * Payload carrying one display message and the list of player UUIDs that should receive it.
 */
package cn.quavevo.mc.plugin.ball.common.event.operate;

import cn.quavevo.mc.plugin.core.common.data.DisplayMessage;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 向玩家发送消息
 */
@Data
@AllArgsConstructor
public class SendMessageToPlayerEvent {
    private List<UUID> receivers;
    private DisplayMessage message;
}

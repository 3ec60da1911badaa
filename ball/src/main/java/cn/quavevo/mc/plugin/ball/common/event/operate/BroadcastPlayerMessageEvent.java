/*
 * Payload for a broadcast action, carrying one display message meant for every player.
 */
package cn.quavevo.mc.plugin.ball.common.event.operate;

import cn.quavevo.mc.plugin.core.common.data.DisplayMessage;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 向所有玩家广播消息
 */
@Data
@AllArgsConstructor
public class BroadcastPlayerMessageEvent {
    private DisplayMessage message;
}

/*
 * Same shape as the received event, but for an outgoing message. The five message fields are
 * copied from the given message and the channel is stored alongside them.
 */
package cn.quavevo.mc.plugin.ball.common.event.message;

import cn.quavevo.mc.plugin.ball.common.data.BallMessage;

import lombok.Getter;
import lombok.ToString;

/**
 * 发出一条仓鼠球消息, channel 不含前缀
 */
@Getter
@ToString(callSuper = true)
public class MessageSentEvent extends BallMessage {
    private final String channel;

    public MessageSentEvent(String channel, BallMessage message) {
        super(message.getSenderID(), message.getReceiverType(), message.getReceiverID(), message.getAction(), message.getContent());
        this.channel = channel;
    }
}

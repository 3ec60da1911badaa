/*
 * Receives Redis pub/sub messages through Lettuce and turns them into MessageReceivedEvent posts
 * on BallAPI's event bus. Both message callbacks, plain and pattern, go to handle. handle moves
 * the work onto CoreAPI's executor, strips the configured channel prefix and parses the JSON into
 * a BallMessage. It then drops the message unless its receiver type and receiver ID fit the local
 * server. The subscribe and unsubscribe callbacks only log.
 */
package cn.quavevo.mc.plugin.ball.common.listener;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.data.BallMessage;
import cn.quavevo.mc.plugin.ball.common.event.message.MessageReceivedEvent;
import cn.quavevo.mc.plugin.core.common.api.CoreAPI;

import com.google.common.eventbus.EventBus;

import io.lettuce.core.pubsub.RedisPubSubListener;

import java.util.logging.Level;

public class BallRedisListener implements RedisPubSubListener<String, String> {

    public static final BallRedisListener INSTANCE = new BallRedisListener();

    private BallRedisListener() {
    }

    public void handle(final String channel, final String message) {
        // Work runs on the executor, not on the thread that delivered the message. The returned
        // Future is discarded, so anything thrown inside would go unreported without the catch
        // below.
        CoreAPI.getInstance().getExecutorService().submit(() -> {
            try {
                String channelWithoutPrefix = channel;
                // The prefix is removed only when present. For example, with prefix "mc:" the
                // channel "mc:HamsterBall" becomes "HamsterBall", the name BallCommonListener
                // compares against. An unprefixed channel passes through unchanged.
                if (channelWithoutPrefix.startsWith(BallAPI.getInstance().getBallConfig().getChannelPrefix())) {
                    channelWithoutPrefix = channelWithoutPrefix.substring(BallAPI.getInstance().getBallConfig().getChannelPrefix().length());
                }
                BallMessage ballMessage = CoreAPI.getInstance().getGson().fromJson(message, BallMessage.class);

                BallAPI ballAPI = BallAPI.getInstance();
                EventBus eventBus = ballAPI.getEventBus();

                // A null receiver type or ID means no restriction. Both checks must pass, so a
                // message naming a type and an ID reaches only a server matching both.
                if (ballMessage.getReceiverType() != null && ballMessage.getReceiverType() != ballAPI.getLocalServerInfo().getType()) {
                    // 非指定服务器类型的消息
                    return;
                }

                if (ballMessage.getReceiverID() != null && !ballAPI.isLocalServer(ballMessage.getReceiverID())) {
                    // 非指定服务器ID的消息
                    return;
                }

                // 触发消息接收事件
                eventBus.post(new MessageReceivedEvent(channelWithoutPrefix, ballMessage));
            } catch (Exception | Error e) {
                // Catching Error as well as Exception means parse failures, and a null BallMessage
                // from empty content, are logged with the raw channel and payload.
                BallAPI.getInstance().getLogger().log(Level.SEVERE, "解析来自频道 " + channel + " 的数据出错: " + message, e);
            }
        });
    }

    @Override
    public void message(final String channel, final String message) {
        handle(channel, message);
    }

    @Override
    public void message(String pattern, final String channel, final String message) {
        // The matched pattern is ignored; pattern deliveries take the same path as plain ones.
        handle(channel, message);
    }

    @Override
    public void subscribed(final String channel, final long count) {
        // The subscription count passed by Lettuce is not used; these callbacks only log.
        BallAPI.getInstance().getLogger().info("已订阅 redis 频道 " + channel);
    }

    @Override
    public void psubscribed(final String pattern, final long count) {
        BallAPI.getInstance().getLogger().info("已订阅 redis 频道（正则） " + pattern);
    }

    @Override
    public void unsubscribed(final String channel, final long count) {
        BallAPI.getInstance().getLogger().info("已取消订阅 redis 频道 " + channel);
    }

    @Override
    public void punsubscribed(final String pattern, final long count) {
        BallAPI.getInstance().getLogger().info("已取消订阅 redis 频道（正则） " + pattern);
    }
}

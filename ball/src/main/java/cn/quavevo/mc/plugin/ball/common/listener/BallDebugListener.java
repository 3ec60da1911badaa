/*
 * Logs bus traffic for debugging. Each received and sent message is written through BallAPI's
 * logger using the event's string form. Each player-info update is logged with the player's name
 * and the full record serialized to JSON by CoreAPI's Gson.
 */
package cn.quavevo.mc.plugin.ball.common.listener;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;
import cn.quavevo.mc.plugin.ball.common.event.message.MessageReceivedEvent;
import cn.quavevo.mc.plugin.ball.common.event.message.MessageSentEvent;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerInfoUpdateEvent;
import cn.quavevo.mc.plugin.core.common.api.CoreAPI;

import com.google.common.eventbus.Subscribe;

public class BallDebugListener {

    public static final BallDebugListener INSTANCE = new BallDebugListener();

    private BallDebugListener() {
    }

    /**
     * 接受消息（调试用）
     *
     * @param event 消息接收事件
     */
    @Subscribe
    public void onMessageReceived(MessageReceivedEvent event) {
        BallAPI.getInstance().getLogger().info("收到了一条消息: " + event);
    }

    /**
     * 发送消息（调试用）
     *
     * @param event 消息发送事件
     */
    @Subscribe
    public void onMessageSent(MessageSentEvent event) {
        BallAPI.getInstance().getLogger().info("发送了一条消息: " + event);
    }

    /**
     * 玩家数据更新（调试用）
     *
     * @param event 玩家数据更新事件
     */
    @Subscribe
    public void onBallPlayerInfoUpdate(BallPlayerInfoUpdateEvent event) {
        BallPlayerInfo playerInfo = event.getPlayerInfo();
        String json = CoreAPI.getInstance().getGson().toJson(playerInfo);
        // Only reads the player info and writes nothing back, so it does not interfere with other
        // handlers of the same event.
        BallAPI.getInstance().getLogger().info("更新了玩家 " + playerInfo.getName() + " 的信息: " + json);
    }
}

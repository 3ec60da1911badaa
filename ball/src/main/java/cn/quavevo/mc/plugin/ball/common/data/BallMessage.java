/*
 * Holds one channel message: the sender id, an optional receiver type and id, an action name, and
 * a JSON payload that is read according to that action.
 */
package cn.quavevo.mc.plugin.ball.common.data;

import cn.quavevo.mc.plugin.ball.common.entity.BallServerType;

import com.google.gson.JsonElement;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 在 Redis 频道中传递的消息, 接收者类型或 ID 为 null 时不限
 */
@Data
@AllArgsConstructor
public class BallMessage {
    private String senderID;
    private BallServerType receiverType;
    private String receiverID;
    private String action;
    private JsonElement content;
}

/*
 * Payload pairing a player UUID with the command that player should run.
 */
package cn.quavevo.mc.plugin.ball.common.event.operate;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 让玩家执行命令, uuid 为 null 时所有玩家执行
 */
@Data
@AllArgsConstructor
public class DispatchPlayerCommandEvent {
    private UUID uuid;
    private String command;
}

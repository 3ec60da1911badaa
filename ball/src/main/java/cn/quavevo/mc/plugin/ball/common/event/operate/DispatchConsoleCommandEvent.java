/*
 * Payload pairing a target server id with the console command to run.
 */
package cn.quavevo.mc.plugin.ball.common.event.operate;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 让控制台执行命令, serverID 为 null 时所有服务器执行
 */
@Data
@AllArgsConstructor
public class DispatchConsoleCommandEvent {
    private String serverID;
    private String command;
}

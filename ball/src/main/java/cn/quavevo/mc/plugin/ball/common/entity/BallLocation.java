/*
 * Identifies a place in the network by server id alone.
 */
package cn.quavevo.mc.plugin.ball.common.entity;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 仓鼠球网络中的位置
 */
@Data
@AllArgsConstructor
public class BallLocation {
    private String serverID;
}

/*
 * Separates backend game servers from proxies. BallVelocityAPI registers itself as PROXY.
 */
package cn.quavevo.mc.plugin.ball.common.entity;

/**
 * 服务器类型
 */
public enum BallServerType {
    GAME,
    PROXY
}

/*
 * Names the message actions. Senders pass a constant's name() as the action string, so renaming a
 * constant changes the action text that other servers receive.
 */
package cn.quavevo.mc.plugin.ball.common.event;

/**
 * 仓鼠球消息的动作名称
 */
public enum BallActions {
    BroadcastPlayerMessage,
    DispatchConsoleCommand,
    DispatchPlayerCommand,
    KickPlayer,
    SendMessageToPlayer,
    SendPlayerToLocation,
    SendPlayerToPlayer,
    BallPlayerPreLogin,
    BallPlayerLogin,
    BallPlayerPostLogin,
    BallPlayerPreConnectServer,
    BallPlayerPostConnectServer,
    BallPlayerLogout,
    BallPlayerInfoUpdate,
    ServerOnline,
    ServerOffline
}

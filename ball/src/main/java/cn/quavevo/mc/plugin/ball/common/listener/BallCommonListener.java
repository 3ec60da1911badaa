/*
 * Turns incoming cross-server messages into typed events and keeps the shared player and server
 * tables current. onMessageReceived and handlePlayerInfo both receive every MessageReceivedEvent.
 * Each one checks the channel, maps the action string to a BallActions constant, parses the JSON
 * content with CoreAPI's Gson into the matching event class and posts it on BallAPI's event bus.
 * The remaining handlers consume player-info and server online/offline events. They write to
 * BallAPI's player and server maps and clear the online flag of players attached to a server whose
 * state changed.
 */
package cn.quavevo.mc.plugin.ball.common.listener;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;
import cn.quavevo.mc.plugin.ball.common.entity.BallServerInfo;
import cn.quavevo.mc.plugin.ball.common.event.BallActions;
import cn.quavevo.mc.plugin.ball.common.event.message.MessageReceivedEvent;
import cn.quavevo.mc.plugin.ball.common.event.operate.BroadcastPlayerMessageEvent;
import cn.quavevo.mc.plugin.ball.common.event.operate.DispatchConsoleCommandEvent;
import cn.quavevo.mc.plugin.ball.common.event.operate.DispatchPlayerCommandEvent;
import cn.quavevo.mc.plugin.ball.common.event.operate.KickPlayerEvent;
import cn.quavevo.mc.plugin.ball.common.event.operate.SendMessageToPlayerEvent;
import cn.quavevo.mc.plugin.ball.common.event.operate.SendPlayerToLocationEvent;
import cn.quavevo.mc.plugin.ball.common.event.operate.SendPlayerToPlayerEvent;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerInfoUpdateEvent;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerLoginEvent;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerLogoutEvent;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerPostConnectServerEvent;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerPostLoginEvent;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerPreConnectServerEvent;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerPreLoginEvent;
import cn.quavevo.mc.plugin.ball.common.event.server.ServerOfflineEvent;
import cn.quavevo.mc.plugin.ball.common.event.server.ServerOnlineEvent;
import cn.quavevo.mc.plugin.core.common.api.CoreAPI;

import com.google.common.eventbus.Subscribe;

/**
 * Has no instance fields; all data it reads or changes lives in BallAPI, so the single INSTANCE
 * serves every subscriber call.
 */
public class BallCommonListener {

    // 单例实现
    public static final BallCommonListener INSTANCE = new BallCommonListener();

    /**
     * The private constructor leaves INSTANCE as the only way to obtain this listener.
     */
    private BallCommonListener() {
    }

    /**
     * 处理来自 Ball 的专属频道以及多服系统
     *
     * @param message 信息
     */
    @Subscribe
    public void onMessageReceived(MessageReceivedEvent message) {
        String channel = message.getChannel();
        // Only the exact channel "HamsterBall" is handled here. A channel such as
        // "HamsterBall:PlayerInfo" fails this equality test and is left to handlePlayerInfo, so a
        // message is dispatched by at most one of the two methods.
        if (!"HamsterBall".equals(channel)) {
            return;
        }
        // valueOf throws IllegalArgumentException for an action name with no matching constant, so
        // such a message ends the method with an exception instead of reaching default. Constants
        // without a case here, BallPlayerInfoUpdate among them, reach default and are dropped.
        switch (BallActions.valueOf(message.getAction())) {
            default:
                break;
            // 接下来开始发布
            case BroadcastPlayerMessage: {
                // Every case repeats one pattern: parse the content JSON into the event class
                // named by the action, then post it. An action added to BallActions without its
                // own case here falls to default and is ignored.
                BroadcastPlayerMessageEvent event = CoreAPI.getInstance().getGson().fromJson(message.getContent(), BroadcastPlayerMessageEvent.class);
                BallAPI.getInstance().getEventBus().post(event);
                break;
            }
            case DispatchConsoleCommand: {
                DispatchConsoleCommandEvent event = CoreAPI.getInstance().getGson().fromJson(message.getContent(), DispatchConsoleCommandEvent.class);
                BallAPI.getInstance().getEventBus().post(event);
                break;
            }
            case DispatchPlayerCommand: {
                DispatchPlayerCommandEvent event = CoreAPI.getInstance().getGson().fromJson(message.getContent(), DispatchPlayerCommandEvent.class);
                BallAPI.getInstance().getEventBus().post(event);
                break;
            }
            case KickPlayer: {
                KickPlayerEvent event = CoreAPI.getInstance().getGson().fromJson(message.getContent(), KickPlayerEvent.class);
                BallAPI.getInstance().getEventBus().post(event);
                break;
            }
            case SendMessageToPlayer: {
                SendMessageToPlayerEvent event = CoreAPI.getInstance().getGson().fromJson(message.getContent(), SendMessageToPlayerEvent.class);
                BallAPI.getInstance().getEventBus().post(event);
                break;
            }
            case SendPlayerToLocation: {
                SendPlayerToLocationEvent event = CoreAPI.getInstance().getGson().fromJson(message.getContent(), SendPlayerToLocationEvent.class);
                BallAPI.getInstance().getEventBus().post(event);
                break;
            }
            case SendPlayerToPlayer: {
                SendPlayerToPlayerEvent event = CoreAPI.getInstance().getGson().fromJson(message.getContent(), SendPlayerToPlayerEvent.class);
                BallAPI.getInstance().getEventBus().post(event);
                break;
            }
            case BallPlayerPreLogin: {
                BallPlayerPreLoginEvent event = CoreAPI.getInstance().getGson().fromJson(message.getContent(), BallPlayerPreLoginEvent.class);
                BallAPI.getInstance().getEventBus().post(event);
                break;
            }
            case BallPlayerLogin: {
                BallPlayerLoginEvent event = CoreAPI.getInstance().getGson().fromJson(message.getContent(), BallPlayerLoginEvent.class);
                BallAPI.getInstance().getEventBus().post(event);
                break;
            }
            case BallPlayerPostLogin: {
                BallPlayerPostLoginEvent event = CoreAPI.getInstance().getGson().fromJson(message.getContent(), BallPlayerPostLoginEvent.class);
                BallAPI.getInstance().getEventBus().post(event);
                break;
            }
            case BallPlayerPreConnectServer: {
                BallPlayerPreConnectServerEvent event = CoreAPI.getInstance().getGson().fromJson(message.getContent(), BallPlayerPreConnectServerEvent.class);
                BallAPI.getInstance().getEventBus().post(event);
                break;
            }
            case BallPlayerPostConnectServer: {
                BallPlayerPostConnectServerEvent event = CoreAPI.getInstance().getGson().fromJson(message.getContent(), BallPlayerPostConnectServerEvent.class);
                BallAPI.getInstance().getEventBus().post(event);
                break;
            }
            case BallPlayerLogout: {
                BallPlayerLogoutEvent event = CoreAPI.getInstance().getGson().fromJson(message.getContent(), BallPlayerLogoutEvent.class);
                BallAPI.getInstance().getEventBus().post(event);
                break;
            }
            // These two posts carry the events that onServerOffline and onServerOnline below
            // handle.
            case ServerOffline: {
                ServerOfflineEvent event = CoreAPI.getInstance().getGson().fromJson(message.getContent(), ServerOfflineEvent.class);
                BallAPI.getInstance().getEventBus().post(event);
                break;
            }
            case ServerOnline: {
                ServerOnlineEvent event = CoreAPI.getInstance().getGson().fromJson(message.getContent(), ServerOnlineEvent.class);
                BallAPI.getInstance().getEventBus().post(event);
                break;
            }
        }
    }

    /**
     * 处理 Ball 的玩家信息系统
     *
     * @param message 信息
     */
    @Subscribe
    public void handlePlayerInfo(MessageReceivedEvent message) {
        // Uses contains rather than equals, so any channel with "HamsterBall:PlayerInfo" inside it
        // passes, including one with extra text around it.
        if (!message.getChannel().contains("HamsterBall:PlayerInfo")) {
            return;
        }
        // The channel check comes first, so messages on other channels never reach valueOf. An
        // unknown action on a matching channel still throws here.
        if (BallActions.valueOf(message.getAction()) != BallActions.BallPlayerInfoUpdate) {
            return;
        }
        BallPlayerInfoUpdateEvent event = CoreAPI.getInstance().getGson().fromJson(message.getContent(), BallPlayerInfoUpdateEvent.class);
        BallAPI.getInstance().getEventBus().post(event);
    }

    /**
     * 对玩家信息系统事件进行处理
     *
     * @param event 玩家信息更新事件
     */
    @Subscribe
    public void onBallPlayerInfoUpdate(BallPlayerInfoUpdateEvent event) {
        BallPlayerInfo info = event.getPlayerInfo();
        // Keyed by UUID, so an update for a known player replaces the whole earlier entry rather
        // than merging fields, and a first update adds the player.
        BallAPI.getInstance().getAllPlayerInfo().put(info.getUuid(), info);
    }

    /**
     * 服务器上线时记录其信息，并将原先位于该服务器的玩家标记为离线
     *
     * @param event 服务器上线事件
     */
    @Subscribe
    public void onServerOnline(ServerOnlineEvent event) {
        // The event object itself becomes the server's entry. It replaces any earlier entry with
        // the same ID, so a server that comes up again overwrites its old record.
        BallAPI.getInstance().getAllServerInfo().put(event.getId(), event);
        // Only PROXY and GAME servers affect players; any other type is recorded and nothing more.
        switch (event.getType()) {
            default:
                break;
            case PROXY: {
                // Players still recorded on this proxy predate its coming online, so they are
                // marked offline. Entries are changed in place and none is added or removed, so
                // the map is not structurally modified during forEach.
                BallAPI.getInstance().getAllPlayerInfo().forEach((uuid, playerInfo) -> {
                    if (playerInfo.getProxyServer().equals(event.getId())) {
                        playerInfo.setOnline(false);
                    }
                });
                break;
            }
            case GAME: {
                // Same as the proxy case, but compared against each player's game server ID.
                BallAPI.getInstance().getAllPlayerInfo().forEach((uuid, playerInfo) -> {
                    if (playerInfo.getGameServer().equals(event.getId())) {
                        playerInfo.setOnline(false);
                    }
                });
                break;
            }
        }
    }

    /**
     * 服务器下线时移除其信息，并将位于该服务器的玩家标记为离线
     *
     * @param event 服务器下线事件
     */
    @Subscribe
    public void onServerOffline(ServerOfflineEvent event) {
        String serverID = event.getId();
        // remove drops the entry and returns it. An ID that was never recorded gives null, and the
        // method stops without touching any player.
        BallServerInfo info = BallAPI.getInstance().getAllServerInfo().remove(serverID);
        if (info == null) {
            return;
        }
        // The type comes from the stored record, not from the offline event, so the branch follows
        // what the server announced when it came online.
        switch (info.getType()) {
            default:
                break;
            case PROXY: {
                // Matching players are marked offline but stay in the player map. For example,
                // after the proxy entry with ID p1 is removed, every player whose getProxyServer()
                // equals p1 gets setOnline(false).
                BallAPI.getInstance().getAllPlayerInfo().forEach((uuid, playerInfo) -> {
                    if (playerInfo.getProxyServer().equals(info.getId())) {
                        playerInfo.setOnline(false);
                    }
                });
                break;
            }
            case GAME: {
                BallAPI.getInstance().getAllPlayerInfo().forEach((uuid, playerInfo) -> {
                    if (playerInfo.getGameServer().equals(info.getId())) {
                        playerInfo.setOnline(false);
                    }
                });
                break;
            }
        }
    }
}

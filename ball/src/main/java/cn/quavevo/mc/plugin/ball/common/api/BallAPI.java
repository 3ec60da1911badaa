/*
 * Shared core of the cross-server message system, with one instance per server that a platform
 * subclass sets. enable claims the local server ID as an expiring Redis key and starts a periodic
 * task. It then loads every server's info from Redis and all player rows from SQL into maps, and
 * finally opens a pub/sub connection and subscribes to the prefixed HamsterBall channel. Messages
 * are published as JSON on prefix plus channel and echoed to the local event bus. Player info
 * writes are chained on one future so they run in submission order.
 */
package cn.quavevo.mc.plugin.ball.common.api;

import cn.quavevo.mc.plugin.ball.common.config.BallConfig;
import cn.quavevo.mc.plugin.ball.common.data.BallMessage;
import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;
import cn.quavevo.mc.plugin.ball.common.entity.BallServerInfo;
import cn.quavevo.mc.plugin.ball.common.entity.BallServerType;
import cn.quavevo.mc.plugin.ball.common.event.BallActions;
import cn.quavevo.mc.plugin.ball.common.event.message.MessageSentEvent;
import cn.quavevo.mc.plugin.ball.common.event.operate.DispatchConsoleCommandEvent;
import cn.quavevo.mc.plugin.ball.common.event.operate.DispatchPlayerCommandEvent;
import cn.quavevo.mc.plugin.ball.common.event.player.BallPlayerInfoUpdateEvent;
import cn.quavevo.mc.plugin.ball.common.event.server.ServerOfflineEvent;
import cn.quavevo.mc.plugin.ball.common.listener.BallCommonListener;
import cn.quavevo.mc.plugin.ball.common.listener.BallDebugListener;
import cn.quavevo.mc.plugin.ball.common.listener.BallRedisListener;
import cn.quavevo.mc.plugin.ball.common.thread.LockUpdateThread;
import cn.quavevo.mc.plugin.core.common.api.CoreAPI;
import cn.quavevo.mc.plugin.core.common.config.ConfigSection;

import com.google.common.eventbus.EventBus;
import com.google.gson.Gson;

import io.lettuce.core.RedisClient;
import io.lettuce.core.SetArgs;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.api.sync.RedisCommands;
import io.lettuce.core.pubsub.StatefulRedisPubSubConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.Getter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 仓鼠球 API, 各平台的子类在构造后设置 instance.
 */
public abstract class BallAPI {
    /**
     * Set by a subclass's init; getInstance returns null before that.
     */
    protected static BallAPI instance;

    @Getter private final BallConfig ballConfig;
    /**
     * 本服务器信息, 子类可在 enable 前设置 host 与 port
     */
    @Getter private final BallServerInfo localServerInfo;
    /**
     * A plain Guava EventBus, so subscribers run on the thread that calls post.
     */
    @Getter private final EventBus eventBus = new EventBus("HamsterBall");
    /**
     * Keyed by server ID and filled in enable from every ServerInfo key, this server's own
     * included.
     */
    @Getter private final Map<String, BallServerInfo> allServerInfo = new ConcurrentHashMap<>();
    /**
     * Keyed by UUID and filled in enable from the whole table, offline players included.
     */
    @Getter private final Map<UUID, BallPlayerInfo> allPlayerInfo = new ConcurrentHashMap<>();

    /**
     * Used for the ID key, the lookups and publishing; every send needs enable to have opened it.
     */
    private StatefulRedisConnection<String, String> redisConnection;
    /**
     * A separate connection, because a Redis connection in subscribe mode cannot issue ordinary
     * commands.
     */
    private StatefulRedisPubSubConnection<String, String> pubSubConnection;
    /**
     * Non-null only once the ID was claimed; disable uses that to decide whether to release
     * anything.
     */
    private ScheduledFuture<?> lockUpdateTask;
    /**
     * 玩家信息按提交顺序依次上传
     */
    private CompletableFuture<?> uploadTask = CompletableFuture.completedFuture(null);

    public BallAPI(@NotNull ConfigSection config, @NotNull BallServerType type) {
        ballConfig = new BallConfig(config);
        localServerInfo = new BallServerInfo(ballConfig.getServerID(), ballConfig.getServerName(), type, "0.0.0.0", 0);
    }

    public static BallAPI getInstance() {
        return instance;
    }

    /**
     * 启动: 占用服务器 ID, 读取服务器与玩家信息, 订阅频道
     */
    public void enable() throws SQLException, InterruptedException {
        // The common listener is always registered; the debug listener only when debug is on.
        eventBus.register(BallCommonListener.INSTANCE);
        if (ballConfig.isDebug()) {
            eventBus.register(BallDebugListener.INSTANCE);
        }
        Gson gson = CoreAPI.getInstance().getGson();

        redisConnection = getRedisClient().connect();
        RedisCommands<String, String> redis = redisConnection.sync();
        String key = "HamsterBall:ServerInfo:" + getLocalServerId();
        // SET with NX and EX 180 succeeds only when the key is absent and makes it expire after
        // 180 seconds. A null reply means another server holds this ID, so the connection is
        // closed and start-up fails before anything else is loaded.
        if (redis.set(key, gson.toJson(localServerInfo), SetArgs.Builder.nx().ex(180)) == null) {
            redisConnection.close();
            throw new IllegalStateException("服务器 ID " + getLocalServerId() + " 已被其他服务器占用");
        }
        // Runs every 60 seconds, first after 60, a third of the key's 180-second expiry; the
        // handle is kept so disable can cancel it.
        lockUpdateTask = CoreAPI.getInstance().getScheduledService().scheduleAtFixedRate(LockUpdateThread.INSTANCE, 60, 60, TimeUnit.SECONDS);
        getLogger().info("已占用服务器 ID " + getLocalServerId());

        // KEYS matches the pattern across the keyspace; with two other servers online the map ends
        // with three entries, this one included.
        for (String serverKey : redis.keys("HamsterBall:ServerInfo:*")) {
            BallServerInfo info = gson.fromJson(redis.get(serverKey), BallServerInfo.class);
            allServerInfo.put(info.getId(), info);
        }
        getLogger().info("已加载 " + allServerInfo.size() + " 个服务器信息");

        try (Connection connection = CoreAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // The uuid primary key gives one row per player, which lets REPLACE INTO overwrite
            // rows in uploadPlayerInfo.
            statement.execute("CREATE TABLE IF NOT EXISTS hamster_ball_player_info(" +
                    "uuid CHAR(36) PRIMARY KEY, name VARCHAR(64) NOT NULL, game_server VARCHAR(64) NOT NULL, " +
                    "proxy_server VARCHAR(64) NOT NULL, online BOOLEAN NOT NULL)");
            try (ResultSet set = statement.executeQuery("SELECT uuid, name, game_server, proxy_server, online FROM hamster_ball_player_info")) {
                while (set.next()) {
                    UUID uuid = UUID.fromString(set.getString(1));
                    allPlayerInfo.put(uuid, new BallPlayerInfo(uuid, set.getString(2), set.getString(3), set.getString(4), set.getBoolean(5)));
                }
            }
        }
        getLogger().info("已加载 " + allPlayerInfo.size() + " 个玩家信息");

        // Pub/sub opens last, so no message arrives before both maps are loaded.
        pubSubConnection = getRedisClient().connectPubSub();
        pubSubConnection.addListener(BallRedisListener.INSTANCE);
        subscribeRaw("HamsterBall");
    }

    /**
     * 关闭: 发出下线消息, 释放服务器 ID; 未能占用 ID 时什么也不做
     */
    public void disable() throws SQLException, InterruptedException {
        // Null when enable never claimed the ID, for example because it was taken; the ID of
        // another server is then left alone.
        if (lockUpdateTask == null) {
            return;
        }
        // Published before the connections close, since publishing needs the command connection.
        sendRawBallMessage("HamsterBall", BallActions.ServerOffline.name(), new ServerOfflineEvent(localServerInfo));
        // cancel(false) lets a refresh that is already running finish.
        lockUpdateTask.cancel(false);
        // Deleting the key frees the ID at once instead of after it expires.
        redisConnection.sync().del("HamsterBall:ServerInfo:" + getLocalServerId());
        pubSubConnection.close();
        redisConnection.close();
    }

    /**
     * 在 频道前缀 + channel 上发布消息, 内容为 content 的 JSON
     */
    public void sendRawBallMessage(@NotNull String channel, @NotNull String action, @Nullable Object content) {
        // A null type puts no server-type filter on the message.
        sendBallMessage(channel, null, action, content);
    }

    /**
     * 让某类服务器 (null 为所有) 上 ID 为 serverID (null 为所有) 的控制台执行命令
     */
    public void dispatchConsoleCommand(@Nullable BallServerType type, @Nullable String serverID, @NotNull String command) {
        sendBallMessage("HamsterBall", type, BallActions.DispatchConsoleCommand.name(), new DispatchConsoleCommandEvent(serverID, command));
    }

    /**
     * 让某类服务器 (null 为所有) 上的玩家 uuid (null 为所有玩家) 执行命令
     */
    public void dispatchPlayerCommand(@Nullable BallServerType type, @Nullable UUID uuid, @NotNull String command) {
        sendBallMessage("HamsterBall", type, BallActions.DispatchPlayerCommand.name(), new DispatchPlayerCommandEvent(uuid, command));
    }

    private void sendBallMessage(String channel, BallServerType type, String action, Object content) {
        BallMessage message = new BallMessage(getLocalServerId(), type, null, action, CoreAPI.getInstance().getGson().toJsonTree(content));
        // The configured prefix is prepended; with prefix "net1:", channel "HamsterBall" publishes
        // on "net1:HamsterBall".
        redisConnection.sync().publish(ballConfig.getChannelPrefix() + channel, CoreAPI.getInstance().getGson().toJson(message));
        // Posted locally after publishing, so local listeners see every outgoing message.
        eventBus.post(new MessageSentEvent(channel, message));
    }

    /**
     * 订阅 频道前缀 + channel
     */
    public void subscribeRaw(@NotNull String... channels) {
        // Each name gets the prefix, so "HamsterBall:PlayerInfo" becomes prefix plus
        // "HamsterBall:PlayerInfo".
        pubSubConnection.sync().subscribe(Arrays.stream(channels).map(o -> ballConfig.getChannelPrefix() + o).toArray(String[]::new));
    }

    /**
     * 按原样订阅频道模式
     */
    public void subscribePatterns(@NotNull String... patterns) {
        // No prefix is added here, unlike subscribeRaw; callers write any wildcard themselves.
        pubSubConnection.sync().psubscribe(patterns);
    }

    /**
     * 在后台依次写入玩家信息并在 HamsterBall:PlayerInfo 上发布
     */
    public synchronized void uploadPlayerInfo(@NotNull BallPlayerInfo info) {
        // synchronized so callers append to the chain one at a time; each task starts after the
        // previous one, so two updates for one player are written in order. Errors are caught
        // inside, so the chain never fails and later tasks still run.
        uploadTask = uploadTask.thenRunAsync(() -> {
            try (Connection connection = CoreAPI.getInstance().getConnection();
                 PreparedStatement statement = connection.prepareStatement("REPLACE INTO hamster_ball_player_info VALUES (?, ?, ?, ?, ?)")) {
                // REPLACE INTO has no column list, so the order must match the CREATE TABLE
                // columns.
                statement.setString(1, info.getUuid().toString());
                statement.setString(2, info.getName());
                statement.setString(3, info.getGameServer());
                statement.setString(4, info.getProxyServer());
                statement.setBoolean(5, info.isOnline());
                statement.executeUpdate();
                // Broadcast only after the row is written; a failed write skips the broadcast and
                // is only logged.
                sendRawBallMessage("HamsterBall:PlayerInfo", BallActions.BallPlayerInfoUpdate.name(), new BallPlayerInfoUpdateEvent(info));
            } catch (Exception e) {
                getLogger().log(Level.SEVERE, "上传玩家 " + info.getName() + " 的信息时出错", e);
            }
        }, CoreAPI.getInstance().getExecutorService());
    }

    /**
     * 按 UUID 查找玩家信息
     */
    @Nullable
    public BallPlayerInfo getPlayerInfo(@NotNull UUID uuid) {
        // Reads the in-memory map only, with no database query.
        return allPlayerInfo.get(uuid);
    }

    /**
     * 按名称查找玩家信息, 忽略大小写
     */
    @Nullable
    public BallPlayerInfo getPlayerInfo(@NotNull String name) {
        // A linear scan; if several names match ignoring case, the first in the map's iteration
        // order is returned.
        return allPlayerInfo.values().stream().filter(o -> o.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /**
     * 按 ID 查找在线服务器的信息
     */
    @Nullable
    public BallServerInfo getServerInfo(@NotNull String id) {
        return allServerInfo.get(id);
    }

    @NotNull
    public String getLocalServerId() {
        return localServerInfo.getId();
    }

    /**
     * id 是否为本服务器的 ID
     */
    public boolean isLocalServer(@NotNull String id) {
        // A null id gives false.
        return getLocalServerId().equals(id);
    }

    @NotNull
    public RedisClient getRedisClient() {
        return CoreAPI.getInstance().getRedisClient();
    }

    /**
     * 获取平台插件的日志记录器
     */
    @NotNull
    public abstract Logger getLogger();
}

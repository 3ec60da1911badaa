/*
 * Platform-neutral base class that owns the shared services handed to plugins: two fixed-size
 * thread pools, optional Redis access through both a Jedis pool and a Lettuce client, and an
 * optional Hikari database pool. The constructor builds all of them from one configuration
 * section, and the enable flags it reads decide which getters succeed. Getters for a disabled
 * service throw IllegalStateException instead of returning null. Subclasses supply the logger, the
 * Gson instances and the audience provider.
 */
package cn.quavevo.mc.plugin.core.common.api;

import cn.quavevo.mc.plugin.core.common.config.ConfigSection;
import cn.quavevo.mc.plugin.core.common.thread.NamedThreadFactory;
import cn.quavevo.mc.plugin.core.common.util.CoreUtils;
import cn.quavevo.mc.plugin.core.common.util.SimpleLogger;

import com.google.gson.Gson;
import com.zaxxer.hikari.HikariDataSource;

import io.lettuce.core.RedisClient;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.pubsub.StatefulRedisPubSubConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.sql.DataSource;

import net.kyori.adventure.platform.AudienceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import redis.clients.jedis.JedisPool;

public abstract class CoreAPI {

    /**
     * Read by getInstance(); nothing in this class assigns it, so it stays null until a subclass
     * does.
     */
    protected static CoreAPI instance;

    private final boolean enableRedis;
    private final boolean enableDatabase;

    @NotNull
    private final ExecutorService executorService;
    @NotNull
    private final ScheduledExecutorService scheduledService;
    @Nullable
    private JedisPool jedisPool;
    @Nullable
    private RedisClient redisClient;
    @Nullable
    private HikariDataSource hikariDataSource;

    /**
     * Missing keys fall back to defaults: 10 executor threads, 5 scheduler threads, and both Redis
     * and the database enabled.
     */
    public CoreAPI(@NotNull ConfigSection config) {
        SimpleLogger logger = getLogger();
        executorService = Executors.newFixedThreadPool(
                config.getInt("executor-thread-pool-size", 10),
                new NamedThreadFactory("HamsterCore - Executor")
        );
        scheduledService = Executors.newScheduledThreadPool(
                config.getInt("scheduler-thread-pool-size", 5),
                new NamedThreadFactory("HamsterCore - Scheduler")
        );
        logger.info("已创建线程池");

        enableRedis = config.getBoolean("enable-redis", true);
        if (enableRedis) {
            logger.info("正在创建 Redis 连接池");
            // Both clients are built from the same redis-url value, so blocking Jedis calls and
            // Lettuce connections reach the same server.
            jedisPool = new JedisPool(config.getString("redis-url"));
            redisClient = RedisClient.create(config.getString("redis-url"));
            logger.info("Redis 连接池创建完成");
        } else {
            logger.info("未启用 Redis 功能");
        }

        enableDatabase = config.getBoolean("enable-database", true);
        if (enableDatabase) {
            // With the database enabled, which is the default, a missing datasource section aborts
            // construction instead of running without a pool.
            ConfigSection datasourceConfig = config.getSection("datasource");
            if (datasourceConfig == null) {
                throw new IllegalArgumentException("配置文件中未找到 datasource 节点");
            }
            logger.info("正在创建数据库连接池");
            hikariDataSource = (HikariDataSource) CoreUtils.getDataSource(datasourceConfig);
            logger.info("数据库连接池创建完成");
        } else {
            logger.info("未启用数据库功能");
        }
    }

    @NotNull
    public DataSource getDataSource() {
        if (hikariDataSource != null) {
            return hikariDataSource;
        }
        throw new IllegalStateException("仓鼠核心未启用数据库功能");
    }

    @NotNull
    public Connection getConnection() throws SQLException {
        return getDataSource().getConnection();
    }

    @NotNull
    public JedisPool getJedisPool() {
        if (jedisPool != null) {
            return jedisPool;
        }
        throw new IllegalStateException("仓鼠核心未启用 Redis 功能");
    }

    /**
     * 获取 Redis 客户端
     *
     * @return Redis 客户端
     */
    @NotNull
    public RedisClient getRedisClient() {
        if (redisClient != null) {
            return redisClient;
        }
        throw new IllegalStateException("仓鼠核心未启用 Redis 功能");
    }

    /**
     * 获取 Redis 连接视图
     *
     * @return Redis 连接
     */
    @NotNull
    public StatefulRedisConnection<String, String> getRedisConnect() {
        // Lettuce's connect() opens a new connection on every call, so the caller owns what it
        // receives and must close it.
        return getRedisClient().connect();
    }

    /**
     * 获取 Redis 发布/订阅连接
     *
     * @return Redis 发布/订阅连接
     */
    @NotNull
    public StatefulRedisPubSubConnection<String, String> getRedisPubSub() {
        // Like getRedisConnect, this opens a separate pub/sub connection on each call, which the
        // caller must close.
        return getRedisClient().connectPubSub();
    }

    /**
     * 获取核心插件使用的简单日志记录器
     *
     * @return 简单日志记录器
     */
    @NotNull
    public abstract SimpleLogger getLogger();

    /**
     * 获取内置的 Gson.
     *
     * @return Gson
     */
    @NotNull
    public abstract Gson getGson();

    /**
     * 获取内置的带缩进的 Gson.
     *
     * @return Gson
     */
    @NotNull
    public abstract Gson getGsonHuman();

    @NotNull
    public abstract AudienceProvider getAudienceProvider();

    public boolean isEnableRedis() {
        return enableRedis;
    }

    public boolean isEnableDatabase() {
        return enableDatabase;
    }

    /**
     * 获取供插件使用的异步线程池.
     *
     * @return 线程池
     */
    @NotNull
    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * 获取供插件使用的计划任务线程池.
     *
     * @return 线程池
     */
    @NotNull
    public ScheduledExecutorService getScheduledService() {
        return scheduledService;
    }

    /**
     * Unlike getDataSource, this returns null instead of throwing when the database is disabled.
     */
    @Nullable
    public HikariDataSource getHikariDataSource() {
        return hikariDataSource;
    }

    public static CoreAPI getInstance() {
        return instance;
    }
}

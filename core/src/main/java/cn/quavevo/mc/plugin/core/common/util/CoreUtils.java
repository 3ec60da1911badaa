/*
 * Static helpers shared by the platform plugins: two Gson instances that know Adventure
 * components, a Hikari pool built from a config section, first-run copying of the bundled
 * config.yml, and shutdown of the connections and thread pools a CoreAPI holds.
 */
package cn.quavevo.mc.plugin.core.common.util;

import cn.quavevo.mc.plugin.core.common.api.CoreAPI;
import cn.quavevo.mc.plugin.core.common.config.ConfigSection;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.sql.DataSource;

import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

/**
 * 核心插件的工具方法.
 */
public final class CoreUtils {

    /**
     * 能序列化 Adventure Component 的 Gson.
     */
    public static final Gson GSON = gsonBuilder().create();
    /**
     * Has the same adapters as GSON, but its output is indented for files people read.
     */
    public static final Gson GSON_HUMAN = gsonBuilder().setPrettyPrinting().create();

    private CoreUtils() {
    }

    private static GsonBuilder gsonBuilder() {
        // The Adventure serializer's populator registers its Component type adapters on a fresh
        // builder, so each Gson gets its own builder.
        return GsonComponentSerializer.gson().populator().apply(new GsonBuilder());
    }

    /**
     * 按 driver, url, username, password 创建 Hikari 连接池.
     */
    public static DataSource getDataSource(ConfigSection config) {
        HikariConfig hikariConfig = new HikariConfig();
        // Keys missing from the section pass null into the Hikari config unchanged.
        hikariConfig.setDriverClassName(config.getString("driver"));
        hikariConfig.setJdbcUrl(config.getString("url"));
        hikariConfig.setUsername(config.getString("username"));
        hikariConfig.setPassword(config.getString("password"));
        return new HikariDataSource(hikariConfig);
    }

    /**
     * 创建存档文件夹, 缺少 config.yml 时复制默认配置.
     *
     * @return config.yml
     */
    public static File saveDefaultConfig(File dataFolder, SimpleLogger logger) throws IOException {
        // mkdirs returns true only when it created the folder, so the message is logged only on
        // the first start.
        if (dataFolder.mkdirs()) {
            logger.info("已生成插件存档文件夹");
        }
        File configFile = new File(dataFolder, "config.yml");
        // The exists check matters because Files.copy without options fails when the target
        // exists, and an edited config.yml is never replaced.
        if (!configFile.exists()) {
            try (InputStream stream = CoreUtils.class.getResourceAsStream("/config.yml")) {
                Files.copy(stream, configFile.toPath());
            }
        }
        return configFile;
    }

    /**
     * 关闭 Redis 与数据库连接池和线程池.
     */
    public static void close(CoreAPI api) {
        SimpleLogger logger = api.getLogger();
        if (api.isEnableRedis()) {
            api.getJedisPool().close();
            api.getRedisClient().close();
            logger.info("已关闭 Redis 连接池");
        }
        if (api.isEnableDatabase()) {
            api.getHikariDataSource().close();
            logger.info("已关闭数据库连接池");
        }
        // shutdownNow interrupts running tasks and drops queued ones, so tasks still waiting never
        // run.
        api.getExecutorService().shutdownNow();
        logger.info("已关闭 ExecutorService 线程池");
        api.getScheduledService().shutdownNow();
        logger.info("已关闭 ScheduledExecutorService 线程池");
    }
}

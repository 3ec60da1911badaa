/*
 * Bukkit entry point that ties a game server's lifecycle to the shared message system. onLoad
 * copies the bundled config if none exists and builds the game-server API singleton from it.
 * onEnable starts that API, registers listeners, subscribes to the player info channel and
 * announces the server online. onDisable stops the API. A failure while loading or enabling shuts
 * the whole server down rather than letting it run without the API.
 */
package cn.quavevo.mc.plugin.ball.bukkit;

import cn.quavevo.mc.plugin.ball.bukkit.api.BallBukkitAPI;
import cn.quavevo.mc.plugin.ball.bukkit.listener.BallBukkitListener;
import cn.quavevo.mc.plugin.ball.bukkit.listener.UpdatePlayerInfoListener;
import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.event.BallActions;
import cn.quavevo.mc.plugin.ball.common.event.server.ServerOnlineEvent;
import cn.quavevo.mc.plugin.core.common.config.YamlConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit 入口, 步骤同 BungeeCord 端.
 */
public class HamsterBallPlugin extends JavaPlugin {
    /**
     * BallBukkitAPI.getLogger reads this field, so it is assigned in onLoad before the API is
     * built and stays null until then.
     */
    private static HamsterBallPlugin instance;

    @Override
    public void onLoad() {
        long start = System.currentTimeMillis();
        Logger logger = getLogger();
        logger.info("仓鼠球正在初始化");

        // Assigned first, because the API's logger comes from this instance.
        instance = this;
        try {
            File configFile = new File(getDataFolder(), "config.yml");
            // The bundled default is copied only when no config file exists, so an edited file is
            // kept; mkdirs creates the data folder on the first run.
            if (!configFile.exists()) {
                getDataFolder().mkdirs();
                Files.copy(getResource("config.yml"), configFile.toPath());
            }
            BallBukkitAPI.init(YamlConfig.load(configFile));
            logger.info("已初始化 BallAPI");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "BallAPI 初始化失败", e);
            // The server is stopped instead of running with no API; the return skips the success
            // log.
            Bukkit.shutdown();
            return;
        }

        logger.info("仓鼠球初始化完成，总计耗时 " + (System.currentTimeMillis() - start) + " ms");
    }

    @Override
    public void onEnable() {
        long start = System.currentTimeMillis();
        Logger logger = getLogger();
        logger.info("仓鼠球正在启动");

        try {
            // enable claims this server's ID in Redis and loads shared state; it throws if another
            // server holds the ID, which stops the server.
            BallAPI.getInstance().enable();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "仓鼠球启动失败", e);
            logger.info("由于仓鼠球启动失败，服务器将立即关闭");
            Bukkit.shutdown();
            return;
        }

        // Registered only after enable succeeds, so no command handler exists without a working
        // API.
        BallAPI.getInstance().getEventBus().register(BallBukkitListener.INSTANCE);
        logger.info("已注册监听器 BallBukkitListener");

        // The same instance is registered on both buses: Bukkit delivers join events and the event
        // bus delivers login and logout messages.
        if (BallAPI.getInstance().getBallConfig().isGameServerUpdatePlayerInfo()) {
            Bukkit.getPluginManager().registerEvents(UpdatePlayerInfoListener.INSTANCE, this);
            BallAPI.getInstance().getEventBus().register(UpdatePlayerInfoListener.INSTANCE);
            logger.info("已注册监听器 UpdatePlayerInfoListener");
        }

        // This is the prefixed channel that uploadPlayerInfo publishes on.
        BallAPI.getInstance().subscribeRaw("HamsterBall:PlayerInfo");

        // Sent last, after every subscription, on the prefixed HamsterBall channel.
        BallAPI.getInstance().sendRawBallMessage(
                "HamsterBall", BallActions.ServerOnline.name(),
                new ServerOnlineEvent(BallAPI.getInstance().getLocalServerInfo())
        );

        logger.info("仓鼠球启动完成，总计耗时 " + (System.currentTimeMillis() - start) + " ms");
    }

    @Override
    public void onDisable() {
        long start = System.currentTimeMillis();
        Logger logger = getLogger();
        logger.info("仓鼠球正在关闭");

        try {
            // disable returns at once if the ID was never claimed; any exception is only logged,
            // so the shutdown log still runs.
            BallAPI.getInstance().disable();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "关闭仓鼠球时遇到了一个异常", e);
        }

        logger.info("仓鼠球已关闭，总计耗时 " + (System.currentTimeMillis() - start) + " ms");
    }

    public static HamsterBallPlugin getInstance() {
        return instance;
    }
}

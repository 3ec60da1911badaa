/*
 * Boots the proxy side of HamsterBall. onLoad copies the bundled config.yml into the data folder
 * on first run, loads it and creates the shared BallBungeeCordAPI. onEnable starts that API,
 * registers the command and listeners, subscribes to the player-info channel, resets stale online
 * records for this proxy and announces it online. onEnable reads the config field set in onLoad,
 * so it depends on onLoad having succeeded. If the API fails to load or enable, the whole proxy is
 * stopped instead of running without it.
 */
package cn.quavevo.mc.plugin.ball.bungee;

import cn.quavevo.mc.plugin.ball.bungee.api.BallBungeeCordAPI;
import cn.quavevo.mc.plugin.ball.bungee.command.BungeeBallCommand;
import cn.quavevo.mc.plugin.ball.bungee.listener.BallBungeeListener;
import cn.quavevo.mc.plugin.ball.bungee.listener.BallBungeeMainListener;
import cn.quavevo.mc.plugin.ball.bungee.listener.BungeeServerListener;
import cn.quavevo.mc.plugin.ball.bungee.listener.UpdatePlayerInfoListener;
import cn.quavevo.mc.plugin.ball.bungee.util.BallBungeeCordUtils;
import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;
import cn.quavevo.mc.plugin.ball.common.event.BallActions;
import cn.quavevo.mc.plugin.ball.common.event.server.ServerOnlineEvent;
import cn.quavevo.mc.plugin.core.common.config.YamlConfig;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.Getter;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public class HamsterBallPlugin extends Plugin {
    private static HamsterBallPlugin instance;

    @Getter private YamlConfig config;

    @Override
    public void onLoad() {
        long start = System.currentTimeMillis();
        Logger logger = this.getLogger();
        logger.info("仓鼠球正在初始化");

        // Assigned before the API is created because BallBungeeCordAPI.getLogger goes through
        // HamsterBallPlugin.getInstance(), which would still return null during init otherwise.
        instance = this;
        try {
            File dataFolder = getDataFolder();
            // mkdir returns true only when it creates the folder, so the message is logged on the
            // first run only; an existing folder yields false and nothing is logged.
            if (dataFolder.mkdir()) {
                logger.info("已生成插件存档文件夹");
            }
            File configFile = new File(dataFolder, "config.yml");
            // The bundled default is copied only when no config.yml exists, so a file edited by
            // hand is never overwritten on later loads.
            if (!configFile.exists()) {
                try (InputStream in = this.getResourceAsStream("config.yml")) {
                    Files.copy(in, configFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }

            this.config = YamlConfig.load(configFile);

            BallBungeeCordAPI.init(config);
            logger.info("已初始化 BallAPI");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "BallAPI 初始化失败", e);
            // After asking the proxy to stop, onLoad returns early and skips the timing log.
            ProxyServer.getInstance().stop("由于 HamsterBall 初始化失败, 服务器将立即关闭");
            return;
        }

        long time = System.currentTimeMillis() - start;
        logger.info("仓鼠球初始化完成，总计耗时 " + time + " ms");
    }

    @Override
    public void onEnable() {
        long start = System.currentTimeMillis();
        Logger logger = this.getLogger();
        logger.info("仓鼠球正在启动");

        try {
            BallBungeeCordAPI.getInstance().enable();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "仓鼠球启动失败", e);
            logger.info("由于仓鼠球启动失败，服务器将立即关闭");
            ProxyServer.getInstance().stop("仓鼠球启动失败");
            return;
        }

        ProxyServer.getInstance().getPluginManager().registerCommand(this, BungeeBallCommand.INSTANCE);
        logger.info("已注册命令 BungeeBallCommand");

        // BallBungeeListener goes on the Ball event bus, where its Guava @Subscribe methods are
        // called. The next two are Bungee Listener classes registered with the proxy's plugin
        // manager.
        BallAPI.getInstance().getEventBus().register(BallBungeeListener.INSTANCE);
        logger.info("已注册监听器 BallBungeeListener");
        ProxyServer.getInstance().getPluginManager().registerListener(this, BallBungeeMainListener.INSTANCE);
        logger.info("已注册监听器 BallBungeeMainListener");
        ProxyServer.getInstance().getPluginManager().registerListener(this, UpdatePlayerInfoListener.INSTANCE);
        logger.info("已注册监听器 UpdatePlayerInfoListener");

        // Mirroring game servers into the proxy's server map is opt-in and defaults to false when
        // the key is absent. BungeeServerListener.onEnable seeds the map from servers already
        // known, and live online and offline events take over from there.
        if (config.getBoolean("auto-register-game-server", false)) {
            BallAPI.getInstance().getEventBus().register(BungeeServerListener.INSTANCE);
            logger.info("已注册监听器 BungeeServerListener");
            BungeeServerListener.INSTANCE.onEnable();
        }

        // When game servers also publish player info, the pattern form with a leading * is
        // subscribed; otherwise only the exact raw channel is.
        if (BallAPI.getInstance().getBallConfig().isGameServerUpdatePlayerInfo()) {
            BallAPI.getInstance().subscribePatterns("*HamsterBall:PlayerInfo");
        } else {
            BallAPI.getInstance().subscribeRaw("HamsterBall:PlayerInfo");
        }

        // 清除卡在本服务器的玩家
        BallAPI.getInstance()
                .getAllPlayerInfo().values().stream()
                .filter(BallPlayerInfo::isOnline)
                .filter(o -> BallAPI.getInstance().isLocalServer(o.getProxyServer()))
                .forEach(playerInfo -> {
                    // Only records that are online and name this proxy as theirs reach here. Each
                    // is set offline and uploaded, so the shared store stops listing that player
                    // as connected through this proxy.
                    playerInfo.setOnline(false);
                    BallBungeeCordUtils.uploadPlayerInfo(playerInfo);
                });

        // Announced after the cleanup: its own ServerOnline handler marks these players offline,
        // and a cleanup that ran later would find none of them online to upload.
        BallAPI.getInstance().sendRawBallMessage(
                "HamsterBall", BallActions.ServerOnline.name(),
                new ServerOnlineEvent(
                        BallAPI.getInstance().getLocalServerInfo()
                )
        );


        long time = System.currentTimeMillis() - start;
        logger.info("仓鼠球启动完成，总计耗时 " + time + " ms");
    }

    @Override
    public void onDisable() {
        long start = System.currentTimeMillis();
        Logger logger = this.getLogger();
        logger.info("仓鼠球正在关闭");

        try {
            BallBungeeCordAPI.getInstance().disable();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "关闭仓鼠球时遇到了一个异常", e);
        }

        long time = System.currentTimeMillis() - start;
        logger.info("仓鼠球已关闭，总计耗时 " + time + " ms");
    }

    public static HamsterBallPlugin getInstance() {
        return instance;
    }
}

/*
 * Starts and stops the ball service on a Velocity proxy. On initialization it makes sure
 * config.yml exists, builds and enables the proxy API, and shuts the whole proxy down if any of
 * that throws. It then registers listeners on two event systems and subscribes to the player-info
 * channel. Next it marks players left online on this proxy as offline, and only then announces the
 * server as online. On shutdown it disables the API and logs any failure instead of rethrowing it.
 */
package cn.quavevo.mc.plugin.ball.velocity;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;
import cn.quavevo.mc.plugin.ball.common.event.BallActions;
import cn.quavevo.mc.plugin.ball.common.event.server.ServerOnlineEvent;
import cn.quavevo.mc.plugin.ball.velocity.api.BallVelocityAPI;
import cn.quavevo.mc.plugin.ball.velocity.listener.BallVelocityListener;
import cn.quavevo.mc.plugin.ball.velocity.listener.BallVelocityMainListener;
import cn.quavevo.mc.plugin.ball.velocity.listener.UpdatePlayerInfoListener;
import cn.quavevo.mc.plugin.ball.velocity.listener.VelocityServerListener;
import cn.quavevo.mc.plugin.ball.velocity.util.BallVelocityUtils;
import cn.quavevo.mc.plugin.core.common.config.YamlConfig;

import com.google.inject.Inject;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.Dependency;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.Getter;

/**
 * Velocity 入口, 步骤同 BungeeCord 端.
 */
@Plugin(id = "hamster-ball", name = "HamsterBall", version = "1.0.0",
        dependencies = {@Dependency(id = "hamster-core")})
public class HamsterBallPlugin {
    // Set in the constructor, so getInstance returns null until Velocity has built the plugin.
    // BallVelocityAPI reads the proxy and the logger through this field.
    private static HamsterBallPlugin instance;

    @Getter private final ProxyServer proxyServer;
    // A java.util.logging logger under a fixed name. BallVelocityAPI returns this same logger as
    // the API's logger.
    @Getter private final Logger logger = Logger.getLogger("HamsterBall");
    private final Path dataFolder;

    // Velocity injects both arguments. The data directory may not exist yet, which is why startup
    // creates it before copying the config.
    @Inject
    public HamsterBallPlugin(ProxyServer proxyServer, @DataDirectory Path dataFolder) {
        this.proxyServer = proxyServer;
        this.dataFolder = dataFolder;
        instance = this;
    }

    @Subscribe
    public void onProxyInitialization(ProxyInitializeEvent event) {
        long start = System.currentTimeMillis();
        logger.info("仓鼠球正在启动");

        YamlConfig config;
        try {
            Path configFile = dataFolder.resolve("config.yml");
            // The bundled default is copied only when no config file exists, so an edited file is
            // never overwritten.
            if (Files.notExists(configFile)) {
                Files.createDirectories(dataFolder);
                // If the bundled resource is missing, this copy throws, and the failure is handled
                // like any other startup failure.
                Files.copy(HamsterBallPlugin.class.getResourceAsStream("/config.yml"), configFile);
            }
            config = YamlConfig.load(configFile.toFile());
            // init does nothing if an API instance already exists, so the enable call below acts
            // on whichever instance was created first.
            BallVelocityAPI.init(config);
            // enable sets the proxy's bound address on the local server info before the shared
            // startup. Any exception from it aborts startup.
            BallAPI.getInstance().enable();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "仓鼠球启动失败", e);
            logger.info("由于仓鼠球启动失败，服务器将立即关闭");
            // The return skips listener registration, the stale-player cleanup and the online
            // announcement, since all of them need the API that failed.
            proxyServer.shutdown();
            return;
        }

        // Velocity platform events go through the proxy's event manager, while
        // BallVelocityListener is registered on the API's own event bus instead.
        proxyServer.getEventManager().register(this, BallVelocityMainListener.INSTANCE);
        logger.info("已注册监听器 BallVelocityMainListener");
        proxyServer.getEventManager().register(this, UpdatePlayerInfoListener.INSTANCE);
        logger.info("已注册监听器 UpdatePlayerInfoListener");
        BallAPI.getInstance().getEventBus().register(BallVelocityListener.INSTANCE);
        logger.info("已注册监听器 BallVelocityListener");

        // Read from the raw YAML rather than from BallConfig, and off by default. The listener is
        // registered before onEnable is called on it.
        if (config.getBoolean("auto-register-game-server", false)) {
            BallAPI.getInstance().getEventBus().register(VelocityServerListener.INSTANCE);
            logger.info("已注册监听器 VelocityServerListener");
            VelocityServerListener.INSTANCE.onEnable();
        }

        // When game servers also update player info, a pattern with a leading wildcard is
        // subscribed. Otherwise the single channel name is subscribed as given.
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
                    // Only records that are marked online and name this proxy as their proxy
                    // server reach this point. Each one is set offline and uploaded on its own,
                    // and its stored game server is left as it was.
                    playerInfo.setOnline(false);
                    BallVelocityUtils.uploadPlayerInfo(playerInfo);
                });

        // 清除之后再宣布上线, 否则本服自己的上线处理会先把这些玩家标为离线, 清除时便不再上传
        BallAPI.getInstance().sendRawBallMessage(
                "HamsterBall", BallActions.ServerOnline.name(),
                new ServerOnlineEvent(BallAPI.getInstance().getLocalServerInfo())
        );

        logger.info("仓鼠球启动完成，总计耗时 " + (System.currentTimeMillis() - start) + " ms");
    }

    /**
     * 默认顺序早于核心的 LAST, 关闭时 Redis 与数据库仍可用.
     */
    @Subscribe
    public void onProxyShutdown(ProxyShutdownEvent event) {
        // The clock starts before disable, so the logged duration also covers a disable that
        // throws.
        long start = System.currentTimeMillis();
        logger.info("仓鼠球正在关闭");

        try {
            // The exception is logged and swallowed, so the proxy's own shutdown carries on.
            BallAPI.getInstance().disable();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "关闭仓鼠球时遇到了一个异常", e);
        }

        logger.info("仓鼠球已关闭，总计耗时 " + (System.currentTimeMillis() - start) + " ms");
    }

    public static HamsterBallPlugin getInstance() {
        // Returns null until the constructor has run.
        return instance;
    }
}

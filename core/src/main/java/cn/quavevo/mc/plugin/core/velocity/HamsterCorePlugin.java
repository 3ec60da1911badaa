/*
 * Velocity entry point that starts the shared core services and tears them down when the proxy
 * stops. The injected constructor prepares the data folder, copies the bundled config.yml on first
 * run and passes it to CoreVelocityAPI.init. The initialize event then schedules an update check
 * on the core executor. The shutdown event closes the audience provider, Redis, the database and
 * the thread pools in turn. The static instance and the getters expose the logger, the proxy and
 * the data folder.
 */
package cn.quavevo.mc.plugin.core.velocity;

import cn.quavevo.mc.plugin.core.common.api.CoreAPI;
import cn.quavevo.mc.plugin.core.common.config.YamlConfig;
import cn.quavevo.mc.plugin.core.common.util.UpdateCheckUtils;
import cn.quavevo.mc.plugin.core.velocity.api.CoreVelocityAPI;
import cn.quavevo.mc.plugin.core.velocity.impl.AudienceProviderImpl;
import cn.quavevo.mc.plugin.core.velocity.util.VelocitySimpleLogger;

import com.google.inject.Inject;
import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;

@Plugin(
        id = "hamster-core",
        name = "HamsterCore",
        version = BuildConstants.VERSION,
        description = BuildConstants.DESCRIPTION,
        authors = {"ExampleAuthor"}
)
public class HamsterCorePlugin {

    // Set in the constructor, so it is available as soon as Velocity creates the plugin.
    private static HamsterCorePlugin instance;

    private final VelocitySimpleLogger simpleLogger;
    private final ProxyServer proxyServer;
    private final File dataFolder;

    @Inject
    public HamsterCorePlugin(Logger logger, ProxyServer proxyServer, @DataDirectory Path dataPath) {
        this.simpleLogger = new VelocitySimpleLogger(logger);
        this.proxyServer = proxyServer;
        this.dataFolder = dataPath.toFile();

        instance = this;

        long start = System.currentTimeMillis();
        try {
            // mkdir returns true only when the folder is newly created, so the message is logged
            // only on first run. A folder that already exists is left as it is.
            if (dataFolder.mkdir()) {
                simpleLogger.info("已生成插件存档文件夹");
            }
            File configFile = new File(dataFolder, "config.yml");
            if (!configFile.exists()) {
                // The absolute path resolves from the jar root. If no such resource is bundled,
                // nothing is copied and init still receives the path of a file that does not
                // exist.
                try (InputStream stream = HamsterCorePlugin.class.getResourceAsStream("/config.yml")) {
                    if (stream != null) {
                        Files.copy(stream, configFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            CoreVelocityAPI.init(configFile);
            simpleLogger.info("已初始化 CoreAPI");
        } catch (Exception e) {
            simpleLogger.error(e, "初始化 CoreAPI 出错");
        }
        long time = System.currentTimeMillis() - start;
        simpleLogger.info("仓鼠核心初始化完成，总计耗时 " + time + " ms");
    }

    // FIRST order runs this before other plugins' handlers for the same event.
    @Subscribe(order = PostOrder.FIRST)
    public void onProxyInitialization(ProxyInitializeEvent event) {
        long start = System.currentTimeMillis();
        simpleLogger.info("仓鼠核心正在启动");

        // 异步检查插件更新
        CoreAPI.getInstance().getExecutorService().submit(this::checkUpdate);

        long time = System.currentTimeMillis() - start;
        simpleLogger.info("仓鼠核心启动完成，总计耗时 " + time + " ms");
    }

    // LAST order lets other plugins' shutdown handlers still use Redis, the database and the pools
    // before they are closed here.
    @Subscribe(order = PostOrder.LAST)
    public void onProxyShutdown(ProxyShutdownEvent event) {
        long start = System.currentTimeMillis();
        AudienceProviderImpl.INSTANCE.close();
        simpleLogger.info("已关闭 AudienceProvider.");
        // Guarded by the flags because the getters throw IllegalStateException when a service is
        // disabled.
        if (CoreAPI.getInstance().isEnableRedis()) {
            CoreAPI.getInstance().getJedisPool().close();
            CoreAPI.getInstance().getRedisClient().close();
            simpleLogger.info("已关闭 Redis 连接池");
        }
        if (CoreAPI.getInstance().isEnableDatabase()) {
            ((HikariDataSource) CoreAPI.getInstance().getDataSource()).close();
            simpleLogger.info("已关闭数据库连接池");
        }
        // shutdownNow interrupts running tasks and drops queued ones instead of waiting for them
        // to finish.
        CoreAPI.getInstance().getExecutorService().shutdownNow();
        simpleLogger.info("已关闭 ExecutorService 线程池");
        CoreAPI.getInstance().getScheduledService().shutdownNow();
        simpleLogger.info("已关闭 ScheduledExecutorService 线程池");
        long time = System.currentTimeMillis() - start;
        simpleLogger.info("仓鼠核心已关闭，总计耗时 " + time + " ms");
    }

    // Runs on the core executor. Each loaded plugin, this one included, that has a name, an
    // instance and an update.yml at its jar root is checked under its declared name.
    private void checkUpdate() {
        for (PluginContainer plugin : proxyServer.getPluginManager().getPlugins()) {
            String pluginName = plugin.getDescription().getName().orElse(null);
            if (pluginName == null) {
                continue;
            }
            Object pluginObject = plugin.getInstance().orElse(null);
            if (pluginObject == null) {
                continue;
            }
            // Loading through the plugin object's class reads the resource with that plugin's own
            // class loader and not with this plugin's.
            try (InputStream stream = pluginObject.getClass().getResourceAsStream("/update.yml")) {
                if (stream == null) {
                    continue;
                }
                try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                    YamlConfig config = YamlConfig.load(reader);
                    // A failure for one plugin is swallowed by the catch below, so the loop
                    // continues with the rest.
                    UpdateCheckUtils.checkUpdate(pluginName, config);
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static HamsterCorePlugin getInstance() {
        return instance;
    }

    public VelocitySimpleLogger getSimpleLogger() {
        return simpleLogger;
    }

    public ProxyServer getProxyServer() {
        return proxyServer;
    }

    public File getDataFolder() {
        return dataFolder;
    }
}

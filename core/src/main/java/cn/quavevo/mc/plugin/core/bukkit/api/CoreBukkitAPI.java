/*
 * Bukkit core API. The logger comes from the plugin, both Gson instances are shared constants, and
 * the Adventure audience provider is created on first request and closed on demand. getInstance
 * casts the shared static instance, so it expects init on this class to have set it.
 */
package cn.quavevo.mc.plugin.core.bukkit.api;

import cn.quavevo.mc.plugin.core.bukkit.HamsterCorePlugin;
import cn.quavevo.mc.plugin.core.common.api.CoreAPI;
import cn.quavevo.mc.plugin.core.common.config.ConfigSection;
import cn.quavevo.mc.plugin.core.common.config.YamlConfig;
import cn.quavevo.mc.plugin.core.common.util.CoreUtils;
import cn.quavevo.mc.plugin.core.common.util.SimpleLogger;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import net.kyori.adventure.platform.bukkit.BukkitAudiences;

import org.jetbrains.annotations.NotNull;

/**
 * Bukkit 平台的 CoreAPI, BukkitAudiences 在首次使用时创建.
 */
public class CoreBukkitAPI extends CoreAPI {

    /**
     * Null until getAudienceProvider is first called. Both accessors guard it with this object's
     * lock.
     */
    private BukkitAudiences audienceProvider;

    private CoreBukkitAPI(ConfigSection config) {
        super(config);
    }

    /**
     * 读取配置文件并创建实例.
     */
    public static void init(File configFile) throws IOException {
        // Each call replaces the instance. The file is loaded before construction, so a load
        // failure leaves the previous instance in place.
        instance = new CoreBukkitAPI(YamlConfig.load(configFile));
    }

    public static CoreBukkitAPI getInstance() {
        return (CoreBukkitAPI) instance;
    }

    @Override
    public @NotNull SimpleLogger getLogger() {
        return HamsterCorePlugin.getInstance().getSimpleLogger();
    }

    @Override
    public @NotNull Gson getGson() {
        return CoreUtils.GSON;
    }

    @Override
    public @NotNull Gson getGsonHuman() {
        return CoreUtils.GSON_HUMAN;
    }

    @Override
    public synchronized @NotNull BukkitAudiences getAudienceProvider() {
        // The synchronized check stops two threads from each creating a provider.
        if (audienceProvider == null) {
            audienceProvider = BukkitAudiences.create(HamsterCorePlugin.getInstance());
        }
        return audienceProvider;
    }

    /**
     * 关闭已创建的 BukkitAudiences.
     */
    public synchronized void closeAudienceProvider() {
        if (audienceProvider != null) {
            audienceProvider.close();
        }
    }
}

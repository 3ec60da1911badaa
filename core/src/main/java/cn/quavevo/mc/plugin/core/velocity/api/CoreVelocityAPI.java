/*
 * Supplies the Velocity side of CoreAPI. init loads the YAML config and stores the object in the
 * shared static instance. The logger comes from the Velocity plugin and Gson comes from CoreUtils.
 * The audience provider is the fixed proxy-side enum, not a settable field.
 */
package cn.quavevo.mc.plugin.core.velocity.api;

import cn.quavevo.mc.plugin.core.common.api.CoreAPI;
import cn.quavevo.mc.plugin.core.common.config.ConfigSection;
import cn.quavevo.mc.plugin.core.common.config.YamlConfig;
import cn.quavevo.mc.plugin.core.common.util.CoreUtils;
import cn.quavevo.mc.plugin.core.common.util.SimpleLogger;
import cn.quavevo.mc.plugin.core.velocity.HamsterCorePlugin;
import cn.quavevo.mc.plugin.core.velocity.impl.AudienceProviderImpl;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import net.kyori.adventure.platform.AudienceProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Velocity 平台的 CoreAPI.
 */
public class CoreVelocityAPI extends CoreAPI {

    private CoreVelocityAPI(ConfigSection config) {
        super(config);
    }

    /**
     * 读取配置文件并创建实例.
     */
    public static void init(File configFile) throws IOException {
        // Each call replaces the shared instance, and earlier references keep the old
        // configuration.
        instance = new CoreVelocityAPI(YamlConfig.load(configFile));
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
    public @NotNull AudienceProvider getAudienceProvider() {
        return AudienceProviderImpl.INSTANCE;
    }
}

/*
 * Supplies the BungeeCord side of CoreAPI. init reads a YAML file into a ConfigSection and stores
 * the new object in the shared static instance, which getInstance casts back to this class.
 * Logging comes from the BungeeCord plugin's SimpleLogger, and both Gson getters hand out the
 * shared CoreUtils instances.
 */
package cn.quavevo.mc.plugin.core.bungee.api;

import cn.quavevo.mc.plugin.core.bungee.HamsterCorePlugin;
import cn.quavevo.mc.plugin.core.common.api.CoreAPI;
import cn.quavevo.mc.plugin.core.common.config.ConfigSection;
import cn.quavevo.mc.plugin.core.common.config.YamlConfig;
import cn.quavevo.mc.plugin.core.common.util.CoreUtils;
import cn.quavevo.mc.plugin.core.common.util.SimpleLogger;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import lombok.Getter;
import lombok.Setter;
import net.kyori.adventure.platform.bungeecord.BungeeAudiences;

import org.jetbrains.annotations.NotNull;

/**
 * BungeeCord 平台的 CoreAPI.
 */
public class CoreBungeeAPI extends CoreAPI {

    /**
     * Starts null and stays null until a caller sets it, because nothing in this class creates it.
     */
    @Getter
    @Setter
    private BungeeAudiences audienceProvider;

    private CoreBungeeAPI(ConfigSection config) {
        super(config);
    }

    /**
     * 读取配置文件并创建实例.
     */
    public static void init(File configFile) throws IOException {
        instance = new CoreBungeeAPI(YamlConfig.load(configFile));
    }

    public static CoreBungeeAPI getInstance() {
        // Returns null before init has run, and the cast throws if the instance was made by
        // another platform's class.
        return (CoreBungeeAPI) instance;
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
}

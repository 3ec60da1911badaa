/*
 * Bukkit plugin that builds the core API at load time from a config file, saved from the bundled
 * defaults when needed, and closes everything on disable. A failed load is logged but not
 * rethrown, so loading still finishes and the timing line is still printed.
 */
package cn.quavevo.mc.plugin.core.bukkit;

import cn.quavevo.mc.plugin.core.bukkit.api.CoreBukkitAPI;
import cn.quavevo.mc.plugin.core.common.util.CoreUtils;
import cn.quavevo.mc.plugin.core.common.util.JulSimpleLogger;
import cn.quavevo.mc.plugin.core.common.util.SimpleLogger;

import lombok.Getter;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit 入口: 加载时创建 CoreAPI, 停用时全部关闭.
 */
public class HamsterCorePlugin extends JavaPlugin {

    @Getter
    private static HamsterCorePlugin instance;

    @Getter
    private SimpleLogger simpleLogger;

    @Override
    public void onLoad() {
        // Set first because CoreBukkitAPI's logger is reached through this static instance and its
        // simpleLogger, both of which init may use.
        instance = this;
        simpleLogger = new JulSimpleLogger(getLogger());
        long start = System.currentTimeMillis();
        try {
            CoreBukkitAPI.init(CoreUtils.saveDefaultConfig(getDataFolder(), simpleLogger));
            simpleLogger.info("已初始化 CoreAPI");
        } catch (Exception e) {
            simpleLogger.error(e, "初始化 CoreAPI 出错");
        }
        simpleLogger.info("仓鼠核心初始化完成，总计耗时 " + (System.currentTimeMillis() - start) + " ms");
    }

    @Override
    public void onDisable() {
        long start = System.currentTimeMillis();
        // closeAudienceProvider does nothing if no audience provider was ever requested.
        CoreBukkitAPI.getInstance().closeAudienceProvider();
        simpleLogger.info("已关闭 AudienceProvider.");
        CoreUtils.close(CoreBukkitAPI.getInstance());
        simpleLogger.info("仓鼠核心已关闭，总计耗时 " + (System.currentTimeMillis() - start) + " ms");
    }
}

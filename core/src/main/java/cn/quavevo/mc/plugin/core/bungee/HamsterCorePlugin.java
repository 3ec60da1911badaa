/*
 * BungeeCord plugin that builds the core API during load, attaches a BungeeAudiences provider when
 * enabled, and on disable closes the provider and then the API. Load failures are logged and
 * swallowed, so the enable and disable steps still run afterwards.
 */
package cn.quavevo.mc.plugin.core.bungee;

import cn.quavevo.mc.plugin.core.bungee.api.CoreBungeeAPI;
import cn.quavevo.mc.plugin.core.common.util.CoreUtils;
import cn.quavevo.mc.plugin.core.common.util.JulSimpleLogger;
import cn.quavevo.mc.plugin.core.common.util.SimpleLogger;

import lombok.Getter;
import net.kyori.adventure.platform.bungeecord.BungeeAudiences;
import net.md_5.bungee.api.plugin.Plugin;

/**
 * BungeeCord 入口: 加载时创建 CoreAPI, 启用时创建 BungeeAudiences, 停用时全部关闭.
 */
public class HamsterCorePlugin extends Plugin {

    @Getter
    private static HamsterCorePlugin instance;

    @Getter
    private SimpleLogger simpleLogger;

    @Override
    public void onLoad() {
        // Assigned before anything else, so the instance and its logger are available to code that
        // runs during init.
        instance = this;
        simpleLogger = new JulSimpleLogger(getLogger());
        long start = System.currentTimeMillis();
        try {
            CoreBungeeAPI.init(CoreUtils.saveDefaultConfig(getDataFolder(), simpleLogger));
            simpleLogger.info("已初始化 CoreAPI");
        } catch (Exception e) {
            simpleLogger.error(e, "初始化 CoreAPI 出错");
        }
        simpleLogger.info("仓鼠核心初始化完成，总计耗时 " + (System.currentTimeMillis() - start) + " ms");
    }

    @Override
    public void onEnable() {
        long start = System.currentTimeMillis();
        simpleLogger.info("仓鼠核心正在启动");
        // The provider is created at enable time and stored on the API, so any use of it before
        // onEnable finds none set.
        CoreBungeeAPI.getInstance().setAudienceProvider(BungeeAudiences.create(this));
        simpleLogger.info("仓鼠核心启动完成，总计耗时 " + (System.currentTimeMillis() - start) + " ms");
    }

    @Override
    public void onDisable() {
        long start = System.currentTimeMillis();
        // This closes the provider that onEnable stored, before the API itself is closed.
        CoreBungeeAPI.getInstance().getAudienceProvider().close();
        simpleLogger.info("已关闭 AudienceProvider.");
        CoreUtils.close(CoreBungeeAPI.getInstance());
        simpleLogger.info("仓鼠核心已关闭，总计耗时 " + (System.currentTimeMillis() - start) + " ms");
    }
}

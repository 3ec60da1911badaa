/*
 * Starts and stops the currency plugin. onLoad stores the static instance, then reads the config
 * and message text and sets up the data manager. onEnable hooks into the Ball event bus and
 * channel, registers commands, may register a Vault economy provider, and schedules the
 * PlaceholderAPI check. onDisable removes the plugin's services. The static sync, async and error
 * helpers all use the instance set in onLoad, so calling them before onLoad runs would pass null.
 */
package cn.quavevo.mc.plugin.currency;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.currency.api.CurrencyAPI;
import cn.quavevo.mc.plugin.currency.command.ParentCurrencyCommand;
import cn.quavevo.mc.plugin.currency.core.CurrencyConfigManager;
import cn.quavevo.mc.plugin.currency.core.CurrencyDataManager;
import cn.quavevo.mc.plugin.currency.core.CurrencyMessage;
import cn.quavevo.mc.plugin.currency.data.CurrencyType;
import cn.quavevo.mc.plugin.currency.hook.PlaceholderHook;
import cn.quavevo.mc.plugin.currency.hook.VaultEconomyHook;
import cn.quavevo.mc.plugin.currency.listener.BallListener;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class CurrencyPlugin extends JavaPlugin {
    /**
     * Channel name passed to subscribeRaw in onEnable.
     */
    public static final String BALL_CHANNEL = "HamsterCurrency";
    private static CurrencyPlugin instance;

    /**
     * Queues the task on the server main thread through the Bukkit scheduler, to run on a later
     * tick.
     */
    public static void sync(@NotNull Runnable runnable) {
        Bukkit.getScheduler().runTask(instance, runnable);
    }

    /**
     * Runs the task on a Bukkit async worker thread instead of the main thread.
     */
    public static void async(@NotNull Runnable runnable) {
        Bukkit.getScheduler().runTaskAsynchronously(instance, runnable);
    }

    /**
     * Logs at SEVERE with an empty message, so the stack trace carries all the detail;
     * CompletableTask uses this to report exceptions thrown by callbacks.
     */
    public static void error(@NotNull Throwable e) {
        instance.getLogger().log(Level.SEVERE, "", e);
    }

    @Override
    public void onLoad() {
        // Set before any initialisation step, so that error() and the scheduler helpers can reach
        // the plugin if those steps call them.
        instance = this;

        Logger logger = getLogger();
        long start = System.currentTimeMillis();

        logger.info("仓鼠经济正在初始化");

        // 初始化 CurrencyConfigManager
        CurrencyConfigManager.init();
        logger.info("已读取配置文件");

        // 初始化 CurrencyMessage
        CurrencyMessage.init(this);
        logger.info("已初始化语言文本");

        // 初始化 CurrencyDataManager
        try {
            // A SQLException is only logged; onLoad carries on and Bukkit still goes on to call
            // onEnable.
            CurrencyDataManager.init();
            logger.info("已初始化 CurrencyDataManager");
        } catch (SQLException e) {
            error(e);
        }

        long time = System.currentTimeMillis() - start;
        logger.info("仓鼠经济初始化完成，总计耗时 " + time + " ms");
    }

    @Override
    public void onEnable() {
        Logger logger = getLogger();
        long start = System.currentTimeMillis();

        logger.info("仓鼠经济正在启动");

        // 注册 BallListener
        BallAPI.getInstance().getEventBus().register(BallListener.INSTANCE);
        BallAPI.getInstance().subscribeRaw(BALL_CHANNEL);
        logger.info("已注册 BallListener");

        // 注册命令
        ParentCurrencyCommand.INSTANCE.register();

        // 挂载 Vault
        if (CurrencyConfigManager.isEnableVault() && Bukkit.getPluginManager().isPluginEnabled("Vault")) {
            logger.info("检测到 Vault 已安装");
            CurrencyType type = CurrencyAPI.getVaultCurrencyType();
            if (type != null) {
                VaultEconomyHook economyHook = new VaultEconomyHook(type);
                // Registered at Normal priority, so Vault clients looking up Economy would prefer
                // a provider registered at a higher priority.
                Bukkit.getServicesManager().register(Economy.class, economyHook, this, ServicePriority.Normal);
                logger.info(String.format("已挂载货币类型 %s(%s) 至 Vault 系统", type.getId(), type.getName()));
            } else {
                logger.warning("已挂接 Vault 系统，但未找到 Vault 货币类型，请检查配置文件或创建货币类型: " + CurrencyConfigManager.getVaultCurrencyID());
            }
        } else {
            logger.info("不进行 Vault 经济系统注册");
        }

        // Deferred to a scheduled main-thread task, so the check runs after this onEnable returns,
        // by which time PlaceholderAPI may also have been enabled.
        sync(() -> {
            // 挂载 PlaceholderAPI
            if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                logger.info("检测到 PlaceholderAPI 已安装");
                // register() reports success as a boolean; when it returns false, nothing is
                // logged.
                if (PlaceholderHook.INSTANCE.register()) {
                    logger.info("已挂载 PlaceholderAPI 变量");
                }
            } else {
                logger.info("未检测到 PlaceholderAPI");
            }
        });

        // Measures only the synchronous steps; the deferred PlaceholderAPI step is not included.
        long time = System.currentTimeMillis() - start;
        logger.info("仓鼠经济启动完成，总计耗时 " + time + " ms");
    }

    @Override
    public void onDisable() {
        Logger logger = getLogger();
        long start = System.currentTimeMillis();

        logger.info("仓鼠经济正在关闭");

        // Removes every service this plugin registered, which includes the Vault Economy hook if
        // one was added.
        Bukkit.getServicesManager().unregister(this);
        logger.info("已注销所有插件服务");

        long time = System.currentTimeMillis() - start;
        logger.info("仓鼠经济已关闭，总计耗时 " + time + " ms");
    }

    /**
     * Returns null until onLoad has run.
     */
    public static CurrencyPlugin getInstance() {
        return instance;
    }
}

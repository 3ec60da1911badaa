/*
 * Static entry point for reading and changing balances. Each give, take, set or read runs on the
 * CoreAPI executor inside a CompletableTask, so a bad argument or a data error reaches the caller
 * through onFailed or get rather than being thrown from the call. A change checks its input, turns
 * the currency ID into a CurrencyType, fires the matching Bukkit event on the worker thread, and
 * then hands the event's uuid, type and amount to CurrencyDataManager. Currency type lookups are
 * synchronous and pass straight through to the data manager.
 */
package cn.quavevo.mc.plugin.currency.api;

import cn.quavevo.mc.plugin.currency.async.CompletableTask;
import cn.quavevo.mc.plugin.currency.core.CurrencyConfigManager;
import cn.quavevo.mc.plugin.currency.core.CurrencyDataManager;
import cn.quavevo.mc.plugin.currency.data.CurrencyType;
import cn.quavevo.mc.plugin.currency.event.CurrencyGiveEvent;
import cn.quavevo.mc.plugin.currency.event.CurrencySetEvent;
import cn.quavevo.mc.plugin.currency.event.CurrencyTakeEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CurrencyAPI {
    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private CurrencyAPI() {
    }

    /**
     * 给玩家一定金额的货币. 该方法为异步方法.
     *
     * @param uuid 玩家UUID
     * @param currencyID 货币ID
     * @param amount 金额
     * @return 完成任务控制器
     */
    @NotNull
    public static CompletableTask<Void> givePlayerCurrency(@NotNull UUID uuid, @NotNull String currencyID, double amount) {
        // The checks run inside the task, so an IllegalArgumentException becomes a failed task
        // instead of being thrown from this method.
        return CompletableTask.runAsync(() -> {
            // Only negative amounts are rejected: -5 fails the task, while 0 goes on to the event
            // and the data manager.
            if (amount < 0) {
                throw new IllegalArgumentException("amount must be greater than 0");
            }

            CurrencyType type = getCurrencyType(currencyID);
            if (type == null) {
                throw new IllegalArgumentException("can not find currency type with id: " + currencyID);
            }

            // 触发 CurrencyGiveEvent
            CurrencyGiveEvent event = new CurrencyGiveEvent(uuid, type, amount);
            // After dispatch, the values read back from the event, not the original arguments, are
            // what the data manager applies.
            Bukkit.getPluginManager().callEvent(event);

            CurrencyDataManager.givePlayerCurrency(event.getUuid(), event.getType(), event.getAmount());
        });
    }

    /**
     * 拿走玩家一定金额的货币. 该方法为异步方法.
     *
     * @param uuid 玩家UUID
     * @param currencyID 货币ID
     * @param amount 金额
     * @return 完成任务控制器
     */
    @NotNull
    public static CompletableTask<Void> takePlayerCurrency(@NotNull UUID uuid, @NotNull String currencyID, double amount) {
        return CompletableTask.runAsync(() -> {
            // Same sign rule as give: only a negative amount fails the task.
            if (amount < 0) {
                throw new IllegalArgumentException("amount must be greater than 0");
            }

            CurrencyType type = getCurrencyType(currencyID);
            if (type == null) {
                throw new IllegalArgumentException("can not find currency type with id: " + currencyID);
            }

            // 触发 CurrencyTakeEvent
            CurrencyTakeEvent event = new CurrencyTakeEvent(uuid, type, amount);
            Bukkit.getPluginManager().callEvent(event);

            CurrencyDataManager.takePlayerCurrency(event.getUuid(), event.getType(), event.getAmount());
        });
    }

    /**
     * 把玩家的货币设置为一定金额. 该方法为异步方法.
     *
     * @param uuid 玩家UUID
     * @param currencyID 货币ID
     * @param amount 金额
     * @return 完成任务控制器
     */
    @NotNull
    public static CompletableTask<Void> setPlayerCurrency(@NotNull UUID uuid, @NotNull String currencyID, double amount) {
        // Set does no sign check, so a negative amount reaches the event and the data manager
        // unchanged.
        return CompletableTask.runAsync(() -> {
            CurrencyType type = getCurrencyType(currencyID);
            if (type == null) {
                throw new IllegalArgumentException("can not find currency type with id: " + currencyID);
            }

            // 触发 CurrencySetEvent
            CurrencySetEvent event = new CurrencySetEvent(uuid, type, amount);
            Bukkit.getPluginManager().callEvent(event);

            CurrencyDataManager.setPlayerCurrency(event.getUuid(), event.getType(), event.getAmount());
        });
    }

    /**
     * 获取玩家的货币钱包. 该方法为异步方法.
     *
     * @param uuid 玩家UUID
     * @return 玩家货币钱包
     */
    @NotNull
    public static CompletableTask<Map<String, Double>> getPlayerCurrency(@NotNull UUID uuid) {
        // The result is whatever map CurrencyDataManager.getPlayerCurrency returns for this
        // player.
        return CompletableTask.supplyAsync(() -> CurrencyDataManager.getPlayerCurrency(uuid));
    }

    /**
     * 获取玩家的某种货币数量. 该方法为异步方法.
     *
     * @param uuid 玩家UUID
     * @param type 货币类型
     * @return 玩家的此货币数量
     */
    @NotNull
    public static CompletableTask<Double> getPlayerCurrency(@NotNull UUID uuid, @NotNull CurrencyType type) {
        // Takes a CurrencyType directly, so no ID lookup or null check happens here.
        return CompletableTask.supplyAsync(() -> CurrencyDataManager.getPlayerCurrency(uuid, type));
    }

    /**
     * Synchronous; returns null when no currency type has this id.
     */
    @Nullable
    public static CurrencyType getCurrencyType(@NotNull String id) {
        return CurrencyDataManager.getCurrencyType(id);
    }

    @Nullable
    public static CurrencyType getVaultCurrencyType() {
        // Resolves the ID from the config; returns null when that ID names a missing type, which
        // onEnable checks before hooking Vault.
        return getCurrencyType(CurrencyConfigManager.getVaultCurrencyID());
    }

    @NotNull
    public static List<CurrencyType> getAllCurrencyType() {
        // Copies into a new list, so a caller changing the list does not change the data manager's
        // collection.
        return new ArrayList<>(CurrencyDataManager.getCurrencyTypes());
    }
}

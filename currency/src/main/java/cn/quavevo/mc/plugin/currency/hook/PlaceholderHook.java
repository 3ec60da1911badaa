/*
 * Resolves PlaceholderAPI requests whose parameter is a currency ID into that player's balance.
 * The private constructor leaves INSTANCE as the only object.
 */
package cn.quavevo.mc.plugin.currency.hook;

import cn.quavevo.mc.plugin.currency.api.CurrencyAPI;
import cn.quavevo.mc.plugin.currency.data.CurrencyType;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PlaceholderAPI 变量: %hamstercurrency_货币ID% 为玩家此货币的余额.
 */
public class PlaceholderHook extends PlaceholderExpansion {
    public static final PlaceholderHook INSTANCE = new PlaceholderHook();

    private PlaceholderHook() {
    }

    @Override
    public @NotNull String getIdentifier() {
        // The identifier becomes the placeholder prefix, so %hamstercurrency_gold% arrives here
        // with params "gold".
        return "hamstercurrency";
    }

    @Override
    public @NotNull String getAuthor() {
        return "quavevo";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0.0";
    }

    @Override
    public @Nullable String onRequest(@Nullable OfflinePlayer player, @NotNull String params) {
        CurrencyType type = CurrencyAPI.getCurrencyType(params);
        // An unknown currency ID or a missing player yields null instead of a balance.
        if (player == null || type == null) {
            return null;
        }
        // getSilent waits for the balance lookup, and the double is printed as it is, so 12.5
        // becomes "12.5" with no fixed decimals.
        return String.valueOf(CurrencyAPI.getPlayerCurrency(player.getUniqueId(), type).getSilent());
    }
}

/*
 * Presents one CurrencyType to Vault as its economy. Balances and changes go through CurrencyAPI,
 * every player counts as having an account, and each change waits for its task before answering
 * with a freshly read balance.
 */
package cn.quavevo.mc.plugin.currency.hook;

import cn.quavevo.mc.plugin.currency.api.CurrencyAPI;
import cn.quavevo.mc.plugin.currency.async.CompletableTask;
import cn.quavevo.mc.plugin.currency.data.CurrencyType;

import lombok.AllArgsConstructor;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

/**
 * 以一种货币类型作为 Vault 经济系统, 账户总是存在.
 */
@AllArgsConstructor
public class VaultEconomyHook implements Economy {
    private final CurrencyType type;

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getName() {
        return "HamsterCurrency";
    }

    @Override
    public int fractionalDigits() {
        // Matches the two decimals used by format.
        return 2;
    }

    @Override
    public String format(double amount) {
        // Rounds to two places using the default locale, so 3.456 in a currency named Gold prints
        // as "3.46 Gold".
        return String.format("%.2f %s", amount, type.getName());
    }

    @Override
    public String currencyNamePlural() {
        return type.getName();
    }

    @Override
    public String currencyNameSingular() {
        return type.getName();
    }

    @Override
    public boolean hasAccount(OfflinePlayer player) {
        // A balance falls back to the type's default when no row is stored, so there is no account
        // to create, and createPlayerAccount reports false.
        return true;
    }

    @Override
    public boolean createPlayerAccount(OfflinePlayer player) {
        return false;
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return CurrencyAPI.getPlayerCurrency(player.getUniqueId(), type).getSilent();
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        // A balance of 5 against a request of 10 fails here, with nothing taken and the current
        // balance reported; a request equal to the balance passes.
        if (balance < amount) {
            return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "余额不足");
        }
        return answer(player, amount, CurrencyAPI.takePlayerCurrency(player.getUniqueId(), type.getId(), amount));
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        return answer(player, amount, CurrencyAPI.givePlayerCurrency(player.getUniqueId(), type.getId(), amount));
    }

    /**
     * 等待改动完成, 被拒绝 (如金额为负) 时答复失败.
     */
    private EconomyResponse answer(OfflinePlayer player, double amount, CompletableTask<Void> task) {
        try {
            task.getSilent();
            // The balance is read again after the change, so the response shows the new value.
            return new EconomyResponse(amount, getBalance(player), EconomyResponse.ResponseType.SUCCESS, null);
        } catch (RuntimeException e) {
            // The message comes from the exception's cause, not from the exception itself.
            return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE, e.getCause().getMessage());
        }
    }
}

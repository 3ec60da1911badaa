/*
 * Runs the give subcommand, which takes a player, a currency ID and an amount. It resolves the
 * player through BallAPI and the type through CurrencyDataManager, then parses the amount as a
 * double. Each failed step answers the sender and stops. The checked values go to
 * CurrencyAPI.givePlayerCurrency, and callbacks on its result send the success or admin-error
 * message.
 */
package cn.quavevo.mc.plugin.currency.command;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;
import cn.quavevo.mc.plugin.core.bukkit.command.ChildCommand;
import cn.quavevo.mc.plugin.currency.api.CurrencyAPI;
import cn.quavevo.mc.plugin.currency.core.CurrencyDataManager;
import cn.quavevo.mc.plugin.currency.core.CurrencyMessage;
import cn.quavevo.mc.plugin.currency.data.CurrencyType;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CurrencyGiveCommand extends ChildCommand {
    public static final CurrencyGiveCommand INSTANCE = new CurrencyGiveCommand();

    private CurrencyGiveCommand() {
    }

    @Override
    public @NotNull String getName() {
        return "give";
    }

    @Override
    public @NotNull String getUsage() {
        return "give <玩家> <货币ID> <数额>";
    }

    @Override
    public boolean hasPermission(@NotNull CommandSender sender) {
        return sender.hasPermission("hamster.currency.admin");
    }

    @Override
    public @NotNull String getDescription() {
        return "给予玩家货币";
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // All three arguments are needed; fewer print the combined parent and child usage.
        if (args.length < 3) {
            sender.sendMessage(ParentCurrencyCommand.INSTANCE.getUsage() + " " + getUsage());
            return true;
        }

        // The player is looked up by the typed name. A null result means BallAPI knows no such
        // player.
        BallPlayerInfo playerInfo = BallAPI.getInstance().getPlayerInfo(args[0]);
        if (playerInfo == null) {
            CurrencyMessage.PLAYER_NOT_FOUND.show(sender);
            return true;
        }

        // The type is checked before the amount is parsed, so a wrong ID is reported even when the
        // amount is also wrong.
        CurrencyType type = CurrencyDataManager.getCurrencyType(args[1]);
        if (type == null) {
            CurrencyMessage.CURRENCY_TYPE_NOT_EXIST.show(sender);
            return true;
        }

        double amount;
        try {
            // Any text Double.parseDouble accepts passes through as the amount; for example, 2.5
            // gives 2.5 and 1e3 gives 1000.0.
            amount = Double.parseDouble(args[2]);
        } catch (NumberFormatException e) {
            // Text that is no number prints the usage, as too few arguments do.
            sender.sendMessage(ParentCurrencyCommand.INSTANCE.getUsage() + " " + getUsage());
            return true;
        }

        // The UUID, not the typed name, is passed on. onCommand only registers the two callbacks.
        // On failure the sender sees the admin error message, and the throwable is not passed
        // anywhere else.
        CurrencyAPI.givePlayerCurrency(playerInfo.getUuid(), type.getId(), amount)
                .onSuccess(unused -> CurrencyMessage.CURRENCY_GIVE_SUCCESS.show(sender))
                .onFailed(throwable -> CurrencyMessage.ERROR_EXCEPTION_ADMIN.show(sender));
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        switch (args.length) {
            case 1:
                // Null for the player argument leaves completion to Bukkit's default, which offers
                // online player names.
                return null;
            case 2:
                // The second argument completes type IDs by case-sensitive prefix; for example,
                // typing go offers gold and gold_bar.
                return CurrencyDataManager.getCurrencyTypes().stream()
                        .map(CurrencyType::getId)
                        .filter(o -> o.startsWith(args[1]))
                        .collect(Collectors.toList());
            default:
                // The amount and any extra arguments get no suggestions.
                return Collections.emptyList();
        }
    }

}

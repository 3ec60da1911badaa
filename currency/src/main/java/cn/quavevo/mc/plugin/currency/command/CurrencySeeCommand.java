/*
 * Runs the see subcommand: it shows one player's balance for one named currency type, or for every
 * type CurrencyDataManager lists. It resolves the player through BallAPI and fixes the set of
 * types first. Then it asks CurrencyAPI.getPlayerCurrency for the player's balance map. A success
 * callback sends one result line per type, and a failure callback reports the error and logs it.
 */
package cn.quavevo.mc.plugin.currency.command;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;
import cn.quavevo.mc.plugin.core.bukkit.command.ChildCommand;
import cn.quavevo.mc.plugin.currency.CurrencyPlugin;
import cn.quavevo.mc.plugin.currency.api.CurrencyAPI;
import cn.quavevo.mc.plugin.currency.core.CurrencyDataManager;
import cn.quavevo.mc.plugin.currency.core.CurrencyMessage;
import cn.quavevo.mc.plugin.currency.data.CurrencyType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CurrencySeeCommand extends ChildCommand {
    public static final CurrencySeeCommand INSTANCE = new CurrencySeeCommand();

    private CurrencySeeCommand() {
    }

    @Override
    public @NotNull String getName() {
        return "see";
    }

    @Override
    public @NotNull String getUsage() {
        return "see <玩家> [货币ID]";
    }

    @Override
    public boolean hasPermission(@NotNull CommandSender sender) {
        return sender.hasPermission("hamster.currency.admin");
    }

    @Override
    public @NotNull String getDescription() {
        return "查看玩家的货币余额";
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length < 1) {
            // The player argument is required; the currency ID is optional.
            sender.sendMessage(ParentCurrencyCommand.INSTANCE.getUsage() + " " + getUsage());
            return true;
        }

        // An unknown player name ends the command with the player-not-found message.
        BallPlayerInfo playerInfo = BallAPI.getInstance().getPlayerInfo(args[0]);
        if (playerInfo == null) {
            CurrencyMessage.PLAYER_NOT_FOUND.show(sender);
            return true;
        }

        Collection<CurrencyType> types;
        // With a second argument only that type is shown, and an unknown ID stops here. Any
        // arguments after the second are ignored.
        if (args.length >= 2) {
            CurrencyType type = CurrencyDataManager.getCurrencyType(args[1]);
            if (type == null) {
                CurrencyMessage.CURRENCY_TYPE_NOT_EXIST.show(sender);
                return true;
            }
            types = Collections.singleton(type);
        } else {
            // With no ID given, every type is shown. If no types exist, the success callback sends
            // nothing at all.
            types = CurrencyDataManager.getCurrencyTypes();
        }

        CurrencyAPI.getPlayerCurrency(playerInfo.getUuid())
                .onFailed(throwable -> {
                    CurrencyMessage.ERROR_EXCEPTION_ADMIN.show(sender);
                    CurrencyPlugin.error(throwable);
                })
                .onSuccess(map -> {
                    // The types chosen above are captured by this callback and read only when it
                    // runs.
                    for (CurrencyType type : types) {
                        // A type missing from the balance map shows that type's default amount.
                        // For example, with the map {gold=5.0} and a silver type whose default is
                        // 0, the gold line shows 5.0 and the silver line shows silver's default.
                        // The placeholders are filled from the type and from the player's stored
                        // name, not from the typed argument.
                        CurrencyMessage.CURRENCY_SEE_RESULT.show(sender,
                                "%type_id%", type.getId(),
                                "%type_name%", type.getName(),
                                "%amount%", String.valueOf(map.getOrDefault(type.getId(), type.getDefaultAmount())),
                                "%player_name%", playerInfo.getName()
                        );
                    }
                });
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Returning null for the first argument lets Bukkit offer player names. Case 2 completes
        // type IDs by case-sensitive prefix.
        switch (args.length) {
            case 1:
                return null;
            case 2:
                return CurrencyDataManager.getCurrencyTypes().stream()
                        .map(CurrencyType::getId)
                        .filter(o -> o.startsWith(args[1]))
                        .collect(Collectors.toList());
            default:
                // The third and later arguments also return null, so they fall back to Bukkit's
                // default player-name completion.
                return null;
        }
    }

}

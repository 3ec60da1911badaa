/*
 * Runs the delete subcommand: it resolves one currency ID through CurrencyDataManager and refuses
 * unknown IDs. It then deletes the type by its ID inside a task given to CurrencyPlugin.async, and
 * that task reports success or the SQL failure to the sender. Tab completion offers the names of
 * existing types.
 */
package cn.quavevo.mc.plugin.currency.command;

import cn.quavevo.mc.plugin.core.bukkit.command.ChildCommand;
import cn.quavevo.mc.plugin.currency.CurrencyPlugin;
import cn.quavevo.mc.plugin.currency.core.CurrencyDataManager;
import cn.quavevo.mc.plugin.currency.core.CurrencyMessage;
import cn.quavevo.mc.plugin.currency.data.CurrencyType;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CurrencyDeleteCommand extends ChildCommand {
    public static final CurrencyDeleteCommand INSTANCE = new CurrencyDeleteCommand();

    private CurrencyDeleteCommand() {
    }

    @Override
    public @NotNull String getName() {
        return "delete";
    }

    @Override
    public @NotNull String getUsage() {
        return "delete <货币ID>";
    }

    @Override
    public boolean hasPermission(@NotNull CommandSender sender) {
        return sender.hasPermission("hamster.currency.admin");
    }

    @Override
    public @NotNull String getDescription() {
        return "删除货币类型";
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length < 1) {
            // Without an ID the sender gets the parent usage joined to this one.
            sender.sendMessage(ParentCurrencyCommand.INSTANCE.getUsage() + " " + getUsage());
            return true;
        }

        // An unknown ID ends here with the not-exist message, before any task is scheduled.
        CurrencyType type = CurrencyDataManager.getCurrencyType(args[0]);
        if (type == null) {
            CurrencyMessage.CURRENCY_TYPE_NOT_EXIST.show(sender);
            return true;
        }

        CurrencyPlugin.async(() -> {
            try {
                // Only the found type's ID is passed on, with the flag true. The reply messages
                // are sent from inside this task, not from onCommand.
                CurrencyDataManager.deleteCurrencyType(type.getId(), true);
                CurrencyMessage.CURRENCY_DELETE_SUCCESS.show(sender);
            } catch (SQLException e) {
                // On an SQLException the sender sees the delete error, and the exception goes to
                // CurrencyPlugin.error. Exceptions of other types pass through uncaught.
                CurrencyMessage.CURRENCY_DELETE_ERROR.show(sender);
                CurrencyPlugin.error(e);
            }
        });

        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Only the first argument completes. It offers type names, not IDs, that start with the
        // typed text; the match is case-sensitive, so typing Go offers Gold but not gold.
        if (args.length == 1) {
            return CurrencyDataManager.getCurrencyTypes().stream()
                    .map(CurrencyType::getName)
                    .filter(o -> o.startsWith(args[0]))
                    .collect(Collectors.toList());
        } else {
            // Any later argument gets an empty list, so nothing is suggested.
            return Collections.emptyList();
        }
    }

}

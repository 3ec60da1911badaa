/*
 * Runs the create subcommand: it takes one currency ID and stops if a type with that ID already
 * exists or if the ID fails the pattern check. Otherwise it builds a new CurrencyType and passes
 * it to CurrencyDataManager.updateCurrencyType inside a task given to CurrencyPlugin.async. That
 * task also tells the sender whether the SQL write worked.
 */
package cn.quavevo.mc.plugin.currency.command;

import cn.quavevo.mc.plugin.core.bukkit.command.ChildCommand;
import cn.quavevo.mc.plugin.currency.CurrencyPlugin;
import cn.quavevo.mc.plugin.currency.api.CurrencyAPI;
import cn.quavevo.mc.plugin.currency.core.CurrencyDataManager;
import cn.quavevo.mc.plugin.currency.core.CurrencyMessage;
import cn.quavevo.mc.plugin.currency.data.CurrencyType;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CurrencyCreateCommand extends ChildCommand {
    /**
     * Single shared instance. The private constructor below stops others from being made, and
     * ParentCurrencyCommand registers this one.
     */
    public static final CurrencyCreateCommand INSTANCE = new CurrencyCreateCommand();

    private CurrencyCreateCommand() {
    }

    @Override
    public @NotNull String getName() {
        return "create";
    }

    @Override
    public @NotNull String getUsage() {
        return "create <货币ID>";
    }

    @Override
    public boolean hasPermission(@NotNull CommandSender sender) {
        return sender.hasPermission("hamster.currency.admin");
    }

    @Override
    public @NotNull String getDescription() {
        return "创建货币类型";
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length < 1) {
            // Too few arguments print the parent's usage followed by this one's, which together
            // give the full command line.
            sender.sendMessage(ParentCurrencyCommand.INSTANCE.getUsage() + " " + getUsage());
            return true;
        }

        // The raw argument is looked up before the pattern check. A match ends here with the
        // already-existed message, and nothing is written.
        if (CurrencyAPI.getCurrencyType(args[0]) != null) {
            CurrencyMessage.CURRENCY_TYPE_EXISTED.show(sender);
            return true;
        }

        String id = args[0];
        // The whole ID must be 1 to 36 characters from ASCII letters, digits, hyphen or
        // underscore. For example, gold_coin-2 passes, while an ID with a space, a dot or 37
        // characters is rejected.
        if (!id.matches("[a-zA-Z0-9-_]{1,36}")) {
            CurrencyMessage.CURRENCY_TYPE_ID_ERROR.show(sender);
            return true;
        }

        // On this path onCommand sends nothing itself; the write and both reply messages happen
        // inside the task.
        CurrencyPlugin.async(() -> {
            try {
                CurrencyType type = new CurrencyType(id);
                CurrencyDataManager.updateCurrencyType(type, true);
                CurrencyMessage.CURRENCY_CREATE_SUCCESS.show(sender);
            } catch (SQLException e) {
                CurrencyMessage.CURRENCY_CREATE_ERROR.show(sender);
                CurrencyPlugin.error(e);
            }
        });

        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // No completion is offered, because the argument names a type that does not exist yet.
        return Collections.emptyList();
    }

}

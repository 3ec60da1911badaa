/*
 * Defines the root command hamster-currency, which ties the plugin's admin subcommands to
 * CurrencyPlugin and requires the admin permission. Its constructor registers six singleton
 * children through addChildCommand. The children call back into this instance's getUsage when they
 * print usage.
 */
package cn.quavevo.mc.plugin.currency.command;

import cn.quavevo.mc.plugin.core.bukkit.command.ParentCommand;
import cn.quavevo.mc.plugin.currency.CurrencyPlugin;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class ParentCurrencyCommand extends ParentCommand {
    /**
     * Building this instance initializes each child class, so the child constructors must not read
     * ParentCurrencyCommand.INSTANCE, which is still null at that point.
     */
    public static final ParentCurrencyCommand INSTANCE = new ParentCurrencyCommand();

    private ParentCurrencyCommand() {
        this.addChildCommand(CurrencyCreateCommand.INSTANCE);
        this.addChildCommand(CurrencyDeleteCommand.INSTANCE);
        this.addChildCommand(CurrencyGiveCommand.INSTANCE);
        this.addChildCommand(CurrencyTakeCommand.INSTANCE);
        this.addChildCommand(CurrencySetCommand.INSTANCE);
        this.addChildCommand(CurrencySeeCommand.INSTANCE);
    }

    @Override
    public @NotNull String getName() {
        return "hamster-currency";
    }

    @Override
    public @NotNull JavaPlugin getPlugin() {
        return CurrencyPlugin.getInstance();
    }

    @Override
    public boolean hasPermission(@NotNull CommandSender sender) {
        // This uses the same permission node each child checks for itself.
        return sender.hasPermission("hamster.currency.admin");
    }

}

/*
 * Base for one subcommand. Bukkit runs and tab-completes it as a TabExecutor, while ParentCommand
 * uses its name for routing and its permission check for filtering.
 */
package cn.quavevo.mc.plugin.core.bukkit.command;

import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.jetbrains.annotations.NotNull;

/**
 * 子命令.
 */
public abstract class ChildCommand implements TabExecutor {

    public abstract @NotNull String getName();

    public abstract @NotNull String getUsage();

    public abstract @NotNull String getDescription();

    public abstract boolean hasPermission(@NotNull CommandSender sender);
}

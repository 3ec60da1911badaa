/*
 * Contract for one subcommand: name, usage and description text, a permission check, execution
 * that returns a boolean, and tab completion that may return null.
 */
package cn.quavevo.mc.plugin.ball.common.command.adapt;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 子命令
 */
public abstract class ChildCommand {
    @NotNull
    public abstract String getName();

    @NotNull
    public abstract String getUsage();

    @NotNull
    public abstract String getDescription();

    public abstract boolean hasPermission(@NotNull AdaptCommandSender sender);

    public abstract boolean onCommand(@NotNull AdaptCommandSender sender, @NotNull String[] args);

    @Nullable
    public abstract List<String> onTabComplete(@NotNull AdaptCommandSender sender, @NotNull String[] args);
}

/*
 * Routes a Bukkit command to a child named by the first argument and passes on the rest. A known
 * child the sender may not use gets the same help listing as an unknown name. Subclasses supply
 * the plugin, the name and the permission check, and register wires the instance to Bukkit.
 */
package cn.quavevo.mc.plugin.core.bukkit.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 父命令: 按第一个参数把其余参数交给子命令.
 */
public abstract class ParentCommand extends ChildCommand {

    private final Map<String, ChildCommand> children = new LinkedHashMap<>();

    public void addChildCommand(@NotNull ChildCommand command) {
        // Names are matched exactly. A second child with the same name replaces the first but
        // keeps its position.
        children.put(command.getName(), command);
    }

    public abstract @NotNull JavaPlugin getPlugin();

    @Override
    public @NotNull String getUsage() {
        return "/" + getName();
    }

    @Override
    public @NotNull String getDescription() {
        return "";
    }

    /**
     * 注册为 plugin.yml 中同名命令的执行器与补全器.
     */
    public void register() {
        // The command must be declared in plugin.yml, since getCommand returns null otherwise and
        // the next line would fail.
        PluginCommand command = getPlugin().getCommand(getName());
        command.setExecutor(this);
        command.setTabCompleter(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The lookup is case-sensitive, and no arguments means no child.
        ChildCommand child = args.length == 0 ? null : children.get(args[0]);
        if (child != null && child.hasPermission(sender)) {
            // For /parent give steve 5 routed to a child named give, the child receives {steve, 5}
            // with the same label.
            return child.onCommand(sender, command, label, Arrays.copyOfRange(args, 1, args.length));
        }
        for (ChildCommand c : children.values()) {
            if (c.hasPermission(sender)) {
                sender.sendMessage("§a" + getUsage() + " " + c.getUsage() + " §7- " + c.getDescription());
            }
        }
        // Returning true keeps Bukkit from also printing the usage text from plugin.yml.
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Zero arguments count as an empty prefix, so every permitted child is offered.
        if (args.length <= 1) {
            String prefix = args.length == 0 ? "" : args[0];
            // Matching uses the prefix as typed, so it is case-sensitive. toList returns an
            // unmodifiable list.
            return children.values().stream()
                    .filter(c -> c.getName().startsWith(prefix) && c.hasPermission(sender))
                    .map(ChildCommand::getName)
                    .toList();
        }
        // args has at least two entries here, so reading args[0] is always in range.
        ChildCommand child = children.get(args[0]);
        if (child == null || !child.hasPermission(sender)) {
            return Collections.emptyList();
        }
        // The child completes its own arguments. For example, {give, st} is passed on as {st}.
        return child.onTabComplete(sender, command, label, Arrays.copyOfRange(args, 1, args.length));
    }
}

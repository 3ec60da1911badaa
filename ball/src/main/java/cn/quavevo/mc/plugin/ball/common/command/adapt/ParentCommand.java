/*
 * Routes a command to a child picked by its first argument, and passes that child only the
 * remaining arguments. Children are kept in insertion order, so help lines and completions list
 * them in the order they were added. The parent's own permission is derived from its children, so
 * the same check decides what is listed, completed and run.
 */
package cn.quavevo.mc.plugin.ball.common.command.adapt;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 父命令, 按第一个参数把命令交给子命令
 */
public abstract class ParentCommand extends ChildCommand {
    private final Map<String, ChildCommand> childCommands = new LinkedHashMap<>();

    public void addChildCommand(@NotNull ChildCommand command) {
        // Children are keyed by their exact name. Adding a second child with the same name
        // replaces the first but keeps the original position in the map.
        childCommands.put(command.getName(), command);
    }

    @NotNull
    @Override
    public String getUsage() {
        return "/" + getName();
    }

    @NotNull
    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public boolean hasPermission(@NotNull AdaptCommandSender sender) {
        // anyMatch over an empty map is false, so a parent with no children denies everyone.
        return childCommands.values().stream().anyMatch(o -> o.hasPermission(sender));
    }

    @Override
    public boolean onCommand(@NotNull AdaptCommandSender sender, @NotNull String[] args) {
        // Both a missing argument and an unknown name fall through to the help listing. The lookup
        // is case-sensitive.
        ChildCommand child = args.length < 1 ? null : childCommands.get(args[0]);
        if (child == null) {
            // 列出发送者可用的子命令
            for (ChildCommand command : childCommands.values()) {
                if (command.hasPermission(sender)) {
                    // Each permitted child gives one line. For a parent named ball and a child
                    // whose usage is reload, the line starts with /ball reload, followed by the
                    // child's description.
                    sender.sendMessage("§a" + getUsage() + " " + command.getUsage() + " §7- " + command.getDescription());
                }
            }
            return true;
        }
        if (!child.hasPermission(sender)) {
            // A known child the sender may not use gets an explicit refusal rather than the help
            // list, and the command still counts as handled.
            sender.sendMessage("§c你没有执行该命令的权限");
            return true;
        }
        // For args {reload, now} the child receives {now}. For {reload} it receives an empty
        // array.
        return child.onCommand(sender, Arrays.copyOfRange(args, 1, args.length));
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull AdaptCommandSender sender, @NotNull String[] args) {
        if (args.length == 1) {
            // The typed text is lower-cased before matching, so typing RE offers a child named
            // reload.
            return childCommands.values().stream()
                    .filter(o -> o.hasPermission(sender))
                    .map(ChildCommand::getName)
                    .filter(o -> o.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        // With two or more arguments, the first must name a permitted child exactly, or nothing is
        // offered.
        ChildCommand child = args.length < 1 ? null : childCommands.get(args[0]);
        if (child == null || !child.hasPermission(sender)) {
            return Collections.emptyList();
        }
        return child.onTabComplete(sender, Arrays.copyOfRange(args, 1, args.length));
    }
}

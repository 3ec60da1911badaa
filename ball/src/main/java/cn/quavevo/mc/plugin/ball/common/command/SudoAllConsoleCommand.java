/*
 * Parses a server type and a command line, then asks the API to run that command on consoles of
 * that type with a null server id, and confirms to the sender. Tab completion offers server type
 * names.
 */
package cn.quavevo.mc.plugin.ball.common.command;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.command.adapt.AdaptCommandSender;
import cn.quavevo.mc.plugin.ball.common.command.adapt.ChildCommand;
import cn.quavevo.mc.plugin.ball.common.entity.BallServerType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 强制所有控制台执行指令
 */
public class SudoAllConsoleCommand extends ChildCommand {
    public static final SudoAllConsoleCommand INSTANCE = new SudoAllConsoleCommand();

    private SudoAllConsoleCommand() {
    }

    @NotNull
    @Override
    public String getName() {
        return "sudo-all-console";
    }

    @NotNull
    @Override
    public String getUsage() {
        return "sudo-all-console <服务器类型> <命令内容>";
    }

    @NotNull
    @Override
    public String getDescription() {
        return "强制所有控制台执行指令";
    }

    @Override
    public boolean hasPermission(@NotNull AdaptCommandSender sender) {
        return sender.hasPermission("hamster.ball.admin");
    }

    @Override
    public boolean onCommand(@NotNull AdaptCommandSender sender, @NotNull String[] args) {
        // Needs the type and at least one word of command. With fewer arguments it only prints
        // usage.
        if (args.length < 2) {
            sender.sendMessage(BallCommand.INSTANCE.getUsage() + " " + this.getUsage());
            return true;
        }
        BallServerType serverType;
        try {
            // The type is upper-cased before lookup, so a constant name in any letter case is
            // accepted. An unknown name is reported to the sender instead of being thrown.
            serverType = BallServerType.valueOf(args[0].toUpperCase());
        } catch (IllegalArgumentException e) {
            sender.sendMessage("§c未知的服务器类型: " + args[0]);
            return true;
        }

        // Arguments from the second onward are rejoined with single spaces, e.g. [type, say,
        // hello, world] becomes "say hello world".
        StringBuilder builder = new StringBuilder(args[1]);
        for (int i = 2; i < args.length; i++) {
            builder.append(" ").append(args[i]);
        }
        String command = builder.toString();
        BallAPI.getInstance().dispatchConsoleCommand(serverType, null, command);
        // The leading slash is added only to the echoed text, not to the dispatched command.
        sender.sendMessage("§a已强制所有服务器控制台执行命令: §e/" + command);
        return true;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull AdaptCommandSender sender, @NotNull String[] args) {
        switch (args.length) {
            case 1:
                // Offers enum constant names whose lower-case form starts with the typed prefix,
                // capped at ten results.
                return Arrays.stream(BallServerType.values()).map(Enum::name).filter(o -> o.toLowerCase().startsWith(args[0].toLowerCase())).limit(10).collect(Collectors.toList());
            default:
                return Collections.emptyList();
        }
    }
}

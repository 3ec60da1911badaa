/*
 * Resolves one server by its id and asks the API to run a command line on that server's console,
 * passing a null type, then confirms using the server's display name. Tab completion offers known
 * server ids.
 */
package cn.quavevo.mc.plugin.ball.common.command;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.command.adapt.AdaptCommandSender;
import cn.quavevo.mc.plugin.ball.common.command.adapt.ChildCommand;
import cn.quavevo.mc.plugin.ball.common.entity.BallServerInfo;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 强制控制台执行指令
 */
public class SudoConsoleCommand extends ChildCommand {
    public static final SudoConsoleCommand INSTANCE = new SudoConsoleCommand();

    private SudoConsoleCommand() {
    }

    @NotNull
    @Override
    public String getName() {
        return "sudo-console";
    }

    @NotNull
    @Override
    public String getUsage() {
        return "sudo-console <服务器ID> <命令内容>";
    }

    @NotNull
    @Override
    public String getDescription() {
        return "强制控制台执行指令";
    }

    @Override
    public boolean hasPermission(@NotNull AdaptCommandSender sender) {
        return sender.hasPermission("hamster.ball.admin");
    }

    @Override
    public boolean onCommand(@NotNull AdaptCommandSender sender, @NotNull String[] args) {
        // At least an id and one command word are required.
        if (args.length < 2) {
            sender.sendMessage(BallCommand.INSTANCE.getUsage() + " " + this.getUsage());
            return true;
        }

        // A null result is reported as the server being offline, and nothing is dispatched.
        BallServerInfo info = BallAPI.getInstance().getServerInfo(args[0]);
        if (info == null) {
            sender.sendMessage("§c服务器 " + args[0] + " 不在线");
            return true;
        }

        // Everything after the id is rejoined with single spaces, e.g. [id, time, set, day]
        // becomes "time set day".
        StringBuilder builder = new StringBuilder(args[1]);
        for (int i = 2; i < args.length; i++) {
            builder.append(" ").append(args[i]);
        }
        String command = builder.toString();
        // The id is taken from the looked-up record rather than the raw argument, so dispatch uses
        // the API's own value.
        BallAPI.getInstance().dispatchConsoleCommand(null, info.getId(), command);
        sender.sendMessage("§a已强制服务器 " + info.getName() + " 控制台执行命令: §e/" + command);
        return true;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull AdaptCommandSender sender, @NotNull String[] args) {
        switch (args.length) {
            case 1:
                // Completes ids, not names, matching the typed prefix case-insensitively and
                // returning at most ten.
                return BallAPI.getInstance().getAllServerInfo().values().stream().map(BallServerInfo::getId).filter(o -> o.toLowerCase().startsWith(args[0].toLowerCase())).limit(10).collect(Collectors.toList());
            default:
                return Collections.emptyList();
        }
    }
}

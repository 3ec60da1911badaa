/*
 * Makes one online player run a command line. The first argument picks a server type, the second
 * picks a player by UUID or name, and the rest form the command. The player must be found and
 * online before the API receives the type, the player's UUID and the command. Tab completion
 * offers types, then player names.
 */
package cn.quavevo.mc.plugin.ball.common.command;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.command.adapt.AdaptCommandSender;
import cn.quavevo.mc.plugin.ball.common.command.adapt.ChildCommand;
import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;
import cn.quavevo.mc.plugin.ball.common.entity.BallServerType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 强制玩家执行指令
 */
public class SudoPlayerCommand extends ChildCommand {
    public static final SudoPlayerCommand INSTANCE = new SudoPlayerCommand();

    private SudoPlayerCommand() {
    }

    @NotNull
    @Override
    public String getName() {
        return "sudo-player";
    }

    @NotNull
    @Override
    public String getUsage() {
        return "sudo-player <服务器类型> <玩家名|UUID> <命令内容>";
    }

    @NotNull
    @Override
    public String getDescription() {
        return "强制玩家执行指令";
    }

    @Override
    public boolean hasPermission(@NotNull AdaptCommandSender sender) {
        return sender.hasPermission("hamster.ball.admin");
    }

    @Override
    public boolean onCommand(@NotNull AdaptCommandSender sender, @NotNull String[] args) {
        // Three arguments are the minimum: type, player and at least one command word.
        if (args.length < 3) {
            sender.sendMessage(BallCommand.INSTANCE.getUsage() + " " + this.getUsage());
            return true;
        }
        BallServerType serverType;
        try {
            // Case is normalised by upper-casing, and an unknown type stops the command before any
            // player lookup.
            serverType = BallServerType.valueOf(args[0].toUpperCase());
        } catch (IllegalArgumentException e) {
            sender.sendMessage("§c未知的服务器类型: " + args[0]);
            return true;
        }

        BallPlayerInfo info;
        // Any exception, whether from parsing a non-UUID name or from the UUID lookup, falls back
        // to a lookup by the same text as a name.
        try {
            UUID uuid = UUID.fromString(args[1]);
            info = BallAPI.getInstance().getPlayerInfo(uuid);
        } catch (Exception e) {
            info = BallAPI.getInstance().getPlayerInfo(args[1]);
        }
        if (info == null) {
            sender.sendMessage("§c未找到玩家 " + args[1]);
            return true;
        }
        // A player who is found but offline is rejected, so dispatch only happens for players
        // marked online.
        if (!info.isOnline()) {
            sender.sendMessage("§c玩家 " + args[1] + " 不在线");
            return true;
        }
        // Command words start at the third argument, e.g. [type, Steve, say, hi] becomes "say hi".
        StringBuilder builder = new StringBuilder(args[2]);
        for (int i = 3; i < args.length; i++) {
            builder.append(" ").append(args[i]);
        }
        String command = builder.toString();
        // The UUID comes from the looked-up record, so a player given by name is still addressed
        // by UUID.
        BallAPI.getInstance().dispatchPlayerCommand(serverType, info.getUuid(), command);
        sender.sendMessage("§a已强制玩家 " + info.getName() + " 执行命令: §e/" + command);
        return true;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull AdaptCommandSender sender, @NotNull String[] args) {
        switch (args.length) {
            case 1:
                return Arrays.stream(BallServerType.values()).map(Enum::name).filter(o -> o.toLowerCase().startsWith(args[0].toLowerCase())).limit(10).collect(Collectors.toList());
            case 2:
                // The second position completes player names by case-insensitive prefix, ten at
                // most.
                return BallAPI.getInstance().getAllPlayerInfo().values().stream().map(BallPlayerInfo::getName).filter(o -> o.toLowerCase().startsWith(args[1].toLowerCase())).limit(10).collect(Collectors.toList());
            default:
                return Collections.emptyList();
        }
    }
}

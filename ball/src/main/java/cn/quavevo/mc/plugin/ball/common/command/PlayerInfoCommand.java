/*
 * Looks up one player's cross-server record by UUID or by name and prints the name, UUID, online
 * flag, proxy and game server to the sender. Tab completion offers known player names.
 */
package cn.quavevo.mc.plugin.ball.common.command;

import cn.quavevo.mc.plugin.ball.common.api.BallAPI;
import cn.quavevo.mc.plugin.ball.common.command.adapt.AdaptCommandSender;
import cn.quavevo.mc.plugin.ball.common.command.adapt.ChildCommand;
import cn.quavevo.mc.plugin.ball.common.entity.BallPlayerInfo;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 查询玩家信息
 */
public class PlayerInfoCommand extends ChildCommand {
    public static final PlayerInfoCommand INSTANCE = new PlayerInfoCommand();

    private PlayerInfoCommand() {
    }

    @NotNull
    @Override
    public String getName() {
        return "player-info";
    }

    @NotNull
    @Override
    public String getUsage() {
        return "player-info <玩家名|UUID>";
    }

    @NotNull
    @Override
    public String getDescription() {
        return "查看玩家信息";
    }

    @Override
    public boolean hasPermission(@NotNull AdaptCommandSender sender) {
        return sender.hasPermission("hamster.ball.admin");
    }

    @Override
    public boolean onCommand(@NotNull AdaptCommandSender sender, @NotNull String[] args) {
        // With no argument, the sender gets the root usage text followed by this command's usage
        // text, so nothing is looked up.
        if (args.length < 1) {
            sender.sendMessage(BallCommand.INSTANCE.getUsage() + " " + this.getUsage());
            return true;
        }
        BallPlayerInfo info;
        // The input is tried as a UUID first. Any exception, whether from parsing a plain name
        // such as Steve or from the UUID lookup itself, falls through to a lookup by name.
        try {
            UUID uuid = UUID.fromString(args[0]);
            info = BallAPI.getInstance().getPlayerInfo(uuid);
        } catch (Exception e) {
            info = BallAPI.getInstance().getPlayerInfo(args[0]);
        }
        // Both lookups can return null. In that case the raw argument is echoed back in the error
        // message.
        if (info == null) {
            sender.sendMessage("§c未找到玩家 " + args[0] + " 的信息");
            return true;
        }
        sender.sendMessage("§a玩家名称: " + info.getName());
        sender.sendMessage("§a玩家UUID: " + info.getUuid());
        sender.sendMessage("§a玩家在线: " + info.isOnline());
        sender.sendMessage("§a接入点: " + info.getProxyServer());
        sender.sendMessage("§a所在子服: " + info.getGameServer());
        return true;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull AdaptCommandSender sender, @NotNull String[] args) {
        switch (args.length) {
            case 1:
                // Matches are case-insensitive prefixes, so "st" offers "Steve". At most ten names
                // are returned, in the order the map's values iterate.
                return BallAPI.getInstance().getAllPlayerInfo().values().stream().map(BallPlayerInfo::getName).filter(o -> o.toLowerCase().startsWith(args[0].toLowerCase())).limit(10).collect(Collectors.toList());
            default:
                return Collections.emptyList();
        }
    }
}

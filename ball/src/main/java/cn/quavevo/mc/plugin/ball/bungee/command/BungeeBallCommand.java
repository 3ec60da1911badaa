/*
 * Bridges Bungee's command API to the platform-neutral BallCommand by wrapping each Bungee sender
 * in an AdaptCommandSender.
 */
package cn.quavevo.mc.plugin.ball.bungee.command;

import cn.quavevo.mc.plugin.ball.common.command.BallCommand;
import cn.quavevo.mc.plugin.ball.common.command.adapt.AdaptCommandSender;
import cn.quavevo.mc.plugin.core.bungee.api.CoreBungeeAPI;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

import org.jetbrains.annotations.NotNull;

/**
 * Proxy command hamster-bungee-ball, with aliases bungee-ball and bball, gated by
 * hamster.ball.admin. It forwards commands and tab completion to the shared BallCommand.
 */
public class BungeeBallCommand extends Command implements TabExecutor {
    /**
     * Shared instance that HamsterBallPlugin.onEnable registers with the proxy's plugin manager.
     */
    public static final BungeeBallCommand INSTANCE = new BungeeBallCommand();

    public BungeeBallCommand() {
        super("hamster-bungee-ball", "hamster.ball.admin", new String[]{"bungee-ball", "bball"});
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Bungee passes the arguments without the command label, and BallCommand decides what to
        // run from them.
        BallCommand.INSTANCE.onCommand(adapt(sender), args);
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
        return BallCommand.INSTANCE.onTabComplete(adapt(sender), args);
    }

    private AdaptCommandSender adapt(CommandSender sender) {
        // A fresh wrapper is built for each call and holds only the sender, so nothing carries
        // over between commands.
        return
                new AdaptCommandSender() {
                    @Override
                    public boolean hasPermission(@NotNull String permission) {
                        return sender.hasPermission(permission);
                    }

                    @Override
                    public void sendMessage(@NotNull Component message) {
                        // Messages are Adventure components, so they go through CoreBungeeAPI's
                        // audience provider, which delivers them to the Bungee sender.
                        CoreBungeeAPI.getInstance().getAudienceProvider().sender(sender).sendMessage(message);
                    }
                };
    }
}

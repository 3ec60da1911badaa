/*
 * Root command named hamster-ball that groups five admin subcommands, registering each
 * subcommand's singleton when this singleton is built; those handlers reuse this root's usage text
 * as a prefix in their own usage messages.
 */
package cn.quavevo.mc.plugin.ball.common.command;

import cn.quavevo.mc.plugin.ball.common.command.adapt.ParentCommand;

import org.jetbrains.annotations.NotNull;

public class BallCommand extends ParentCommand {
    public static final BallCommand INSTANCE = new BallCommand();

    private BallCommand() {
        addChildCommand(PlayerInfoCommand.INSTANCE);
        addChildCommand(SudoPlayerCommand.INSTANCE);
        addChildCommand(SudoAllPlayerCommand.INSTANCE);
        addChildCommand(SudoConsoleCommand.INSTANCE);
        addChildCommand(SudoAllConsoleCommand.INSTANCE);
    }

    @NotNull
    @Override
    public String getName() {
        return "hamster-ball";
    }
}

/*
 * Reads the settings once from a config section. The server id and name come from the server-info
 * subsection, and the channel prefix comes from the top level. The two flags are false when their
 * keys are absent.
 */
package cn.quavevo.mc.plugin.ball.common.config;

import cn.quavevo.mc.plugin.core.common.config.ConfigSection;

import lombok.Getter;

/**
 * 仓鼠球配置
 */
@Getter
public class BallConfig {
    private final String serverID;
    private final String serverName;
    private final String channelPrefix;
    private final boolean gameServerUpdatePlayerInfo;
    private final boolean debug;

    public BallConfig(ConfigSection config) {
        ConfigSection serverInfo = config.getSection("server-info");
        serverID = serverInfo.getString("id");
        serverName = serverInfo.getString("name");
        channelPrefix = config.getString("channel-prefix");
        gameServerUpdatePlayerInfo = config.getBoolean("game-server-update-player-info", false);
        debug = config.getBoolean("debug", false);
    }
}

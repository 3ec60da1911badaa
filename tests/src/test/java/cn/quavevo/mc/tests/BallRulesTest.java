/*
 * Runs BungeeCord proxies to check which ball messages a proxy acts on, and how server online and
 * offline messages change stored player records. The small builders make JSON content; messages go
 * out through BallBungeeTest's publish, and results are read back with until and await.
 */
package cn.quavevo.mc.tests;

import static cn.quavevo.mc.tests.BallBungeeTest.proxy;
import static cn.quavevo.mc.tests.BallBungeeTest.publish;
import static cn.quavevo.mc.tests.BallBungeeTest.q;
import static cn.quavevo.mc.tests.BallBungeeTest.until;
import static cn.quavevo.mc.tests.BallBungeeTest.uuid;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * The rules the ball's jobs rest on: channel prefix and receiver filtering, player records at
 * server online/offline.
 */
class BallRulesTest {
    static String command(String command) {
        return "{\"command\":\"" + command + "\"}";
    }

    /**
     * Always reports the player as online, so any later offline state comes from the host.
     */
    static String player(String name, String game, String proxy) {
        return "{\"playerInfo\":{\"uuid\":" + q(uuid(name)) + ",\"name\":\"" + name + "\",\"gameServer\":\"" + game
                + "\",\"proxyServer\":\"" + proxy + "\",\"online\":true}}";
    }

    static String server(String id, String type) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + id + "\",\"type\":\"" + type + "\",\"host\":\"127.0.0.1\",\"port\":25571}";
    }

    @Test
    void prefixAndReceiverFilter() throws Exception {
        // The prefix is quoted so that YAML keeps it a string; after that, only channel
        // p7:HamsterBall should be heard.
        try (Host a = proxy("b7p", 25605, "channel-prefix", "\"p7:\"")) {
            publish("HamsterBall", null, null, "DispatchConsoleCommand", command("alert unprefixed"));
            publish("p7:HamsterBall", "GAME", null, "DispatchConsoleCommand", command("alert game"));
            publish("p7:HamsterBall", null, "other", "DispatchConsoleCommand", command("alert other"));
            // The three messages above should be dropped: one on the wrong channel, one for
            // receiver type GAME, one for another receiver id. The pause gives them time to show
            // up before the final check.
            Thread.sleep(500);
            publish("p7:HamsterBall", "PROXY", "b7p", "DispatchConsoleCommand", command("alert mine"));
            a.await("\\[console] issued: alert mine$");
            assertFalse(a.lines().stream().anyMatch(line -> line.matches(".*issued: alert (unprefixed|game|other)")));
        }
    }

    @Test
    void serverOnlineAndOfflineMarkTheirPlayersOffline() throws Exception {
        try (Host a = proxy("b7c", 25606)) {
            publish("HamsterBall:PlayerInfo", null, null, "BallPlayerInfoUpdate", player("Carol", "g8", "px8"));
            until(a, "bball player-info Carol", "玩家在线: true");
            // A PROXY coming online with px8's id marks the players recorded on px8 as offline.
            publish("ServerOnline", server("px8", "PROXY"));
            until(a, "bball player-info Carol", "玩家在线: false");

            publish("ServerOnline", server("g8", "GAME"));
            // The completion confirms that g8 is registered before Dave is recorded on it.
            until(a, "complete bball sudo-console g8", "completions: \\[g8]");
            publish("HamsterBall:PlayerInfo", null, null, "BallPlayerInfoUpdate", player("Dave", "g8", "px9"));
            until(a, "bball player-info Dave", "玩家在线: true");
            publish("ServerOffline", server("g8", "GAME"));
            until(a, "bball player-info Dave", "玩家在线: false");
        }
    }
}

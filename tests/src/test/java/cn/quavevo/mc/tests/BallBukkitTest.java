/*
 * Runs a Bukkit host named lobby8 with the ball's debug output on, and reads its log to check two
 * things: whether a join uploads player info, and whether console and player commands published on
 * Redis get run. Each case starts through lobby(), which edits config.yml before start, so every
 * test gets a fresh host with the upload switch it wants.
 */
package cn.quavevo.mc.tests;

import static cn.quavevo.mc.tests.BallBungeeTest.publish;
import static cn.quavevo.mc.tests.BallBungeeTest.uuid;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The ball on the Bukkit stand-in: player info upload at join, dispatched commands.
 */
class BallBukkitTest {
    static Host lobby(boolean upload) throws Exception {
        Host.layout("bukkit", "lobby8");
        Path config = Host.dir("lobby8").resolve("plugins/HamsterBall/config.yml");
        // Both rewrites replace the rest of the line, so the chosen flag and debug: true win
        // whatever the laid-out config held; debug is needed because the assertions read the
        // received and updated lines.
        Files.writeString(config, Files.readString(config)
                .replaceAll("game-server-update-player-info: .*", "game-server-update-player-info: " + upload)
                .replaceAll("debug: .*", "debug: true"));
        return Host.start("bukkit", "lobby8");
    }

    @Test
    void joinUploadsPlayerInfoWithProxyOfLoginOnlyWhenOn() throws Exception {
        try (Host lobby = lobby(true)) {
            // The login record carries proxy px8 and game server connecting; the join below must
            // keep px8 and replace the server with lobby8.
            publish("BallPlayerLogin", "{\"playerInfo\":{\"uuid\":\"" + uuid("Alice8") + "\",\"name\":\"Alice8\","
                    + "\"gameServer\":\"connecting\",\"proxyServer\":\"px8\",\"online\":true}}");
            lobby.await("收到了一条消息: .*BallPlayerLogin");
            Thread.sleep(300);
            lobby.send("join Alice8");
            lobby.await("更新了玩家 Alice8 的信息: .*\"gameServer\":\"lobby8\",\"proxyServer\":\"px8\",\"online\":true");
        }
        try (Host lobby = lobby(false)) {
            // say joined is a marker: once it shows as issued, the join sent before it has been
            // handled, and the 1.5 s wait gives any late upload time to appear.
            lobby.send("join Bob8").send("say joined");
            lobby.await("issued: say joined");
            Thread.sleep(1500);
            assertFalse(lobby.lines().stream().anyMatch(o -> o.contains("Bob8 的信息")));
        }
    }

    @Test
    void dispatchedConsoleAndPlayerCommandsRun() throws Exception {
        try (Host lobby = lobby(false)) {
            lobby.send("join Carol8").send("say joined");
            lobby.await("issued: say joined");
            publish("DispatchConsoleCommand", "{\"serverID\":\"lobby8\",\"command\":\"say hi\"}");
            lobby.await("^\\[console\\] issued: say hi");
            publish("DispatchPlayerCommand", "{\"uuid\":\"" + uuid("Carol8") + "\",\"command\":\"spawn\"}");
            lobby.await("^\\[Carol8\\] issued: spawn");
            // With no uuid the command still runs as Carol8, the one player joined.
            publish("DispatchPlayerCommand", "{\"command\":\"home\"}");
            lobby.await("^\\[Carol8\\] issued: home");
        }
    }
}

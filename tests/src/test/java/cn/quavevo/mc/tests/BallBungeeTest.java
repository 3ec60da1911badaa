/*
 * Starts BungeeCord hosts with the ball plug-in, drives them through console lines and Redis
 * publishes, and reads the results from their output. The static helpers are imported by the other
 * ball tests: publish() writes a ball message envelope the way another server would, until() polls
 * a host's output, and proxy() edits the ball config before start. Several tests run two proxies
 * at once, so one can see what the other wrote to Redis or the database.
 */
package cn.quavevo.mc.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/**
 * The ball on the BungeeCord stand-in: id lock, player info, commands, operations, servers, debug.
 */
class BallBungeeTest {
    /**
     * Builds a name-based UUID from the bytes of OfflinePlayer: plus the name, so the same name
     * always yields the same UUID; tests use it to address players by UUID.
     */
    static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * Renders a JSON value: null becomes a bare null, and anything else is wrapped in quotes
     * without escaping, so the text must hold no quote or backslash.
     */
    static String q(String text) {
        return text == null ? "null" : "\"" + text + "\"";
    }

    /** Publishes a ball message as another server would. */
    static void publish(String channel, String type, String id, String action, String content) {
        try (Jedis redis = Host.redis()) {
            // content is spliced in raw, so callers must pass valid JSON; senderID is always test.
            redis.publish(channel, "{\"senderID\":\"test\",\"receiverType\":" + q(type) + ",\"receiverID\":" + q(id)
                    + ",\"action\":\"" + action + "\",\"content\":" + content + "}");
        }
    }

    static void publish(String action, String content) {
        publish("HamsterBall", null, null, action, content);
    }

    /** Sends the line (if any) every 200 ms until the output since then matches (multi-line regex). */
    static void until(Host host, String line, String regex) throws InterruptedException {
        // DOTALL lets .* span the joined lines; patterns that must stay on one line use [^\n]*
        // instead.
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        for (int i = 0; i < 100; i++) {
            // When a line is sent, only output after it counts, so a match left over from an
            // earlier round can't pass; with no line, the whole output is searched each round, for
            // about 20 seconds in all before fail.
            int from = line == null ? 0 : host.lines().size();
            if (line != null) {
                host.send(line);
            }
            Thread.sleep(200);
            List<String> lines = host.lines();
            if (pattern.matcher(String.join("\n", lines.subList(from, lines.size()))).find()) {
                return;
            }
        }
        fail("no output matching " + regex);
    }

    /** Lays the proxy out, sets the given ball config keys (key, value, ...) and starts it. */
    static Host proxy(String name, int port, String... config) throws Exception {
        Host.layout("bungee", name);
        Path file = Host.dir(name).resolve("plugins/HamsterBall/config.yml");
        String text = Files.readString(file);
        for (int i = 0; i < config.length; i += 2) {
            // (?m)^ anchors the key at line start and .* takes the rest of that line. Entries must
            // come in pairs, since an odd count reads past the end of the array. The value goes
            // through replaceAll, so a $ or backslash in it is read as a group reference or
            // escape.
            text = text.replaceAll("(?m)^" + config[i] + ":.*", config[i] + ": " + config[i + 1]);
        }
        Files.writeString(file, text);
        return Host.start("bungee", name, "127.0.0.1:" + port, "lobby=127.0.0.1:25565", "hub=127.0.0.1:25566");
    }

    @Test
    void startLocksIdAnnouncesAndStopReleases() throws Exception {
        try (Host a = proxy("b7a", 25601); Host b = proxy("b7b", 25602); Jedis redis = Host.redis()) {
            // Completions of b7 on b listing b7a show that b has seen a, so both are up before the
            // twin starts.
            until(b, "complete bball sudo-console b7", "completions: \\[.*b7a");
            // A second b7b on another port must fail to start; the key still existing afterwards
            // shows the failed twin left b's entry in place.
            try (Host twin = Host.launch("bungee", "b7b", "127.0.0.1:25603")) {
                twin.await("仓鼠球启动失败");
            }
            assertTrue(redis.exists("HamsterBall:ServerInfo:b7b"));
            // Closing b removes its key and drops b7b from a's completions, leaving exactly b7a.
            b.close();
            assertFalse(redis.exists("HamsterBall:ServerInfo:b7b"));
            until(a, "complete bball sudo-console b7", "completions: \\[b7a]");
        }
    }

    @Test
    void startLoadsPlayersAndClearsThoseStuckOnThisProxy() throws Exception {
        try (Host a = proxy("b7a", 25601)) {
            // The row claims Stuck7 is online through b7s before any b7s has started; starting b7s
            // must then mark it offline.
            Host.sql("REPLACE INTO hamster_ball_player_info VALUES ('" + uuid("Stuck7") + "', 'Stuck7', 'lobby', 'b7s', true)");
        }
        try (Host s = proxy("b7s", 25607, "debug", "true")) {
            until(s, null, "更新了玩家 Stuck7 的信息: [^\n]*\"proxyServer\":\"b7s\",\"online\":false");
        }
    }

    @Test
    void connectAndDisconnectUpdatePlayerInfo() throws Exception {
        Host.layout("bungee", "b7c");
        // The Canceller plug-in is compiled against the stub classpath and cancels any connect
        // whose target is hub.
        Host.plugin(Host.dir("b7c").resolve("plugins/Canceller.jar"), Files.readString(Path.of("../stubs/bungee/target/classpath.txt")), "Canceller", """
                public class Canceller extends net.md_5.bungee.api.plugin.Plugin implements net.md_5.bungee.api.plugin.Listener {
                    public void onEnable() { getProxy().getPluginManager().registerListener(this, this); }
                    @net.md_5.bungee.event.EventHandler
                    public void on(net.md_5.bungee.api.event.ServerConnectEvent e) { e.setCancelled(e.getTarget().getName().equals("hub")); }
                }""", "plugin.yml", "name: Canceller\nmain: Canceller\n");
        try (Host a = proxy("b7c", 25605); Host b = proxy("b7b", 25602)) {
            a.send("connect Alice lobby");
            // b reads the info that a uploaded, so this checks that the online flag, proxy and
            // server are shared between proxies.
            until(b, "bball player-info Alice", "玩家在线: true\n.*接入点: b7c\n.*所在子服: lobby");
            // The plug-in cancels the move to hub; Bob's later upload shows that Alice's would have come.
            a.send("connect Alice hub").send("connect Bob lobby");
            until(b, "bball player-info Bob", "所在子服: lobby");
            until(b, "bball player-info Alice", "所在子服: lobby");
            a.send("disconnect Alice");
            until(b, "bball player-info Alice", "玩家在线: false");
        }
    }

    @Test
    void ballSubcommandsAndHelp() throws Exception {
        try (Host a = proxy("b7a", 25601); Host b = proxy("b7b", 25602)) {
            a.send("bball");
            a.await("/hamster-ball player-info <玩家名\\|UUID> - 查看玩家信息");
            a.await("/hamster-ball sudo-all-console <服务器类型> <命令内容> - 强制所有控制台执行指令");
            a.send("complete bball sudo-");
            a.await("completions: \\[sudo-player, sudo-all-player, sudo-console, sudo-all-console]");
            // Sent through until, so it is retried until a reports success for b7b.
            until(a, "bball sudo-console b7b alert hi", "已强制服务器 b7b 控制台执行命令: /alert hi");
            b.await("\\[console] issued: alert hi$");
            a.send("bball sudo-all-console proxy alert all");
            b.await("\\[console] issued: alert all$");
            a.await("\\[console] issued: alert all$");
            a.send("connect Alice lobby");
            until(a, "bball sudo-player proxy Alice help", "\\[Alice] issued: help");
            // PROXY in upper case is accepted just like proxy above.
            a.send("bball sudo-all-player PROXY list");
            a.await("\\[Alice] issued: list$");
            a.send("bball player-info Nobody");
            a.await("未找到玩家 Nobody 的信息");
            a.send("bball sudo-console nowhere alert x");
            a.await("服务器 nowhere 不在线");
            // lobby is a server name, not a server type, so it is rejected.
            a.send("bball sudo-all-console lobby alert x");
            a.await("未知的服务器类型: lobby");
            a.send("disconnect Alice");
            // until retries because the first command may arrive before the disconnect is seen.
            until(a, "bball sudo-player proxy Alice help", "玩家 Alice 不在线");
        }
    }

    @Test
    void operationsFromRedisActOnProxy() throws Exception {
        String alice = q(uuid("Alice"));
        try (Host a = proxy("b7a", 25601)) {
            // Bob on hub gives SendPlayerToPlayer a target server that differs from Alice's lobby.
            a.send("connect Bob hub").send("connect Alice lobby");
            a.await("\\[Alice] moved to: lobby");
            publish("SendMessageToPlayer", "{\"receivers\":[" + alice + "],\"message\":{\"message\":{\"text\":\"hello\"}}}");
            a.await("\\[Alice] hello$");
            publish("DispatchConsoleCommand", "{\"command\":\"alert op\"}");
            a.await("\\[console] issued: alert op$");
            publish("DispatchPlayerCommand", "{\"uuid\":" + alice + ",\"command\":\"list\"}");
            a.await("\\[Alice] issued: list$");
            publish("SendPlayerToPlayer", "{\"sendPlayerUUID\":[" + alice + "],\"toPlayerUUID\":" + q(uuid("Bob")) + "}");
            a.await("\\[Alice] moved to: hub$");
            publish("SendPlayerToLocation", "{\"sendPlayerUUID\":[" + alice + "],\"location\":{\"serverID\":\"lobby\"}}");
            a.await("\\[Alice] moved to: lobby$");
            publish("KickPlayer", "{\"uuid\":" + alice + ",\"reason\":{\"text\":\"bye\"}}");
            a.await("\\[Alice] kicked: bye$");
        }
    }

    @Test
    void gameServersJoinAndLeaveServerList() throws Exception {
        String g7 = "{\"id\":\"g7\",\"name\":\"g7\",\"type\":\"GAME\",\"host\":\"127.0.0.1\",\"port\":25570}";
        try (Host a = proxy("b7a", 25601, "auto-register-game-server", "true")) {
            publish("ServerOnline", g7);
            a.await("已添加服务器入口: g7");
            a.send("servers").await("servers: \\[g7, hub, lobby]");
            publish("ServerOffline", g7);
            a.await("已移除服务器入口: g7");
            a.send("servers").await("servers: \\[hub, lobby]");
        }
    }

    @Test
    void debugLogsMessages() throws Exception {
        try (Host a = proxy("b7d", 25604, "debug", "true")) {
            // The proxy sends a console command to its own id, so with debug on, the same message
            // shows once as sent and once as received.
            a.send("bball sudo-console b7d alert dbg");
            until(a, null, "发送了一条消息: .*alert dbg");
            until(a, null, "收到了一条消息: .*alert dbg");
        }
    }
}

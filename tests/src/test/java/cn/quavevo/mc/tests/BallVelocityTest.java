/*
 * Starts Velocity hosts with the ball's debug logging on and checks, through the sent and updated
 * log lines, four things: the messages published at login, server switch and logout; the clearing
 * of stale records at start; the handling of operation messages; and the server list following
 * ServerOnline and ServerOffline. proxy() passes its extra arguments straight to Host.start: a
 * bind address, then name=address server entries.
 */
package cn.quavevo.mc.tests;

import static cn.quavevo.mc.tests.BallBungeeTest.publish;
import static cn.quavevo.mc.tests.BallBungeeTest.until;
import static cn.quavevo.mc.tests.BallBungeeTest.uuid;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The ball on the Velocity stand-in: stuck players cleared at start, player info, operations,
 * auto-registered servers.
 */
class BallVelocityTest {
    static Host proxy(String name, String... args) throws Exception {
        Host.layout("velocity", name);
        Path config = Host.dir(name).resolve("plugins/hamster-ball/config.yml");
        // Debug is needed because every test reads the sent-message and update lines.
        Files.writeString(config, Files.readString(config).replaceAll("debug: .*", "debug: true"));
        return Host.start("velocity", name, args);
    }

    @Test
    void loginSwitchAndDisconnectKeepPlayerInfo() throws Exception {
        try (Host proxy = proxy("vproxy8", "127.0.0.1:25577", "hub8=127.0.0.1:25566", "mini8=127.0.0.1:25567")) {
            proxy.send("connect Dave8 hub8");
            // A login emits PreLogin, Login carrying the proxy id, and PostLogin; then the stored
            // info shows hub8 on vproxy8.
            proxy.await("发送了一条消息: .*action=BallPlayerPreLogin, content=\\{\"username\":\"Dave8\"");
            proxy.await("发送了一条消息: .*action=BallPlayerLogin, content=.*\"proxyServer\":\"vproxy8\"");
            proxy.await("发送了一条消息: .*action=BallPlayerPostLogin");
            proxy.await("更新了玩家 Dave8 的信息: .*\"gameServer\":\"hub8\",\"proxyServer\":\"vproxy8\",\"online\":true");
            proxy.send("connect Dave8 mini8");
            proxy.await("发送了一条消息: .*action=BallPlayerPreConnectServer, .*\"from\":\"hub8\",\"to\":\"mini8\"");
            proxy.send("disconnect Dave8");
            proxy.await("发送了一条消息: .*action=BallPlayerLogout");
            // After logout the record keeps the last server, mini8, and only the online flag turns
            // false.
            proxy.await("更新了玩家 Dave8 的信息: .*\"gameServer\":\"mini8\",\"proxyServer\":\"vproxy8\",\"online\":false");
        }
    }

    @Test
    void startClearsPlayersStuckOnThisProxy() throws Exception {
        try (Host proxy = proxy("vproxy8", "127.0.0.1:25577")) {
            // The row is written while the first vproxy8 is already past its start, so only the
            // second start can clear it.
            Host.sql("REPLACE INTO hamster_ball_player_info VALUES ('" + uuid("Stuck8") + "', 'Stuck8', 'hub8', 'vproxy8', true)");
        }
        try (Host proxy = proxy("vproxy8", "127.0.0.1:25577")) {
            until(proxy, null, "更新了玩家 Stuck8 的信息: [^\n]*\"proxyServer\":\"vproxy8\",\"online\":false");
        }
    }

    @Test
    void operationMessagesAct() throws Exception {
        try (Host proxy = proxy("vproxy8", "127.0.0.1:25577", "hub8=127.0.0.1:25566", "mini8=127.0.0.1:25567")) {
            proxy.send("connect Erin8 hub8").send("connect Finn8 mini8");
            // Waiting for Finn8's update means both players are in place before the operations
            // run.
            proxy.await("更新了玩家 Finn8 的信息: .*\"gameServer\":\"mini8\"");
            String erin = "[\"" + uuid("Erin8") + "\"]";
            publish("SendMessageToPlayer", "{\"receivers\":" + erin + ",\"message\":{\"message\":{\"text\":\"hello\"}}}");
            proxy.await("^\\[Erin8\\] hello");
            // Erin8 is sent to Finn8's server, mini8.
            publish("SendPlayerToPlayer", "{\"sendPlayerUUID\":" + erin + ",\"toPlayerUUID\":\"" + uuid("Finn8") + "\"}");
            proxy.await("^\\[Erin8\\] moved to: mini8");
            publish("SendPlayerToLocation", "{\"sendPlayerUUID\":" + erin + ",\"location\":{\"serverID\":\"hub8\"}}");
            proxy.await("^\\[Erin8\\] moved to: hub8");
            publish("DispatchConsoleCommand", "{\"serverID\":\"vproxy8\",\"command\":\"alert hi\"}");
            proxy.await("^\\[console\\] issued: alert hi");
            publish("DispatchPlayerCommand", "{\"uuid\":\"" + uuid("Finn8") + "\",\"command\":\"spawn\"}");
            proxy.await("^\\[Finn8\\] issued: spawn");
            publish("KickPlayer", "{\"uuid\":\"" + uuid("Erin8") + "\",\"reason\":{\"text\":\"bye\"}}");
            proxy.await("^\\[Erin8\\] kicked: bye");
        }
    }

    @Test
    void autoRegisteredServersFollowOnlineAndOffline() throws Exception {
        try (Host proxy = proxy("vproxy8", "127.0.0.1:25577")) {
            String game = "{\"id\":\"game8\",\"name\":\"game8\",\"type\":\"GAME\",\"host\":\"127.0.0.1\",\"port\":25568}";
            publish("ServerOnline", game);
            proxy.await("已添加服务器入口: game8");
            proxy.send("servers");
            proxy.await("^servers: .*game8");
            publish("ServerOffline", game);
            proxy.await("已移除服务器入口: game8");
            proxy.send("servers");
            // await returns the matched line, so the list printed after ServerOffline must not
            // contain game8.
            assertFalse(proxy.await("^servers: ").contains("game8"));
        }
    }
}

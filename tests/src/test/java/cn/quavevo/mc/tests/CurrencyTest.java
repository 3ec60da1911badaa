package cn.quavevo.mc.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The currency plug-in on the Bukkit stand-in: admin command, API and its events, types shared
 * across game servers, Vault economy and placeholders.
 */
class CurrencyTest {
    @BeforeAll
    @AfterAll
    static void clean() throws Exception {
        // Dropping both tables before and after the class keeps IDs such as gold9 from colliding
        // with rows left by a run that stopped midway.
        Host.sql("DROP TABLE IF EXISTS hamster_currency_type, hamster_currency_player");
    }

    /** Lays out a game server (ball debug on, currency config written) and starts it. */
    static Host server(String name, String vaultId) throws Exception {
        Host.layout("bukkit", name);
        Path ball = Host.dir(name).resolve("plugins/HamsterBall/config.yml");
        // replaceAll rewrites every "debug: " line, whatever value the laid-out file held.
        Files.writeString(ball, Files.readString(ball).replaceAll("debug: .*", "debug: true"));
        Path currency = Host.dir(name).resolve("plugins/HamsterCurrency/config.yml");
        Files.createDirectories(currency.getParent());
        // This binds Vault to vaultId, so in the last test eco and papi both act on coin9.
        Files.writeString(currency, "enable-vault: true\nvault-currency-id: " + vaultId + "\n");
        return Host.start("bukkit", name);
    }

    static void join(Host host, String player) {
        host.send("join " + player);
        // Blocks until the host logs the player's info update, so later commands that name the
        // player do not race the join.
        host.await("更新了玩家 " + player + " 的信息");
    }

    /** Sends the console line and waits for the console's answer matching the regex. */
    static void ask(Host host, String line, String answer) {
        host.send(line);
        // Anchoring to the console prefix skips log lines. Because answer is itself a regex,
        // callers escape parentheses and add $.
        host.await("^\\[console\\] " + answer);
    }

    /** Asks for completions until they are the expected ones (a broadcast takes a moment). */
    static void completes(Host host, String line, String expected) throws InterruptedException {
        String last = null;
        // Tries at most 40 times, at once and then every 250 ms, and stops as soon as the reply
        // equals expected.
        for (int i = 0; i < 40 && !expected.equals(last); i++) {
            Thread.sleep(i == 0 ? 0 : 250);
            host.send("complete " + line);
            last = host.await("^completions: ");
        }
        // After the last try, the latest reply is compared, so a failure shows the list actually
        // returned.
        assertEquals(expected, last);
    }

    @Test
    void adminCommandsAnswerAndCompleteAsTheirCodeSays() throws Exception {
        try (Host lobby = server("lobby9", "coin")) {
            join(lobby, "Alice9");
            lobby.send("hamster-currency");
            lobby.await("/hamster-currency create <货币ID> - 创建货币类型");
            lobby.await("/hamster-currency see <玩家> \\[货币ID] - 查看玩家的货币余额");
            ask(lobby, "hamster-currency create gold9", "货币类型创建成功");
            ask(lobby, "hamster-currency create 金币", "货币ID只能由");
            ask(lobby, "hamster-currency create gold9", "该货币类型已存在");
            ask(lobby, "hamster-currency create iron9", "货币类型创建成功");
            ask(lobby, "hamster-currency give Alice9 gold9 10", "已给予玩家货币");
            ask(lobby, "hamster-currency take Alice9 gold9 2.5", "已扣除玩家货币");
            lobby.send("hamster-currency see Alice9");
            // see prints one line per type, and the test accepts them in either order by checking
            // the joined text: 10 given minus 2.5 taken leaves 7.5.
            String first = lobby.await("^\\[console\\] Alice9 的 (gold9|iron9)");
            String second = lobby.await("^\\[console\\] Alice9 的 (gold9|iron9)");
            assertTrue((first + second).contains("gold9(gold9) 余额: 7.5"), first + second);
            assertTrue((first + second).contains("iron9(iron9) 余额: 0.0"), first + second);
            ask(lobby, "hamster-currency set Alice9 gold9 3", "已设置玩家货币");
            ask(lobby, "hamster-currency see Alice9 gold9", "Alice9 的 gold9\\(gold9\\) 余额: 3.0$");
            ask(lobby, "hamster-currency give Nobody9 gold9 1", "未找到该玩家");
            ask(lobby, "hamster-currency take Alice9 tin9 1", "该货币类型不存在");
            // A non-numeric amount gets the give usage line back.
            ask(lobby, "hamster-currency give Alice9 gold9 ten", "/hamster-currency give <玩家> <货币ID> <数额>$");
            completes(lobby, "hamster-currency s", "completions: [set, see]");
            completes(lobby, "hamster-currency give Alice9 g", "completions: [gold9]");
            completes(lobby, "hamster-currency give Ali", "completions: [Alice9]");
            ask(lobby, "hamster-currency delete gold9", "货币类型删除成功");
            ask(lobby, "hamster-currency see Alice9 gold9", "该货币类型不存在");
        }
    }

    @Test
    void apiRefusesNegativeGiveAndStoresTheEventsAmountAndTypesReachOtherServers() throws Exception {
        Path plugins = Host.dir("lobby9a").resolve("plugins");
        // Laying the folder out first puts the plugins folder in place before the Doubler jar is
        // written into it.
        Host.layout("bukkit", "lobby9a");
        doublerPlugin(plugins);
        try (Host lobby = server("lobby9a", "coin"); Host survival = server("survival9", "coin")) {
            join(lobby, "Bob9");
            ask(lobby, "hamster-currency create silver9", "货币类型创建成功");
            completes(survival, "hamster-currency give Bob9 s", "completions: [silver9]");
            // A negative give ends in the command error, and the balance is untouched.
            ask(lobby, "hamster-currency give Bob9 silver9 -1", "执行命令时出现错误");
            ask(lobby, "hamster-currency give Bob9 silver9 4", "已给予玩家货币");
            // Giving 4 stores 8.0 because Doubler doubles the event amount, which shows the
            // event's amount is what is saved.
            ask(lobby, "hamster-currency see Bob9 silver9", "Bob9 的 silver9\\(silver9\\) 余额: 8.0$");
            ask(lobby, "hamster-currency delete silver9", "货币类型删除成功");
            // Survival is polled until silver9 drops out after the lobby deletes it.
            completes(survival, "hamster-currency give Bob9 s", "completions: []");
        }
    }

    /** A test-only plug-in doubling the amount of every CurrencyGiveEvent, built into the folder. */
    static void doublerPlugin(Path plugins) throws Exception {
        // The class path is colon-separated and relative to the working folder. depend makes
        // Doubler load after HamsterCurrency.
        Host.plugin(plugins.resolve("Doubler.jar"), "../stubs/bukkit/target/stub-bukkit.jar:../currency/target/hamster-currency.jar", "Doubler", """
                public class Doubler extends org.bukkit.plugin.java.JavaPlugin implements org.bukkit.event.Listener {
                    public void onEnable() { org.bukkit.Bukkit.getPluginManager().registerEvents(this, this); }
                    @org.bukkit.event.EventHandler
                    public void on(cn.quavevo.mc.plugin.currency.event.CurrencyGiveEvent e) { e.setAmount(e.getAmount() * 2); }
                }""", "plugin.yml", "name: Doubler\nmain: Doubler\nversion: 1\ndepend: [HamsterCurrency]\n");
    }

    @Test
    void vaultEconomyAndPlaceholderUseTheConfiguredType() throws Exception {
        // The first run only creates coin9, so the restarted server finds the type already stored.
        try (Host lobby = server("lobby9v", "coin9")) {
            ask(lobby, "hamster-currency create coin9", "货币类型创建成功");
        }
        try (Host lobby = server("lobby9v", "coin9")) {
            ask(lobby, "eco balance Carol9", "balance: 0.00 coin9");
            // Withdrawing more than the balance fails with amount 0.0, and the balance stays 0.0.
            ask(lobby, "eco withdraw Carol9 100", "FAILURE amount: 0.0 balance: 0.0 error: 余额不足");
            ask(lobby, "eco deposit Carol9 2", "SUCCESS amount: 2.0 balance: 2.0");
            // The placeholder is hamstercurrency_ plus the type ID, and it prints the 2.0
            // deposited above.
            ask(lobby, "papi parse Carol9 has %hamstercurrency_coin9%", "has 2.0$");
        }
    }
}

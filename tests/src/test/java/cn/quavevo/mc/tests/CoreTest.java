/*
 * Starts Velocity, BungeeCord and Bukkit hosts with the core plug-in and checks its pools, default
 * config and update check through their output. compile() builds Demo and an empty Same once;
 * plugin() then packs either class into a Velocity plug-in jar with an update.yml. On Velocity,
 * Demo's printed line shows what the core's executor, database connection and Redis connection
 * return.
 */
package cn.quavevo.mc.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The core on the three host stand-ins: pools on and off, the default config, the update check.
 */
class CoreTest {
    static final Path CLASSES = Path.of("target", "core-demo").toAbsolutePath();
    /** A Velocity plug-in that asks the core for a query and a PING on the core's executor. */
    static final String DEMO = """
            import cn.quavevo.mc.plugin.core.common.api.CoreAPI;
            import java.util.concurrent.Callable;
            public class Demo {
                public Demo() throws Exception {
                    CoreAPI core = CoreAPI.getInstance();
                    System.out.println("demo: " + core.getExecutorService().submit(() -> run(() -> {
                        try (var c = core.getConnection()) { return c.createStatement().executeQuery("SELECT 1").next(); }
                    }) + " " + run(() -> {
                        try (var r = core.getRedisConnect()) { return r.sync().ping(); }
                    })).get());
                }
                static String run(Callable<Object> task) {
                    try { return String.valueOf(task.call()); } catch (Exception e) { return e.getMessage(); }
                }
            }
            """;

    @BeforeAll
    static void compile() throws Exception {
        Files.createDirectories(CLASSES);
        Files.writeString(CLASSES.resolve("Demo.java"), DEMO);
        Files.writeString(CLASSES.resolve("Same.java"), "public class Same {}");
        // The compiler returns 0 on success; Demo is built against the core jar for CoreAPI.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", CLASSES.toString(),
                "-cp", "../core/target/hamster-core.jar", CLASSES + "/Demo.java", CLASSES + "/Same.java"));
    }

    /** Puts a Velocity plug-in of that class, carrying update.yml, into the run folder. */
    static void plugin(String name, String cls, String version, String url) throws Exception {
        Path jar = Host.dir(name).resolve("plugins/" + cls + ".jar");
        // Deleting first means the zip file system starts empty, rather than opening the last
        // run's jar, where the copies would clash with existing entries.
        Files.deleteIfExists(jar);
        try (FileSystem fs = FileSystems.newFileSystem(jar, Map.of("create", "true"))) {
            Files.copy(CLASSES.resolve(cls + ".class"), fs.getPath(cls + ".class"));
            // The id is the class name in lower case, and the dependency on hamster-core makes
            // Velocity load the core before the plug-in.
            Files.writeString(fs.getPath("velocity-plugin.json"), "{\"id\":\"" + cls.toLowerCase() + "\",\"name\":\"" + cls
                    + "\",\"version\":\"" + version + "\",\"main\":\"" + cls + "\",\"dependencies\":[{\"id\":\"hamster-core\"}]}");
            Files.writeString(fs.getPath("update.yml"), "version: " + version + "\ncheck-url: " + url + "\n");
        }
    }

    static void has(Host host, String... texts) {
        for (String text : texts) {
            assertTrue(host.lines().stream().anyMatch(o -> o.contains(text)), text);
        }
    }

    @Test
    void coreOpensAndClosesPoolsOnEveryHostUnlessTurnedOff() throws Exception {
        for (String kind : new String[]{"velocity", "bungee", "bukkit"}) {
            String name = "core-" + kind;
            // Velocity's data folder is hamster-core; the others use HamsterCore.
            Path config = Host.dir(name).resolve("plugins/" + ("velocity".equals(kind) ? "hamster-core" : "HamsterCore") + "/config.yml");
            // Deleting the config makes the core write its default one, which the edits below rely
            // on.
            Files.deleteIfExists(config);
            Host.layout(kind, name);
            boolean velocity = "velocity".equals(kind);
            if (velocity) {
                // This test asserts nothing about Demo's update check.
                plugin(name, "Demo", "1.0.0", "http://127.0.0.1:9/");
            }
            try (Host host = Host.start(kind, name)) {
                has(host, "Redis 连接池创建完成", "数据库连接池创建完成");
                if (velocity) {
                    // true means SELECT 1 returned a row, and PONG is the Redis ping; both run on
                    // the core's executor.
                    has(host, "demo: true PONG");
                }
                // Closing inside the block lets the shutdown lines be checked; the resource close
                // follows.
                host.close();
                has(host, "已关闭 Redis 连接池", "已关闭数据库连接池", "已关闭 ExecutorService 线程池", "已关闭 ScheduledExecutorService 线程池");
            }
            String edited = Files.readString(config).replace("enable-redis: true", "enable-redis: false")
                    .replace("enable-database: true", "enable-database: false");
            // Guards that the default config held enable-database: true, since replace changes
            // nothing otherwise.
            assertTrue(edited.contains("enable-database: false"));
            Files.writeString(config, edited);
            try (Host host = Host.launch(kind, name)) {
                host.await("未启用 Redis 功能");
                host.await("未启用数据库功能");
                if (velocity) {
                    // With both pools off, each call fails and run() prints the exception messages
                    // instead.
                    host.await("demo: 仓鼠核心未启用数据库功能 仓鼠核心未启用 Redis 功能");
                }
                host.close();
                has(host, "仓鼠核心已关闭");
            }
            // The config is unchanged after the run, so the core keeps an existing file as it is.
            assertEquals(edited, Files.readString(config));
        }
    }

    @Test
    void updateCheckAtVelocityStartTellsNewerFromSameVersion() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Content length 5 matches the five bytes of 1.2.0; every path gets the same answer.
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("1.2.0".getBytes());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/version";
        try {
            Host.layout("velocity", "core-update");
            // Demo at 1.0.0 is older than the served version, and Same at 1.2.0 equals it.
            plugin("core-update", "Demo", "1.0.0", url);
            plugin("core-update", "Same", "1.2.0", url);
            try (Host proxy = Host.launch("velocity", "core-update")) {
                proxy.await("Demo 发现新版本 1.2.0, 当前版本 1.0.0");
                proxy.await("Same 已是最新版本 1.2.0");
            }
        } finally {
            server.stop(0);
        }
    }
}

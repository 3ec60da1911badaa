package cn.quavevo.mc.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

import redis.clients.jedis.Jedis;

/**
 * A host stand-in started through stubs/run.sh as a child process, with its console on a pipe.
 */
public final class Host implements AutoCloseable {
    private static final Path REPO = Path.of("..").toAbsolutePath().normalize();
    private static final Path RUN_ROOT = Path.of("target", "run").toAbsolutePath();

    private final String name;
    private final String host;
    private final Process process;
    private final Writer console;
    private final List<String> lines = new ArrayList<>();
    private int next;

    private Host(String host, String name, String... args) throws IOException {
        this.host = host;
        this.name = name;
        this.process = script(host, name, args).redirectErrorStream(true).start();
        this.console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroyForcibly));
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    System.out.println("[" + name + "] " + line);
                    synchronized (lines) {
                        lines.add(line);
                        lines.notifyAll();
                    }
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    private static ProcessBuilder script(String host, String name, String... args) {
        List<String> command = new ArrayList<>(List.of("bash", REPO.resolve("stubs/run.sh").toString(), host, name));
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.environment().put("RUN_ROOT", RUN_ROOT.toString());
        return builder;
    }

    /** The run folder of the named host. */
    public static Path dir(String name) {
        return RUN_ROOT.resolve(name);
    }

    /** Lays the run folder out (jars, ball config) without starting the host. */
    public static void layout(String host, String name) throws Exception {
        ProcessBuilder builder = script(host, name).inheritIO();
        builder.environment().put("RUN_LAYOUT_ONLY", "1");
        if (builder.start().waitFor() != 0) {
            fail("layout of " + name + " failed");
        }
    }

    /** Starts the host without waiting for it to be ready. */
    public static Host launch(String host, String name, String... args) throws IOException {
        return new Host(host, name, args);
    }

    /** Clears a lock left on this server id by an earlier run, starts the host and waits for Done. */
    public static Host start(String host, String name, String... args) throws IOException {
        try (Jedis jedis = redis()) {
            jedis.del("HamsterBall:ServerInfo:" + name);
        }
        Host started = launch(host, name, args);
        started.await("^Done");
        return started;
    }

    /** Sends one console line. */
    public Host send(String line) {
        try {
            console.write(line + "\n");
            console.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** Waits up to 30 s for the next output line that matches; lines before it are passed over. */
    public String await(String regex) {
        Pattern pattern = Pattern.compile(regex);
        long end = System.currentTimeMillis() + 30_000;
        synchronized (lines) {
            while (true) {
                for (; next < lines.size(); next++) {
                    if (pattern.matcher(lines.get(next)).find()) {
                        return lines.get(next++);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0 || (!process.isAlive() && next == lines.size())) {
                    return fail(name + ": no line matching " + regex + " in:\n" + String.join("\n", lines));
                }
                try {
                    lines.wait(Math.min(left, 200));
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Every line printed so far. */
    public List<String> lines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    /** Waits for the process to end and returns its exit code. */
    public int waitFor() throws InterruptedException {
        if (!process.waitFor(30, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            fail(name + " did not end");
        }
        return process.exitValue();
    }

    @Override
    public void close() throws Exception {
        if (process.isAlive()) {
            send("bukkit".equals(host) ? "stop" : "end");
            waitFor();
        }
    }

    /** Compiles a test-only plug-in's one class against the class path and jars it with its descriptor. */
    public static void plugin(Path jar, String classPath, String cls, String source, String descriptor, String text) throws Exception {
        Path src = Files.createDirectories(Path.of("target", cls));
        Files.writeString(src.resolve(cls + ".java"), source);
        Files.writeString(src.resolve(descriptor), text);
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classPath, src.resolve(cls + ".java").toString()));
        assertEquals(0, java.util.spi.ToolProvider.findFirst("jar").orElseThrow().run(System.out, System.err,
                "--create", "--file", jar.toString(), "-C", src.toString(), "."));
    }

    /** A Redis connection to the local server. */
    public static Jedis redis() {
        return new Jedis("127.0.0.1", 6379);
    }

    /** Runs one statement on the test database. */
    public static void sql(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
             Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }
}

/*
 * Runs the example three times as a separate Java process in one temporary folder. The first run
 * must write the bundled file and print its defaults. The second must print values written into
 * that file, and the third, with a comment-only file, must fall back to the defaults.
 */
package cn.quavevo.mc.auth.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeteaseServerConfigTest {

    /** Runs the example in a fresh JVM whose working folder is dir, as a user would. */
    private static String run(Path dir) throws IOException, InterruptedException {
        // Reusing the current java.home and class path runs the same JDK and classes. A new
        // process is needed because a running JVM cannot change its working folder.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), NeteaseConfigExample.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // stderr is merged into this stream. Reading to the end before waitFor keeps the child
        // from blocking on a full pipe, and it puts any stack trace into the failure message.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), out);
        return out;
    }

    @Test
    void writesBundledFileWhenAbsentAndReadsTheFileThere(@TempDir Path dir) throws Exception {
        String first = run(dir);
        assertTrue(first.contains("auth-url: http://192.168.0.100:9999/check"), first);
        assertTrue(first.contains("game-id: 12345678901234567"), first);
        Path file = dir.resolve("netease.yml");
        assertTrue(Files.exists(file));

        Files.writeString(file, "auth-url: http://127.0.0.1:8080/auth\ngame-id: 42\n");
        String second = run(dir);
        assertTrue(second.contains("auth-url: http://127.0.0.1:8080/auth"), second);
        assertTrue(second.contains("game-id: 42"), second);

        Files.writeString(file, "# all defaults\n");
        String third = run(dir);
        assertTrue(third.contains("auth-url: http://192.168.0.100:9999/check"), third);
        assertTrue(third.contains("game-id: 12345678901234567"), third);
    }
}

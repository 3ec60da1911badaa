package cn.quavevo.mc.auth.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.Yaml;

public final class NeteaseServerConfig {
    private NeteaseServerConfig() {}

    private static boolean loaded = false;
    private static String authUrl = "http://192.168.0.100:9999/check";
    private static String gameId = "12345678901234567";

    static {
        init();
    }

    public static void init() {
        if (loaded) {
            return;
        }
        // Marked loaded before reading, so a failed read is never retried and the defaults stay in
        // effect.
        loaded = true;

        File file = new File("netease.yml");
        if (!file.exists()) {
            try (InputStream in = NeteaseServerConfig.class.getResourceAsStream("/netease.yml")) {
                if (in != null) {
                    // With no bundled netease.yml nothing is written, so the read below fails and
                    // keeps the defaults.
                    Files.copy(in, file.toPath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // An empty or comments-only file loads as null and keeps both defaults.
            Map<String, Object> yaml = Objects.requireNonNullElse(new Yaml().load(Files.readString(file.toPath())), Map.of());
            authUrl = yaml.getOrDefault("auth-url", "http://192.168.0.100:9999/check").toString();
            // A numeric game-id is kept as its text form.
            gameId = yaml.getOrDefault("game-id", "12345678901234567").toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getAuthUrl() {
        return authUrl;
    }

    public static String getGameId() {
        return gameId;
    }
}

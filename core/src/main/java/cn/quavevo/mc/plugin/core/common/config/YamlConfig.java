/*
 * Parses YAML with SnakeYAML into a top-level map and exposes it through the ConfigSection
 * getters. The File overload opens a buffered reader and closes it once parsing ends, even on
 * failure.
 */
package cn.quavevo.mc.plugin.core.common.config;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * 由 SnakeYAML 读取的 YAML 配置.
 */
public class YamlConfig extends ConfigSection {

    private YamlConfig(Map<String, Object> map) {
        super(map);
    }

    public static YamlConfig load(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return load(reader);
        }
    }

    public static YamlConfig load(Reader reader) {
        return new YamlConfig(new Yaml().load(reader));
    }
}

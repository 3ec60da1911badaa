/*
 * Compares the version in an update.yml with a version string fetched over the network and logs
 * the result through the current CoreAPI logger.
 */
package cn.quavevo.mc.plugin.core.common.util;

import cn.quavevo.mc.plugin.core.common.api.CoreAPI;
import cn.quavevo.mc.plugin.core.common.config.YamlConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * 插件更新检查.
 */
public final class UpdateCheckUtils {

    private UpdateCheckUtils() {
    }

    /**
     * 从 update.yml 的 check-url 获取最新版本, 与 version 比较并记录日志.
     */
    public static void checkUpdate(String pluginName, YamlConfig updateYml) throws IOException {
        String version = updateYml.getString("version");
        String newest;
        try (InputStream stream = URI.create(updateYml.getString("check-url")).toURL().openStream()) {
            // The whole body is read as UTF-8 and trimmed, so a trailing newline does not spoil
            // the comparison.
            newest = new String(stream.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        SimpleLogger logger = CoreAPI.getInstance().getLogger();
        // Equality is exact text, so "1.0" and "1.0.0" differ, and any difference is logged as a
        // new version.
        if (newest.equals(version)) {
            logger.info(pluginName + " 已是最新版本 " + version);
        } else {
            logger.info(pluginName + " 发现新版本 " + newest + ", 当前版本 " + version);
        }
    }
}

/*
 * Reads the plugin's config.yml into static fields and offers a shared loader that copies a
 * bundled YAML file into the data folder when it is absent. init must run before the getters,
 * which otherwise return false and null.
 */
package cn.quavevo.mc.plugin.currency.core;

import cn.quavevo.mc.plugin.core.common.config.YamlConfig;
import cn.quavevo.mc.plugin.currency.CurrencyPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * 插件 config.yml 的读取.
 */
public final class CurrencyConfigManager {
    private static boolean enableVault;
    private static String vaultCurrencyID;

    private CurrencyConfigManager() {
    }

    public static void init() {
        YamlConfig config = load(CurrencyPlugin.getInstance(), "config.yml");
        // Defaults to true when the key is missing or is not a YAML boolean, such as a quoted
        // "false".
        enableVault = config.getBoolean("enable-vault", true);
        vaultCurrencyID = config.getString("vault-currency-id");
    }

    /**
     * 读取存档文件夹中的 YAML 文件, 不存在时先复制插件内的同名文件.
     */
    static YamlConfig load(JavaPlugin plugin, String name) {
        File file = new File(plugin.getDataFolder(), name);
        try {
            if (!file.exists()) {
                // Creates the data folder too, since the file sits directly inside it; mkdirs does
                // nothing if the folder already exists.
                file.getParentFile().mkdirs();
                try (InputStream stream = plugin.getResource(name)) {
                    Files.copy(stream, file.toPath());
                }
            }
            return YamlConfig.load(file);
        } catch (IOException e) {
            // Wrapping the IOException lets callers such as init and CurrencyMessage.init do
            // without a throws clause.
            throw new UncheckedIOException(e);
        }
    }

    public static boolean isEnableVault() {
        return enableVault;
    }

    public static String getVaultCurrencyID() {
        return vaultCurrencyID;
    }
}

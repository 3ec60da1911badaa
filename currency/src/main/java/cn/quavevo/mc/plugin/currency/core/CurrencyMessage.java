/*
 * Loads one text per enum constant from messages.yml, looking each up by the constant's exact
 * name, and sends it to a command sender after placeholder substitution. init must run before
 * show, since message is null until then.
 */
package cn.quavevo.mc.plugin.currency.core;

import cn.quavevo.mc.plugin.core.common.config.YamlConfig;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * 插件的语言文本, 读取自 messages.yml.
 */
public enum CurrencyMessage {
    PLAYER_NOT_FOUND,
    CURRENCY_TYPE_NOT_EXIST,
    CURRENCY_TYPE_EXISTED,
    CURRENCY_TYPE_ID_ERROR,
    CURRENCY_CREATE_SUCCESS,
    CURRENCY_CREATE_ERROR,
    CURRENCY_DELETE_SUCCESS,
    CURRENCY_DELETE_ERROR,
    CURRENCY_GIVE_SUCCESS,
    CURRENCY_TAKE_SUCCESS,
    CURRENCY_SET_SUCCESS,
    CURRENCY_SEE_RESULT,
    ERROR_EXCEPTION_ADMIN;

    private String message;

    /**
     * 读取 messages.yml, 不存在时先释放默认文件.
     *
     * @param plugin 插件
     */
    public static void init(@NotNull JavaPlugin plugin) {
        YamlConfig config = CurrencyConfigManager.load(plugin, "messages.yml");
        for (CurrencyMessage value : values()) {
            // A key missing from the file leaves that constant's message null.
            value.message = config.getString(value.name());
        }
    }

    /**
     * 发送文本, 并依次把每对参数的前者替换为后者.
     *
     * @param sender  接收者
     * @param replace 成对的变量与值, 如 "%amount%", "10.0"
     */
    public void show(@NotNull CommandSender sender, @NotNull String... replace) {
        String text = message;
        // Pairs are applied in order, and i + 1 guards the bound: with "%a%", "1", "%b%" the
        // trailing "%b%" has no partner and is skipped.
        for (int i = 0; i + 1 < replace.length; i += 2) {
            text = text.replace(replace[i], replace[i + 1]);
        }
        sender.sendMessage(text);
    }
}

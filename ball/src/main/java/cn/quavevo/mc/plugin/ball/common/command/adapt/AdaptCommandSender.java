/*
 * Platform-neutral view of a command sender: a permission check plus sending Adventure components,
 * with legacy section-sign text turned into a component by the default method.
 */
package cn.quavevo.mc.plugin.ball.common.command.adapt;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.jetbrains.annotations.NotNull;

/**
 * 各平台命令发送者的适配
 */
public interface AdaptCommandSender {
    boolean hasPermission(@NotNull String permission);

    void sendMessage(@NotNull Component message);

    /**
     * 发送带 § 颜色代码的文本
     */
    default void sendMessage(@NotNull String message) {
        // For example, "§aDone" becomes a green "Done".
        sendMessage(LegacyComponentSerializer.legacySection().deserialize(message));
    }
}

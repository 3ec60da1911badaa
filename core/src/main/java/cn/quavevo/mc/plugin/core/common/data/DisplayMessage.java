/*
 * Holds one Adventure component and sends it unchanged to whichever audience is passed to show.
 */
package cn.quavevo.mc.plugin.core.common.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

/**
 * 可展示给玩家的聊天消息.
 */
@Data
@AllArgsConstructor
public class DisplayMessage {

    private Component message;

    public void show(Audience audience) {
        audience.sendMessage(message);
    }
}

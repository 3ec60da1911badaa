/*
 * Version and description strings used by the plugin annotation.
 */
package cn.quavevo.mc.plugin.core.velocity;

public class BuildConstants {

    public static final String VERSION = "1.4.4";
    public static final String DESCRIPTION = "示例作者的 Minecraft 插件开发通用工具包";

}

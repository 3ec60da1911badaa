/*
 * Wraps one YAML mapping and reads typed values out of it, falling back to the caller's default
 * when the stored value has the wrong type.
 */
package cn.quavevo.mc.plugin.core.common.config;

import java.util.Map;

import lombok.AllArgsConstructor;

import org.jetbrains.annotations.Nullable;

/**
 * YAML 配置中的一个节点.
 */
@AllArgsConstructor
public class ConfigSection {

    private final Map<String, Object> map;

    public int getInt(String key, int def) {
        // Any Number is accepted and narrowed, so 2.7 gives 2, while a quoted "5" is a String and
        // yields def.
        return map.get(key) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String key, boolean def) {
        return map.get(key) instanceof Boolean bool ? bool : def;
    }

    @Nullable
    public String getString(String key) {
        Object value = map.get(key);
        // Whatever type is stored is turned into text, so a number 8 comes back as "8".
        return value == null ? null : value.toString();
    }

    /**
     * 获取子节点, 不存在时返回 null.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public ConfigSection getSection(String key) {
        return map.get(key) instanceof Map<?, ?> section ? new ConfigSection((Map<String, Object>) section) : null;
    }
}

/*
 * Immutable currency: an ID that is the key in memory and in the database, a display name, and the
 * balance assumed for a player with no row.
 */
package cn.quavevo.mc.plugin.currency.data;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.jetbrains.annotations.NotNull;

/**
 * 货币类型.
 */
@Getter
@AllArgsConstructor
public class CurrencyType {
    @NotNull
    private final String id;
    @NotNull
    private final String name;
    private final double defaultAmount;

    /**
     * 新建货币类型: 名称即ID, 默认金额为 0.
     *
     * @param id 货币ID
     */
    public CurrencyType(@NotNull String id) {
        this(id, id, 0);
    }
}

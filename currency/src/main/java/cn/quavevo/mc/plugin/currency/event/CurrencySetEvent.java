/*
 * Asynchronous Bukkit event for setting a balance, carrying a player UUID, a currency type and an
 * amount; the class-level setters let listeners replace each value.
 */
package cn.quavevo.mc.plugin.currency.event;

import cn.quavevo.mc.plugin.currency.data.CurrencyType;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * 设置玩家货币前触发的异步事件, 改动的值即写入的值.
 */
@Getter
@Setter
public class CurrencySetEvent extends Event {
    /**
     * Lombok turns this into a static getHandlerList, which Bukkit requires of every event class.
     */
    @Getter
    private static final HandlerList handlerList = new HandlerList();
    @NotNull
    private UUID uuid;
    @NotNull
    private CurrencyType type;
    private double amount;

    public CurrencySetEvent(@NotNull UUID uuid, @NotNull CurrencyType type, double amount) {
        // Passing true marks the event asynchronous, and Bukkit refuses to fire such an event from
        // the main thread.
        super(true);
        this.uuid = uuid;
        this.type = type;
        this.amount = amount;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlerList;
    }
}

/*
 * Value source for CompletableTask.supplyAsync; any exception it throws marks the task failed.
 */
package cn.quavevo.mc.plugin.currency.async;

public interface SupplyTask<T> {
    T call() throws Exception;
}

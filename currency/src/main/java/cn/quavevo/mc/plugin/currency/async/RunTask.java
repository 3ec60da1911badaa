/*
 * Work for CompletableTask.runAsync; any exception it throws marks the task failed.
 */
package cn.quavevo.mc.plugin.currency.async;

public interface RunTask {
    void run() throws Exception;
}

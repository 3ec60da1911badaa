/*
 * Names each new thread after a fixed prefix plus a running counter, and the atomic counter keeps
 * numbers distinct when threads are created concurrently.
 */
package cn.quavevo.mc.plugin.core.common.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;

/**
 * 创建名为 "name - N" 的线程.
 */
@RequiredArgsConstructor
public class NamedThreadFactory implements ThreadFactory {

    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(@NotNull Runnable runnable) {
        // incrementAndGet runs before use, so with the prefix worker the first thread is "worker -
        // 1", not 0.
        return new Thread(runnable, name + " - " + count.incrementAndGet());
    }
}

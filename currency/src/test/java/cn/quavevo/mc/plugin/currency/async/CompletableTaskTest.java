/*
 * Tests CompletableTask's completion contract: callbacks added before or after completion each run
 * once, a second completion throws IllegalStateException, get returns the value or rethrows the
 * failure, and orElse waits, replaces only a null value and wraps a failure in RuntimeException.
 * The last test races callback registration against completion on another thread.
 */
package cn.quavevo.mc.plugin.currency.async;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The completion rules the currency commands and the Vault hook rest on.
 */
class CompletableTaskTest {

    @Test
    void successRunsWaitingAndLateCallbacksOnceAndCompletesOnlyOnce() throws Throwable {
        CompletableTask<String> task = new CompletableTask<>();
        List<String> seen = new ArrayList<>();
        // The onFailed callback must never run once the task has succeeded.
        task.onSuccess(seen::add).onFailed(e -> seen.add("failed"));
        task.completed("a");
        task.onSuccess(value -> seen.add(value + "!"));
        assertEquals(List.of("a", "a!"), seen);
        assertEquals("a", task.get());
        // Completion happens at most once, so failing an already completed task throws.
        assertThrows(IllegalStateException.class, () -> task.failed(new Exception()));
    }

    @Test
    void failureReachesOnFailedAndIsRethrownByGet() {
        CompletableTask<String> task = new CompletableTask<>();
        Exception cause = new Exception("x");
        task.failed(cause);
        List<Throwable> seen = new ArrayList<>();
        task.onSuccess(value -> seen.add(null)).onFailed(seen::add);
        assertEquals(List.of(cause), seen);
        assertSame(cause, assertThrows(Exception.class, task::get));
        assertSame(cause, assertThrows(RuntimeException.class, () -> task.orElse("d")).getCause());
    }

    @Test
    void orElseWaitsForCompletionAndReplacesOnlyNull() {
        CompletableTask<String> empty = new CompletableTask<>();
        // orElse may start before this thread completes the task, so it must block; the null
        // result then yields the default.
        new Thread(() -> empty.completed(null)).start();
        assertEquals("d", empty.orElse("d"));
        CompletableTask<String> full = new CompletableTask<>();
        full.completed("v");
        assertEquals("v", full.orElse("d"));
    }

    @Test
    void callbacksAddedWhileTheTaskEndsStillRunAndGetSeesTheFailure() throws Exception {
        Exception cause = new Exception("x");
        // Many rounds make registration likely to overlap completion; a lost callback leaves runs
        // below 2.
        for (int i = 0; i < 50_000; i++) {
            CompletableTask<String> done = new CompletableTask<>();
            CompletableTask<String> fail = new CompletableTask<>();
            AtomicInteger runs = new AtomicInteger();
            CountDownLatch go = new CountDownLatch(1);
            Thread ender = new Thread(() -> {
                // Busy-waiting lets the ender start completing right as the main thread begins
                // registering.
                while (go.getCount() > 0) {
                    Thread.onSpinWait();
                }
                done.completed("v");
                fail.failed(cause);
            });
            ender.start();
            go.countDown();
            done.onSuccess(value -> runs.incrementAndGet());
            fail.onFailed(e -> runs.incrementAndGet());
            assertSame(cause, assertThrows(Exception.class, fail::get));
            // Join before reading runs, since the callbacks may run on the ender thread.
            ender.join();
            assertEquals(2, runs.get(), "round " + i);
        }
    }
}

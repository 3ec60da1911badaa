/*
 * A one-shot result holder for work run on the CoreAPI executor. The state starts as RUNNING and
 * moves once to COMPLETED or FAILED; completing a task a second time throws IllegalStateException.
 * runAsync and supplyAsync submit the work and record its result or caught exception. Callbacks
 * added while the task is running are queued and later run on the completing thread; callbacks
 * added afterwards run at once on the caller's thread. join waits on the task's own monitor, and
 * get rethrows a stored failure.
 */
package cn.quavevo.mc.plugin.currency.async;

import cn.quavevo.mc.plugin.core.common.api.CoreAPI;
import cn.quavevo.mc.plugin.currency.CurrencyPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 异步运行任务完成控制.
 *
 * @param <T> 任务返回值类型
 */
public class CompletableTask<T> {
    /**
     * Queued success callbacks, run in the order they were added when completed() fires.
     */
    @NotNull
    private final List<Consumer<T>> onSuccess;
    @NotNull
    private final List<Consumer<Throwable>> onFailed;
    @NotNull
    private volatile State state = State.RUNNING;
    @Nullable
    private T value;
    @Nullable
    private Throwable throwable;

    public CompletableTask() {
        this.onSuccess = new ArrayList<>();
        this.onFailed = new ArrayList<>();
    }

    @NotNull
    public static CompletableTask<Void> runAsync(@NotNull RunTask runTask) {
        CompletableTask<Void> task = new CompletableTask<>();
        CoreAPI.getInstance().getExecutorService().submit(() -> {
            try {
                runTask.run();
                task.completed(null);
            } catch (Exception e) {
                task.failed(e);
            }
        });
        return task;
    }

    @NotNull
    public static <T> CompletableTask<T> supplyAsync(@NotNull SupplyTask<T> supplyTask) {
        CompletableTask<T> task = new CompletableTask<>();
        CoreAPI.getInstance().getExecutorService().submit(() -> {
            try {
                // The supplier's return value, null included, becomes the task's value.
                task.completed(supplyTask.call());
            } catch (Exception e) {
                task.failed(e);
            }
        });
        return task;
    }

    public void completed(@Nullable T value) {
        // Completion happens once: a call after COMPLETED or FAILED throws IllegalStateException.
        if (this.state != State.RUNNING) {
            throw new IllegalStateException();
        }

        this.value = value;
        // The value is written before the volatile state, so a thread that sees COMPLETED also
        // sees the value. The state changes under the monitor that onSuccess holds, so a callback
        // is either added before the loop below or run by onSuccess itself. notifyAll wakes
        // threads blocked in join.
        synchronized (this) {
            this.state = State.COMPLETED;
            this.notifyAll();
        }

        // Runs on the completing thread, which is the executor worker for runAsync and
        // supplyAsync. Each callback's exception is logged, so one failing callback does not stop
        // the rest.
        for (Consumer<T> success : this.onSuccess) {
            try {
                success.accept(value);
            } catch (Throwable e) {
                CurrencyPlugin.error(e);
            }
        }
    }

    public void failed(@Nullable Throwable throwable) {
        if (this.state != State.RUNNING) {
            throw new IllegalStateException();
        }

        // Cleared so a failed task never reports a value.
        this.value = null;
        this.throwable = throwable;
        synchronized (this) {
            this.state = State.FAILED;
            this.notifyAll();
        }

        for (Consumer<Throwable> consumer : this.onFailed) {
            try {
                consumer.accept(throwable);
            } catch (Throwable e) {
                CurrencyPlugin.error(e);
            }
        }
    }

    @NotNull
    public synchronized CompletableTask<T> onSuccess(@NotNull Consumer<T> consumer) {
        // Runs under the same monitor as the state write, so a callback added after completion
        // runs here with the stored value. If the task has already FAILED, the consumer is only
        // stored and is never called.
        if (this.state == State.COMPLETED) {
            try {
                consumer.accept(this.value);
            } catch (Throwable e) {
                CurrencyPlugin.error(e);
            }
        } else {
            this.onSuccess.add(consumer);
        }
        return this;
    }

    @NotNull
    public synchronized CompletableTask<T> onFailed(@NotNull Consumer<Throwable> consumer) {
        // Mirrors onSuccess: on an already COMPLETED task, a failure consumer is stored but never
        // called.
        if (this.state == State.FAILED) {
            try {
                consumer.accept(this.throwable);
            } catch (Throwable e) {
                CurrencyPlugin.error(e);
            }
        } else {
            this.onFailed.add(consumer);
        }
        return this;
    }

    public void join() throws InterruptedException {
        // 在锁内检查状态，避免错过完成时的通知
        synchronized (this) {
            // The loop re-checks the state after each wake-up, including spurious ones.
            while (this.state == State.RUNNING) {
                this.wait();
            }
        }
    }

    public void joinSilent() {
        try {
            join();
        } catch (InterruptedException e) {
            // Turns the checked interruption into an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    public T get() throws Throwable {
        join();
        // After join, the state is COMPLETED or FAILED. A failure recorded with a null throwable
        // falls through to default and returns null.
        switch (this.state) {
            case COMPLETED:
                return this.value;
            case FAILED:
                if (this.throwable != null) {
                    throw this.throwable;
                }
            default:
                return null;
        }
    }

    public T getSilent() {
        try {
            return get();
        } catch (Throwable e) {
            // Wraps the task's own exception, or an interruption, in a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public T orElse(T defaultValue) {
        // Failures still throw through getSilent; only a null result is replaced, so a supplier
        // returning null with orElse(0.0) yields 0.0.
        T value = getSilent();
        if (value == null)
            return defaultValue;
        else
            return value;
    }

    public enum State {
        RUNNING, COMPLETED, FAILED
    }
}

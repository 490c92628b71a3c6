/*
 * Optional global hooks that can replace a scheduler as it is created, wrap an existing scheduler,
 * or decorate each task before it runs. Each entry point rejects a null argument, reads its
 * volatile handler once, and returns the input unchanged or, for creation, calls the Callable when
 * no handler is set. Exceptions from the Callable or a hook go through ErrorHandler.rethrow, and a
 * null scheduler from either path throws NullPointerException.
 */
package weltania.stopapp;

import java.util.concurrent.Callable;

public final class SchedulerHooks {

    public static volatile HookFunction<Callable<Scheduler>, Scheduler> initHandler;

    public static volatile HookFunction<Scheduler, Scheduler> onSchedulerHandler;

    public static volatile HookFunction<Runnable, Runnable> onScheduleHandler;

    public static Scheduler initScheduler(Callable<Scheduler> scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        // The volatile handler is read once into a local, so a concurrent change between the null
        // check and the call cannot leave f null.
        HookFunction<Callable<Scheduler>, Scheduler> f = initHandler;
        if (f == null) {
            return callScheduler(scheduler);
        }
        return applyCallableHook(f, scheduler);
    }

    public static Scheduler callScheduler(Callable<Scheduler> scheduler) {
        try {
            Scheduler call = scheduler.call();
            // A Callable that yields null fails here rather than handing a null scheduler to
            // callers.
            if (call == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return call;
        } catch (Throwable ex) {
            // This also catches the NullPointerException thrown just above, so that case goes
            // through rethrow as well.
            ErrorHandler.rethrow(ex);
            // only reached if rethrow returns
            throw null;
        }
    }

    public static Scheduler applyCallableHook(HookFunction<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> value) {
        // Unlike the plain path, the hook gets the Callable itself and decides whether and how to
        // call it.
        Scheduler call = applyFunction(f, value);
        if (call == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return call;
    }

    public static Scheduler onScheduler(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        HookFunction<Scheduler, Scheduler> f = onSchedulerHandler;
        if (f == null) {
            return scheduler;
        }
        return applyFunction(f, scheduler);
    }

    /**
     * Decorates a task before a scheduler runs it.
     */
    public static Runnable onSchedule(Runnable run) {
        if (run == null) {
            throw new NullPointerException("run == null");
        }
        HookFunction<Runnable, Runnable> f = onScheduleHandler;
        if (f == null) {
            // With no hook installed the very same Runnable is returned, so callers pay no
            // wrapping cost.
            return run;
        }
        return applyFunction(f, run);
    }

    /**
     * Shared by all three hooks; any exception a hook throws is passed to ErrorHandler.rethrow.
     */
    public static <T, R> R applyFunction(HookFunction<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            ErrorHandler.rethrow(ex);
            // only reached if rethrow returns
            throw null;
        }
    }

}

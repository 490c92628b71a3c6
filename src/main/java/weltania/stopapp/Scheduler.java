/*
 * Base for schedulers that run Runnables on Workers they create. scheduleDirect creates a worker
 * and passes the task through SchedulerHooks.onSchedule. It then wraps the task in a DisposeTask
 * bound to that worker, schedules it, and returns the DisposeTask as the caller's handle.
 */
package weltania.stopapp;

import java.util.concurrent.TimeUnit;

public abstract class Scheduler
{
    public abstract Worker createWorker();

    /**
     * Creates a new worker for each call. The returned DisposeTask disposes that worker once the task ends
     * or when it is disposed.
     */
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit)
    {
        final Worker w = this.createWorker();

        // Hooks are applied before wrapping, so DisposeTask runs the decorated task.
        final Runnable decoratedRun = SchedulerHooks.onSchedule(run);

        DisposeTask sr = new DisposeTask(decoratedRun, w);

        w.schedule(sr, delay, unit);

        return sr;
    }

    public Disposable scheduleDirect(Runnable run)
    {
        // A zero delay in nanoseconds asks the worker to run the task as soon as it can.
        return this.scheduleDirect(run, 0, TimeUnit.NANOSECONDS);
    }

    static
    {
        TimeUnit.MINUTES.toNanos(Long.getLong(
                "rx2.scheduler.drift-tolerance", 15));
    }

    public static abstract class Worker implements Disposable
    {
        public abstract Disposable schedule(Runnable run, long delay, TimeUnit unit);

        public Disposable schedule(Runnable run)
        {
            return this.schedule(run, 0L, TimeUnit.NANOSECONDS);
        }

        /**
         * Wall-clock time derived from milliseconds and truncated by TimeUnit.convert, so 1500 ms
         * in SECONDS gives 1.
         */
        public long now(TimeUnit unit)
        {
            return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }
    }

    public static final class DisposeTask implements Disposable, Runnable
    {
        public final Runnable task;
        public final Worker worker;
        /**
         * Thread currently executing run(), or null outside it; dispose uses it to tell
         * self-disposal from disposal by another thread.
         */
        public Thread runner;

        public DisposeTask(Runnable run, Worker worker)
        {
            this.task = run;
            this.worker = worker;
        }

        @Override
        public void run()
        {
            this.runner = Thread.currentThread();
            try
            {
                this.task.run();
            }
            finally
            {
                // finally makes disposal happen even when the task throws, and runner is cleared
                // only after dispose so dispose still sees the current thread.
                this.dispose();
                this.runner = null;
            }
        }

        @Override
        public void dispose()
        {
            // When disposal happens inside its own run and the worker is a ThreadWorker,
            // shutdown() is called instead; every other case disposes the worker.
            if ((this.runner == Thread.currentThread()) && (this.worker instanceof ThreadWorker))
            {
                ThreadWorker w = (ThreadWorker) this.worker;
                w.shutdown();
            }
            else
            {
                this.worker.dispose();
            }
        }

    }

}

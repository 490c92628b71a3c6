/*
 * Runs work on the thread that submits it instead of on a pool. Direct schedule calls block the
 * caller: they sleep for any delay and then run the wrapped task. A worker instead queues tasks by
 * due time and submission order. The first submitter drains that queue, while later or nested
 * submissions only add to it, so tasks run one at a time in order. Delayed tasks sleep on the
 * draining thread until they are due and are skipped once the worker is disposed.
 */
package weltania.stopapp;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TrampolineScheduler extends Scheduler {
	public static final TrampolineScheduler INSTANCE = new TrampolineScheduler();

	public static TrampolineScheduler getInstance() {
		return INSTANCE;
	}

	@Override
	public Scheduler.Worker createWorker() {
		return new TrampolineWorker();
	}

	@Override
	public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
		try {
			// Blocks the calling thread for the whole delay; on interrupt, the flag is restored,
			// the error is reported and the task never runs.
			unit.sleep(delay);
			SchedulerPlugins.wrap(run).run();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			SchedulerPlugins.onError(e);
		}

		// The task has already finished or been abandoned, so there is nothing left to cancel.
		return EmptyDisposable.INSTANCE;
	}

	@Override
	public Disposable scheduleNow(Runnable run) {
		SchedulerPlugins.wrap(run).run();
		return EmptyDisposable.INSTANCE;
	}

	public static final class TimedRunnable implements Comparable<TrampolineScheduler.TimedRunnable> {
		public final Runnable block;
		public final long execTime;
		public final int sequence;
		/**
		 * Set by QueueRemover; the drain loop skips entries marked this way.
		 */
		public volatile boolean disposed;

		public TimedRunnable(Runnable block, Long execTime, int sequence) {
			this.block = block;
			this.execTime = execTime.longValue();
			this.sequence = sequence;
		}

		@Override
		public int compareTo(TrampolineScheduler.TimedRunnable that) {
			// Orders by due time, then by sequence, so tasks due at the same time run first-in
			// first-out, e.g. two tasks due at 500 with sequences 3 and 4 run 3 first.
			int result = Preconditions.compareLong(this.execTime, that.execTime);
			return result == 0 ? Preconditions.compareInt(this.sequence, that.sequence) : result;
		}
	}

	public static final class DelayedRunnable implements Runnable {
		public final Runnable delegate;
		public final TrampolineScheduler.TrampolineWorker worker;
		public final long execTime;

		public DelayedRunnable(Runnable delegate, TrampolineScheduler.TrampolineWorker worker, long execTime) {
			this.delegate = delegate;
			this.worker = worker;
			this.execTime = execTime;
		}

		@Override
		public void run() {
			// Checked before and after the sleep, so disposing during the wait stops the task.
			if (!this.worker.disposed) {
				long now = this.worker.now(TimeUnit.MILLISECONDS);
				if (this.execTime > now) {
					try {
						// Sleeps on the draining thread, holding back every queued task behind
						// this one until it is due.
						Thread.sleep(this.execTime - now);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						SchedulerPlugins.onError(e);
						return;
					}
				}

				if (!this.worker.disposed) {
					this.delegate.run();
				}
			}
		}
	}

	public static final class TrampolineWorker extends Scheduler.Worker implements Disposable {
		public final PriorityBlockingQueue<TrampolineScheduler.TimedRunnable> queue = new PriorityBlockingQueue<>();
		/**
		 * Counts drain requests; a nonzero value means some thread is already draining.
		 */
		public final AtomicInteger wip = new AtomicInteger();
		/**
		 * Gives each task a rising sequence used to break ties in compareTo.
		 */
		public final AtomicInteger counter = new AtomicInteger();
		public volatile boolean disposed;

		@Override
		public void dispose() {
			this.disposed = true;
		}

		@Override
		public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
			// The due time is absolute milliseconds on the worker clock, e.g. now 1000 plus a
			// 2-second delay gives 3000.
			long execTime = this.now(TimeUnit.MILLISECONDS) + unit.toMillis(delay);
			return this.enqueue(new TrampolineScheduler.DelayedRunnable(run, this, execTime), execTime);
		}

		@Override
		public Disposable scheduleNow(Runnable run) {
			return this.enqueue(run, this.now(TimeUnit.MILLISECONDS));
		}

		public Disposable enqueue(Runnable run, long execTime) {
			if (this.disposed) {
				return EmptyDisposable.INSTANCE;
			} else {
				TrampolineScheduler.TimedRunnable timedRunnable = new TrampolineScheduler.TimedRunnable(run, Long.valueOf(execTime), this.counter.incrementAndGet());
				this.queue.add(timedRunnable);
				// Only the caller that moves wip from 0 drains; others, including tasks scheduled
				// from inside a running task, just queue and get a handle that can remove their
				// entry.
				if (this.wip.getAndIncrement() != 0) {
					return RxJavaPlugins.onSchedule(new TrampolineScheduler.TrampolineWorker.QueueRemover(timedRunnable));
				} else {
					int missed = 1;

					// Drain the queue on the calling thread until it is empty or the worker is disposed
					while (!this.disposed) {
						TrampolineScheduler.TimedRunnable po = this.queue.poll();
						if (po == null) {
							// Subtracts the requests already seen, and draining goes on while more
							// remain; e.g. if wip is 2 after a nested enqueue, the first empty
							// poll leaves 1, and the next gives 0 and returns.
							missed = this.wip.addAndGet(-missed);
							if (missed == 0) {
								return EmptyDisposable.INSTANCE;
							}
						} else if (!po.disposed) {
							po.block.run();
						}
					}

					// Reached only after disposal, so pending tasks are dropped.
					this.queue.clear();
					return EmptyDisposable.INSTANCE;
				}
			}
		}

		public final class QueueRemover implements Runnable {
			public final TrampolineScheduler.TimedRunnable task;

			public QueueRemover(TrampolineScheduler.TimedRunnable task) {
				this.task = task;
			}

			@Override
			public void run() {
				// Marking first lets the drain loop skip the entry even if it polls it before
				// remove takes it out.
				this.task.disposed = true;
				TrampolineWorker.this.queue.remove(this.task);
			}
		}
	}
}

/*
 * Subscribes to an upstream source on a Scheduler instead of the calling thread, passing every
 * event through unchanged. subscribeActual first gives the downstream observer a
 * SubscribeOnObserver. It then schedules a SubscribeTask that later subscribes the source to that
 * same observer. The observer holds two disposables, the scheduled task in itself as an
 * AtomicReference and the upstream one in field s, and dispose releases both.
 */
package weltania.stopapp;

import java.util.concurrent.atomic.AtomicReference;

public final class SubscribeOnObservable<T> extends SourceObservable<T, T>
{
    public final Scheduler scheduler;

    public SubscribeOnObservable(Subscribable<T> source, Scheduler scheduler)
    {
        super(source);
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(final ValueObserver<? super T> s)
    {
        final SubscribeOnObserver<T> parent = new SubscribeOnObserver<T>(s);

        // onSubscribe comes before scheduling so the downstream holds a handle it can dispose even
        // before the source is subscribed.
        s.onSubscribe(parent);

        // Storing the scheduler's disposable here ties the pending subscription to this observer's
        // dispose.
        parent.setDisposable(scheduler.scheduleDirect(new SubscribeTask(parent)));
    }

    public static final class SubscribeOnObserver<T> extends AtomicReference<Disposable> implements ValueObserver<T>, Disposable
    {
        public static final long serialVersionUID = 8094547886072529208L;
        public final ValueObserver<? super T> actual;
        public final AtomicReference<Disposable> s;

        public SubscribeOnObserver(ValueObserver<? super T> actual)
        {
            this.actual = actual;
            this.s = new AtomicReference<Disposable>();
        }

        @Override
        public void onSubscribe(Disposable d)
        {
            // The upstream disposable goes into s through DisposableUtils.setOnce, separate from
            // the task disposable held in this object.
            DisposableUtils.setOnce(this.s, d);
        }

        @Override
        public void onNext(T t)
        {
            this.actual.onNext(t);
        }

        @Override
        public void onError(Throwable t)
        {
            this.actual.onError(t);
        }

        @Override
        public void onComplete()
        {
            this.actual.onComplete();
        }

        @Override
        public void dispose()
        {
            DisposableUtils.dispose(this.s);
            DisposableUtils.dispose(this);
        }

        /**
         * Reads only the scheduled-task reference held in this object, not the upstream reference
         * in s.
         */
        public boolean isDisposed()
        {
            return DisposableUtils.isDisposed(this.get());
        }

        public void setDisposable(Disposable d)
        {
            DisposableUtils.setOnce(this, d);
        }
    }

    public final class SubscribeTask implements Runnable
    {
        public final SubscribeOnObserver<T> parent;

        public SubscribeTask(SubscribeOnObserver<T> parent)
        {
            this.parent = parent;
        }

        @Override
        public void run()
        {
            // Runs on the scheduler's worker, so the source's subscribe work happens there rather
            // than on the subscribing thread.
            SubscribeOnObservable.this.source.subscribe(this.parent);
        }
    }
}

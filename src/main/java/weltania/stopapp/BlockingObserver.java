/*
 * Turns a single, maybe or completion source into a blocking call. The latch starts at 1, and the
 * first of onNext, onError or onComplete releases blockingGet, which then returns the stored value
 * or rethrows the stored error. A completion with no value yields null.
 */
package weltania.stopapp;

import java.util.concurrent.CountDownLatch;

public final class BlockingObserver<T> extends CountDownLatch implements SingleValueObserver<T>, CompletionObserver, MaybeValueObserver<T>
{
    public T value;
    public Throwable error;
    public Disposable disposable;
    public volatile boolean disposed;
    
    public BlockingObserver() {
        super(1);
    }
    
    @Override
    public void onSubscribe(final Disposable d) {
        // If dispose() ran before subscription, the late Disposable is disposed at once. The flag
        // is volatile, so a dispose from another thread is seen here.
        this.disposable = d;
        if (this.disposed) {
            d.dispose();
        }
    }
    
    @Override
    public void onNext(final T value) {
        this.value = value;
        this.countDown();
    }
    
    @Override
    public void onError(final Throwable error) {
        this.error = error;
        this.countDown();
    }
    
    @Override
    public void onComplete() {
        this.countDown();
    }
    
    public void dispose() {
        this.disposed = true;
        final Disposable d = this.disposable;
        if (d != null) {
            d.dispose();
        }
    }
    
    // Waits for a terminal event, then returns the value or rethrows the error
    public T blockingGet() {
        // Skips waiting when a terminal event has already arrived. An interrupt disposes the
        // upstream before it is rethrown.
        if (this.getCount() != 0L) {
            try {
                BlockingGuard.verifyNonBlocking();
                this.await();
            } catch (final InterruptedException e) {
                this.dispose();
                throw ExceptionUtil.wrapOrThrow(e);
            }
        }
        final Throwable error = this.error;
        if (error != null) {
            throw ExceptionUtil.wrapOrThrow(error);
        }
        return this.value;
    }
}

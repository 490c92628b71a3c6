/*
 * Thread-safe form of SimplePool: offer and take run under one shared lock object, so concurrent
 * callers cannot change the pool at the same time, and the maximum size passes to the base pool.
 */
package weltania.stopapp;

public class SyncPool<T> extends SimplePool<T> {
    public final Object lock = new Object();

    public SyncPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public boolean offer(T instance) {
        synchronized (lock) {
            return super.offer(instance);
        }
    }

    @Override
    public T take() {
        synchronized (lock) {
            return super.take();
        }
    }
}

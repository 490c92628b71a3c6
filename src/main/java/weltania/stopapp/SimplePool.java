/*
 * A fixed-capacity stack of reusable instances: offer pushes onto the end of the array, and take
 * pops the most recently offered one, or returns null when empty. The capacity is fixed by the
 * constructor and never grows.
 */
package weltania.stopapp;

public class SimplePool<T> implements Queue<T> {
    public final Object[] pool;
    public int size;

    public SimplePool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.pool = new Object[maxPoolSize];
    }

    @Override
    public T take() {
        if (size > 0) {
            final int lastPooledIndex = size - 1;
            // noinspection unchecked
            T instance = (T) pool[lastPooledIndex];
            // Clearing the slot drops the pool's reference to the instance being handed out.
            pool[lastPooledIndex] = null;
            size--;
            return instance;
        }
        return null;
    }

    @Override
    public boolean offer(T instance) {
        // The duplicate check compares by identity across all pooled entries, so each offer costs
        // O(size). A full pool returns false rather than throwing.
        if (isInPool(instance)) {
            throw new IllegalStateException("Already in the pool!");
        }
        if (size < pool.length) {
            pool[size] = instance;
            size++;
            return true;
        }
        return false;
    }

    public final boolean isInPool(T instance) {
        for (int i = 0; i < size; i++) {
            if (pool[i] == instance) {
                return true;
            }
        }
        return false;
    }
}

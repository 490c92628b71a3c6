/*
 * A list that forwards index-based reads and writes to a replaceable backing list and reports each
 * add to subclasses through onAdded. While delegate is null, get, remove and set return null, size
 * returns 0, and add stores nothing but still notifies.
 */
package weltania.stopapp;

import java.util.AbstractList;
import java.util.List;

public abstract class DelegatingList<E> extends AbstractList<E> {
    public List<E> delegate = null;

    public static void dispatchAdded(DelegatingList list, Object item) {
        list.onAdded(item);
    }

    public abstract void onAdded(final E element);

    @Override
    public void add(final int index, final E item) {
        // Each method reads the field once into a local, so the null check and the call use the
        // same list.
        final List<E> delegate = this.delegate;
        if (delegate != null) {
            delegate.add(index, item);
        }
        // onAdded runs after the delegate add, even with no delegate; if delegate.add throws, it
        // is not reached.
        dispatchAdded(this, item);
    }

    @Override
    public E get(final int index) {
        final List<E> delegate = this.delegate;
        return delegate == null ? null : delegate.get(index);
    }

    @Override
    public E remove(final int index) {
        final List<E> delegate = this.delegate;
        return delegate == null ? null : delegate.remove(index);
    }

    @Override
    public E set(final int index, final E item) {
        final List<E> delegate = this.delegate;
        return delegate == null ? null : delegate.set(index, item);
    }

    @Override
    public int size() {
        final List<E> delegate = this.delegate;
        return delegate == null ? 0 : delegate.size();
    }
}

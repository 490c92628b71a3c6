/*
 * Passes on only those source items that satisfy the predicate. Each subscription wraps the
 * downstream observer in a FilterObserver. In push mode it tests every item in onNext; in fused
 * mode it filters inside poll, so the downstream pulls only matching items.
 */
package weltania.stopapp;

public final class FilterObservable<T> extends UpstreamObservable<T, T> {

    //filter function
    public final Predicate<? super T> predicate;

    public FilterObservable(Subscribable<T> source, Predicate<? super T> predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    public void subscribeActual(ValueObserver<? super T> s) {
        source.subscribe(new FilterObserver<>(s, predicate));
    }

    public static final class FilterObserver<T> extends FuseableObserver<T, T> {

        public final Predicate<? super T> predicate;

        public FilterObserver(ValueObserver<? super T> actual, Predicate<? super T> predicate) {
            super(actual);
            this.predicate = predicate;
        }

        @Override
        public void onNext(T item) {
            // While fusion is active (sourceMode non-zero), items are not pushed. A null tells the
            // downstream to drain through poll, and poll applies the predicate.
            if (sourceMode != 0) {
                downstream.onNext(null);
                return;
            }

            boolean next;
            try {
                next = predicate.test(item);
            } catch (Throwable e) {
                fail(e);
                return;
            }
            if (next) {
                downstream.onNext(item);
            }
        }

        @Override
        public T poll() {
            // Skips rejected items until one passes or the queue is empty (null). An exception
            // from the predicate here goes to whoever called poll.
            for (; ; ) {
                T item = queue.poll();
                if (item == null || predicate.test(item)) {
                    return item;
                }
            }
        }

        @Override
        public int requestFusion(int mode) {
            return establishFusion(mode);
        }
    }

}

package weltania.stopapp;

/**
 * Represents an empty observable instance that completes immediately when subscribed to.
 */
public final class EmptySource extends Observables<Object> implements ScalarCallable<Object> {
    public static final Observables<Object> INSTANCE = new EmptySource();

    /**
     * Completes at once and never emits a value.
     */
    @Override
    public void subscribe(ValueObserver<? super Object> observer) {
        ObserverHelper.complete(observer);
    }

    @Override
    public Object call() {
        // Null here matches the source emitting no value.
        return null;
    }
}

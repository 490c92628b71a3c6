/*
 * A source of T values that registers a ValueObserver accepting T or any supertype.
 */
package weltania.stopapp;

public interface Subscribable<T> {
    void subscribe(ValueObserver<? super T> valueObserver);
}

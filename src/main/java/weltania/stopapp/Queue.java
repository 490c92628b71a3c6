package weltania.stopapp;

/**
 * offer reports through its boolean whether the element was accepted; take returns an element.
 */
public interface Queue<T> {

    boolean offer(T t);

    T take();

}

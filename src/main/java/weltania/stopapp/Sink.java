package weltania.stopapp;

/**
 * A callback receiving a single value.
 * <p>Similar to {@link java.util.function.Consumer}.</p>
 *
 */
public interface Sink<T> {

    /**
     * Consumes a single value.
     *
     * @param t the value to consume
     */
    void accept(T t);
}

package weltania.stopapp;

/**
 * Combines two values of different types into one value.
 */
public interface BiCombiner<T1, T2, R> {

    /**
     * Combine the two objects into one object.
     *
     * @param t1 first object
     * @param t2 second object
     * @return object
     */
    R combine(T1 t1, T2 t2);

}

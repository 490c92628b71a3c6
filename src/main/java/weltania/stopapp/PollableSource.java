package weltania.stopapp;

public interface PollableSource<T> {

    /**
     * Re-declares poll from Source, returning the element type T.
     */
    T poll();

}

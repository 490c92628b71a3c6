package weltania.stopapp;

public interface PollableSource<T> extends Source<T> {

    /**
     * Re-declares poll from Source, returning the element type T.
     */
    @Override
    T poll();

}

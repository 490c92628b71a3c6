package weltania.stopapp;

/**
 * An {@link IllegalStateException} that wraps a cause.
 */
public final class WrappedStateException extends IllegalStateException {
    /**
     * A fixed serialVersionUID keeps the serialized form stable across builds.
     */
    public static final long serialVersionUID = 1644750035281290266L;

    /**
     * @param throwable the cause
     */
    public WrappedStateException(Throwable throwable) {
        super(throwable);
    }
}

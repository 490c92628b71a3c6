package weltania.stopapp;

/**
 * Generic callback interface.
 */
@Deprecated
public interface LegacyCallback {

    /**
     * Runs an action.
     */
    void onPrepared();

    /**
     * No Javadoc; its meaning rests on implementers and callers.
     */
    void onFinished();
}

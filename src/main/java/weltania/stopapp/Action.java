package weltania.stopapp;

/**
 * A callback that takes no arguments and returns no result.
 */
public interface Action {

    /**
     * Runs the associated action.
     */
    void invoke();

}

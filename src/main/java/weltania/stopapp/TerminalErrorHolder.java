package weltania.stopapp;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Provides a lightweight way for capturing the occurrence of a terminal event
 * from any thread and check if a terminal event has already been claimed.
 */
public final class TerminalErrorHolder extends AtomicReference<Throwable> {

    public static final long serialVersionUID = 3949248817947090603L;

    public TerminalErrorHolder() {
    }

    /**
     * Stores the given error.
     * @param throwable the exception to store
     * @return true if successful, false if a terminal event has already happened
     */
    public boolean addThrowable(Throwable throwable) {
        // After terminate, this returns false, as the contract above says.
        return ErrorHelper.addThrowable(this, throwable);
    }

    /**
     * Returns true if a terminal event has been received.
     * @return true if a terminal event has been received
     */
    public boolean isTerminated() {
        // An identity check against the shared sentinel. A stored ordinary error does not count as
        // terminated.
        return get() == ErrorHelper.TERMINATED;
    }

    /**
     * Atomically switches to the terminal state and returns the
     * Throwable instance or null.
     * @return the stored Throwable instance or null if not present
     */
    public Throwable terminate() {
        // Per the contract, later addThrowable calls fail once this has run.
        return ErrorHelper.terminate(this);
    }
}

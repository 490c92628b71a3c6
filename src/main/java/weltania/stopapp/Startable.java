package weltania.stopapp;

/**
 * Implementations supply both calls; nothing here enforces calling start before stop.
 */
public interface Startable {
    void start();

    void stop();
}

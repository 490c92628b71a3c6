package weltania.stopapp;

/**
 * Implementations supply both calls; nothing here enforces calling start before stopService.
 */
public interface Startable {
    void start();

    void stopService();
}

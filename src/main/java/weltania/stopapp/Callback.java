package weltania.stopapp;

/**
 * Extends the sink with separate failure and stopped notifications.
 */
public interface Callback extends Sink<PackageNameProvider> {

    void onFailure();

    void onStopped();

}

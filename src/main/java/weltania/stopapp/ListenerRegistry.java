/*
 * Creates Listener objects from callbacks and lets them be added and removed.
 */
package weltania.stopapp;

public interface ListenerRegistry {
    Listener createListener(Listener.Callback callback);

    void addListener(Listener listener);

    void removeListener(Listener listener);
}

/*
 * Listener told of enabled-state changes and of text messages.
 */
package weltania.stopapp;

public interface StateCallback
{
    public void onEnabledChanged(final boolean enabled);
    
    public void onMessage(final String message);
}

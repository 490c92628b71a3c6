package weltania.stopapp;

/**
 * Receives changes of the enabled state and text messages.
 */
public interface StateCallback
{
    public void onEnabledChanged(final boolean p0);
    
    public void onMessage(final String p0);
}

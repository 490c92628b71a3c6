/*
 * Abstract contract for an item that exposes a title, summary, key and enabled state.
 */
package weltania.stopapp;

public abstract class Descriptor {

    public abstract String getTitle();

    public abstract String getSummary();

    public abstract String getKey();

    public abstract boolean isEnabled();

}

/*
 * Abstract base for named items; each subclass supplies its name through getName.
 */
package weltania.stopapp;

public abstract class BaseItem {
    public abstract String getName();

    public void fail() {
        throw null;
    }
}

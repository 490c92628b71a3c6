package weltania.stopapp;

/**
 * A screen that its presenter registers with.
 */
public interface PresenterHost {

    void attach(OptionListener listener);
}

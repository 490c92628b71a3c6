package weltania.stopapp;

/**
 * Apps screen that shows progress and messages and can close itself.
 */
public interface AppsView extends Sink<PresenterContract> {

    void showProgress();

    /**
     * Show message from a string resource.
     *
     * @param resId resource id.
     */
    void showMessageRes(int resId);

    void showMessage(String message);

    void finish();

}

package weltania.stopapp;

/**
 * The package installer screen: shows progress and messages and can close itself.
 */
public interface InstallView extends Sink<PresenterContract> {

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

package weltania.stopapp;

/**
 * What the package installer screen asks of its presenter.
 */
public interface PresenterContract {

    void start();

    void checkPermission();

    void proceedWithoutConfirm();

    InstallPresenter.InstallType getInstallType();
}

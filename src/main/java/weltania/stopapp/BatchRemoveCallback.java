/*
 * Callback of a batch run driven by HomeGridPresenter, which it reaches through the presenter's
 * public fields. Per app it updates the database, the auto-disable list, the selection and the
 * view. Errors go to the presenter's reportError. At the end the sheet is refreshed and loading is
 * hidden.
 */
package weltania.stopapp;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

/**
 * Removing apps from the grid after unfreezing them: each app that comes back unfrozen leaves the
 * store, the auto-freeze list and the grid.
 */
public class BatchRemoveCallback implements BatchToggleCallback {

    public final HomeGridPresenter presenter;

    public BatchRemoveCallback(HomeGridPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAppToggled(AppInfo appInfo) {
        // The data goes first and the view last, so the grid only drops a cell whose app is
        // already gone from the store and from the selection.
        BaseApplication.getAppDatabase().deleteByPackageName(appInfo.getAppPackageName());
        presenter.autoDisableManager.removeApp(appInfo.getAppPackageName(), true);
        presenter.setSelected(appInfo, false);
        presenter.view.removeApp(appInfo);
    }

    @Override
    public void onError(ErrorResult result) {
        presenter.reportError(result);
    }

    @Override
    public void onComplete() {
        // Runs once after all apps are done; the sheet is refreshed for whatever selection
        // remains.
        presenter.view.updateSheetState();
        presenter.hideLoading();
    }
}

package weltania.stopapp;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

/**
 * Removing apps from the grid after unfreezing them: each app that comes back unfrozen leaves the
 * store, the auto-freeze list and the grid.
 */
public class BatchRemoveCallback implements BatchToggleCallback {

    public final AppListPresenter2 presenter;

    public BatchRemoveCallback(AppListPresenter2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAppToggled(AppInfo appInfo) {
        BaseApplication.getAppDatabase().deleteByPackageName(appInfo.getAppPackageName());
        AppListPresenter2.getEnableStore(presenter).removeApp(appInfo.getAppPackageName(), true);
        presenter.setSelected(appInfo, false);
        AppListPresenter2.getView(presenter).removeApp(appInfo);
    }

    @Override
    public void onError(ErrorResult result) {
        AppListPresenter2.showError(presenter, result);
    }

    @Override
    public void onComplete() {
        AppListPresenter2.getView(presenter).updateSheetState();
        presenter.hideLoading();
    }
}

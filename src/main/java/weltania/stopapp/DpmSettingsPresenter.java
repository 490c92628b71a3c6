/*
 * Both the list load and the toggle end in the view: every finished or failed toggle reloads the
 * whole list. Once detachView has run, its null check stops loads from reaching the view.
 */
package weltania.stopapp;

import android.app.Activity;

import weltania.stopapp.bean.AppInfo;

/**
 * Lists the device's apps for DpmSettingsFragment, and freezes or unfreezes the app whose row is
 * clicked or switched, through the mode the user chose; the list is loaded again when that ends,
 * whether or not the app reached its new state.
 */
public class DpmSettingsPresenter implements AppListContract.ListPresenter {

    /**
     * Kept but not used by the methods shown here.
     */
    public Activity activity;
    public AppListContract.ListView view;
    public final AppTaskManager appLoader = new AppTaskManager();
    public final AppBatchToggler toggler = new AppBatchToggler();

    public DpmSettingsPresenter(Activity activity, AppListContract.ListView view) {
        this.activity = activity;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadApps() {
        // After detachView the view is null, so a load that finishes late shows nothing.
        appLoader.loadApps(1, apps -> {
            if (view != null) view.showApps(apps, true);
        });
    }

    /**
     * An enabled app is frozen, a frozen one unfrozen.
     */
    @Override
    public void onAppClick(AppInfo appInfo) {
        // enable() is passed as the flag, so its value picks freezing for an enabled app and
        // unfreezing for a frozen one.
        toggler.toggleApp(appInfo, appInfo.enable(), new BatchToggleCallback() {
            @Override
            public void onComplete() {
                loadApps();
            }

            @Override
            public void onError(ErrorResult result) {
                loadApps();
            }
        });
    }

    @Override
    public void detachView() {
        // Both workers are cancelled before the view is dropped, so their callbacks see a null
        // view at most.
        appLoader.cancelAll();
        toggler.cancel();
        view = null;
    }
}

/*
 * Turns freeze requests into one BackgroundTask run: each request cancels the running task, asks
 * the controller for a task of the chosen mode and runs it on a copy of the list. The overloads
 * all end in that one method, for a single app, a package name or the whole store.
 */
package weltania.stopapp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

/**
 * Freezes (freeze true) or unfreezes apps through the task of the mode the user chose. A new run
 * cancels the one before it.
 */
public class AppBatchToggler {

    public BackgroundTask task;

    public void toggle(List<AppInfo> apps, boolean freeze, BatchToggleCallback callback) {
        cancel();
        // A new task for each run; the field keeps it only so cancel can stop it.
        task = BaseApplication.getController().getBackgroundTask();
        if (task == null) {
            // No mode is chosen yet.
            ErrorResult error = new ErrorResult();
            error.setReason(FailReason.NOT_SET_WORK_MODE);
            callback.onError(error);
            return;
        }
        // Copied, so the caller may change its own list while the run goes on.
        task.execute(new ArrayList<>(apps), freeze, callback);
    }

    public void toggleApp(AppInfo app, boolean freeze, BatchToggleCallback callback) {
        toggle(Collections.singletonList(app), freeze, callback);
    }

    /**
     * The app as the store holds it, or, for an app not in the store, as the device has it.
     */
    public void toggle(String packageName, boolean freeze, BatchToggleCallback callback) {
        AppInfo app = BaseApplication.getAppDatabase().findAppInfo(packageName);
        if (app == null) {
            app = new AppInfo();
            app.setAppPackageName(packageName);
            try {
                app.setEnable(BaseApplication.getContext().getPackageManager()
                        .getApplicationInfo(packageName, PackageFlags.APP_FLAGS).enabled);
            } catch (Exception e) {
                // When the package manager fails, e.g. for an unknown package, the app is taken as
                // enabled.
                app.setEnable(true);
            }
        }
        toggleApp(app, freeze, callback);
    }

    /**
     * Every app in the store. No rule in the tree ties freezing to the purchase, so it narrows
     * nothing.
     */
    public void toggleAll(boolean purchased, boolean freeze, BatchToggleCallback callback) {
        toggle(BaseApplication.getAppDatabase().findAll(), freeze, callback);
    }

    public void cancel() {
        if (task != null) {
            task.cancel();
            // Cleared so a second cancel does nothing.
            task = null;
        }
    }
}

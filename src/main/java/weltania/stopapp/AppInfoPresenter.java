/*
 * Runs the actions of the app info sheet: each action reads the package of the app the view
 * currently shows and hands the work to one helper, which is the batch toggler for freezing,
 * unfreezing and launching, the task manager for loading shortcuts, the shortcut factory for
 * pinning, or the app database for the home list. The constructor passes itself to the view, so
 * the view routes its actions back here. Toggle callbacks close the sheet on error or cancel, and
 * stop cancels pending work in both helpers.
 */
package weltania.stopapp;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import weltania.stopapp.activity.AppInfoActivity;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;
import weltania.stopapp.bean.AppShortcut;

public class AppInfoPresenter implements ShortcutActions {

    public final Context context;

    public final AppTaskManager appLoader;
    public final AppBatchToggler toggler;
    public final ShortcutFactory shortcutFactory;

    public final AppInfoView view;

    public AppInfoPresenter(AppInfoActivity context, AppInfoView view) {
        this.context = context;
        this.view = view;

        appLoader = new AppTaskManager();
        toggler = new AppBatchToggler();
        shortcutFactory = new ShortcutFactory(context);

        // Runs last, after every helper exists, so the view cannot call back into a half-built
        // presenter.
        view.accept(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        // Cancels pending work in both helpers so no callback reaches the view after it stops.
        appLoader.cancelAll();
        toggler.cancel();
    }

    @Override
    public void onFreeze() {
        // The current app is read when the action runs, so it acts on whatever app the sheet shows
        // at that moment.
        String pkg = view.getCurrentApp().getAppPackageName();
        // Success leaves the view as is. Only an error or a cancel closes the sheet.
        toggler.toggle(pkg, true, new BatchToggleCallback() {
            @Override
            public void onAppToggled(AppInfo info) {
            }

            @Override
            public void onError(ErrorResult error) {
                view.closeSheet();
            }

            @Override
            public void onCancelled() {
                view.closeSheet();
            }
        });
    }

    @Override
    public void onLaunch() {
        String pkg = view.getCurrentApp().getAppPackageName();
        // The launch intent is looked up before any toggle, so an app without one keeps its state
        // and only the toast is shown.
        Intent intent = AppUtils.findLaunchIntent(context.getPackageManager(), pkg);

        if (intent == null) {
            view.showToast(R.string.launcher_activity_not_found);
            return;
        }

        // Enable the app first, then launch it
        toggler.toggle(pkg, false, new BatchToggleCallback() {
            @Override
            public void onAppToggled(AppInfo info) {
                // This runs only in the success callback, so a failed or cancelled toggle never
                // starts the activity.
                startActivitySafely(intent);
            }

            @Override
            public void onError(ErrorResult error) {
                view.closeSheet();
            }

            @Override
            public void onCancelled() {
                view.closeSheet();
            }
        });
    }

    @Override
    public void onUnfreeze() {
        String pkg = view.getCurrentApp().getAppPackageName();
        toggler.toggle(pkg, false, new BatchToggleCallback() {
            @Override
            public void onAppToggled(AppInfo info) {
            }

            @Override
            public void onError(ErrorResult error) {
                view.closeSheet();
            }

            @Override
            public void onCancelled() {
                view.closeSheet();
            }
        });
    }

    @Override
    public void onShortcutSelected(AppShortcut info) {
        shortcutFactory.pin(info);
    }

    @Override
    public void onRemoveFromHome() {
        // Removes the app from the home list by package name and closes the sheet without waiting
        // for a result.
        BaseApplication.getAppDatabase().deleteByPackageName(
                view.getCurrentApp().getAppPackageName());
        view.closeSheet();
    }

    @Override
    public void onShowShortcuts() {
        List<AppInfo> target = new ArrayList<>();
        target.add(view.getCurrentApp());
        // The loader takes a list, so the single current app is wrapped in a one-element
        // list.
        appLoader.loadActivities(target, view::showShortcuts);
    }

    @Override
    public void loadHomeState() {
        // The home flag shows whether the database holds this package at the time of the call.
        boolean onHome = BaseApplication.getAppDatabase().contains(
                view.getCurrentApp().getAppPackageName());
        view.setOnHome(onHome);
    }

    @Override
    public void onAddToHome() {
        BaseApplication.getAppDatabase().insert(
                view.getCurrentApp());
        view.closeSheet();
    }

    /**
     * Any exception from startActivity, such as ActivityNotFoundException, is swallowed, so a
     * failed launch does nothing.
     */
    public final void startActivitySafely(Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception ignore) {
        }
    }
}

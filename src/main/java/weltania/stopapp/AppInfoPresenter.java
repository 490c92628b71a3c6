package weltania.stopapp;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import weltania.stopapp.activity.AppInfoActivity;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;
import weltania.stopapp.bean.AppShortcut;

/**
 * Binds itself to the view in the constructor. Uninstalled, toggled and launched apps are all
 * driven through the view's current app.
 */
public class AppInfoPresenter implements ShortcutActions {

    public final Context context;

    public final AppTaskManager batchOperator;
    public final AppBatchToggler lockDialogHelper;
    public final ShortcutFactory shortcutFactory;

    public final AppListView view;

    public AppInfoPresenter(AppInfoActivity context, AppListView view) {
        this.context = context;
        this.view = view;

        batchOperator = new AppTaskManager();
        lockDialogHelper = new AppBatchToggler();
        shortcutFactory = new ShortcutFactory(context);

        // The view must be able to call back into this presenter once it is constructed, so
        // registration happens last.
        view.accept(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void stopService() {
        // Cancels pending work in both helpers so no callback reaches the view after the service
        // stops.
        batchOperator.cancelAll();
        lockDialogHelper.cancel();
    }

    @Override
    public void onShortcutOpen() {
        String pkg = view.getCurrentApp().getAppPackageName();
        // Success leaves the view as is. Only an error or a cancel refreshes it so it shows the
        // real state again.
        lockDialogHelper.toggle(pkg, true, new BatchToggleCallback() {
            @Override
            public void onAppToggled(AppInfo info) {
            }

            @Override
            public void onError(ErrorResult error) {
                view.refresh();
            }

            @Override
            public void onCancelled() {
                view.refresh();
            }
        });
    }

    @Override
    public void onShortcutToggle() {
        String pkg = view.getCurrentApp().getAppPackageName();
        Intent intent = AppUtils.findLaunchIntent(context.getPackageManager(), pkg);

        // Without a launcher activity there is nothing to open, so the app is not toggled at all.
        if (intent == null) {
            view.removeApp(R.string.launcher_activity_not_found);
            return;
        }

        // Enable the app first, then launch it
        lockDialogHelper.toggle(pkg, false, new BatchToggleCallback() {
            @Override
            public void onAppToggled(AppInfo info) {
                // The launch runs only after the toggle has reported success.
                startActivitySafely(intent);
            }

            @Override
            public void onError(ErrorResult error) {
                view.refresh();
            }

            @Override
            public void onCancelled() {
                view.refresh();
            }
        });
    }

    @Override
    public void onShortcutReset() {
        String pkg = view.getCurrentApp().getAppPackageName();
        lockDialogHelper.toggle(pkg, false, new BatchToggleCallback() {
            @Override
            public void onAppToggled(AppInfo info) {
            }

            @Override
            public void onError(ErrorResult error) {
                view.refresh();
            }

            @Override
            public void onCancelled() {
                view.refresh();
            }
        });
    }

    @Override
    public void onShortcutSelected(AppShortcut info) {
        shortcutFactory.pin(info);
    }

    @Override
    public void onShortcutEdit() {
        BaseApplication.getAppDatabase().deleteByPackageName(
                view.getCurrentApp().getAppPackageName());
        view.refresh();
    }

    @Override
    public void onShortcutDelete() {
        List<AppInfo> target = new ArrayList<>();
        target.add(view.getCurrentApp());
        // The batch operator takes a list, so the single current app is wrapped in a one-element
        // list.
        batchOperator.loadActivities(target, view::showApps);
    }

    @Override
    public void onShortcutPin() {
        boolean success = BaseApplication.getAppDatabase().contains(
                view.getCurrentApp().getAppPackageName());
        view.setLoading(success);
    }

    @Override
    public void onShortcutShare() {
        BaseApplication.getAppDatabase().insert(
                view.getCurrentApp());
        view.refresh();
    }

    /**
     * Any launch failure is swallowed. The caller gets no signal that nothing was started.
     */
    public final void startActivitySafely(Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception ignore) {
        }
    }
}

/*
 * The constructor wires the view and starts watching package changes. start loads apps into
 * updateApps, which diffs them into the adapter. Button clicks turn a snapshot of the selection
 * into batch toggles, shortcut loads, launches or removals. Callbacks refresh single rows, trim
 * the selection and hide the refresh indicator; failures go through reportError to the current
 * controller. The adapter's item list is the one shared copy of the apps, read and changed in
 * place by getAppList, replaceAppAt, updateEnableState and removal.
 */
package weltania.stopapp;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.UserHandle;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DiffUtil;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;
import weltania.stopapp.bean.AppShortcut;

/**
 * Presenter for AppListFragment. It holds the selection, loads and diffs the app list into the
 * fragment's adapter, and runs the enable, disable, launch, shortcut and removal actions.
 */
public class HomeGridPresenter implements AppListPresenter {

    /**
     * Its adapter holds the item list that every list operation here reads and changes.
     */
    public final HomeGridView view;
    public final AppListFragment fragment;
    public final ShortcutFactory shortcutFactory;
    public SearchView.OnQueryTextListener searchListener;
    /**
     * Runs the app, activity and shortcut loads; cancelTasks cancels them all.
     */
    public final AppTaskManager operations;
    /**
     * In this class a flag of false is used to enable apps (sheet enable, launching a frozen app)
     * and true to disable them (main FAB).
     */
    public final AppBatchToggler batchToggler;
    /**
     * Told of each successfully started app and of each package removed by the unchecked dialog
     * path.
     */
    public final AutoDisableManager autoDisableManager;
    /**
     * The presenter's own selection, which onButtonClick copies before acting; resetAppList clears
     * only the adapter's selection, not this list.
     */
    public ArrayList<AppInfo> selected;

    public LauncherPackageMonitor packageMonitor;
    /**
     * One stored method reference, because each evaluation of this::onPackageChanged creates a new
     * object; unregisterListener must receive the same one that registerListener did.
     */
    public final LauncherPackageMonitor.PackageChangeListener packageListener = this::onPackageChanged;

    public HomeGridPresenter(AppListFragment fragment, HomeGridView view) {
        this.view = view;
        this.fragment = fragment;
        operations = new AppTaskManager();
        batchToggler = new AppBatchToggler();
        autoDisableManager = new AutoDisableManager();
        packageMonitor = new LauncherPackageMonitor();
        // Falls back to the application context when the fragment has no activity.
        if (fragment.getActivity() == null) {
            shortcutFactory = new ShortcutFactory(BaseApplication.getContext());
        } else {
            shortcutFactory = new ShortcutFactory(fragment.getActivity());
        }
        selected = new ArrayList<>();
        // Hands this object to the view from inside the constructor, so the fragment's presenter
        // field is set before the constructor returns.
        view.setPresenter(this);
        // Package changes update list entries from here until cancelTasks.
        watchPackages();
    }

    @Override
    public void attach() {
        // Hands the fragment to the current controller, so what preparation happens depends on the
        // chosen freezing mode.
        BaseApplication.getController().onPrepare(fragment);
    }

    @Override
    public void start() {
        // loadApps delivers its result to updateApps.
        operations.loadApps(this::updateApps);
    }

    @Override
    public void updateApps(List<AppInfo> result) {
        // With no old items or an empty result there is nothing to diff, so the list is replaced
        // outright and the adapter selection cleared. On the diff path the selection is kept.
        if (getAppList().isEmpty() || result.isEmpty()) {
            resetAppList(result);
            return;
        }

        // The diff must be computed before saveAppList, because getAppList returns the adapter's
        // own items, which saveAppList replaces.
        AppInfoDiffCallback callback = new AppInfoDiffCallback(getAppList(), result);
        // false turns off move detection, so a reordered app is reported as a removal plus an
        // insertion, which is cheaper to compute.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback, false);

        saveAppList(result);
        // Dispatched after the new items are stored, so the adapter's data already matches the
        // change notifications.
        diffResult.dispatchUpdatesTo(view.getAdapter());

        // Only the diff path hides loading here; resetAppList hides it itself.
        hideLoading();
    }

    @Override
    public List<AppInfo> getAppList() {
        // This is the adapter's live list; removing from it, as removeApp does, changes adapter
        // data directly.
        return view.getAdapter().getItems();
    }

    @Override
    public void cancelTasks() {
        if (operations != null) {
            operations.cancelAll();
        }
        if (batchToggler != null) {
            batchToggler.cancel();
        }

        // Passes onPackageChanged to unregisterListener, undoing watchPackages. Only constructing
        // a new presenter registers it again.
        unwatchPackages();
    }

    @Override
    public void addShortcut(AppShortcut shortcut) {
        // Pins through the factory built in the constructor from the activity or the application
        // context.
        shortcutFactory.pin(shortcut);
    }

    @Override
    public void setSelected(AppInfo info, boolean selected) {
        // add does not check for duplicates, and remove drops only the first equal entry.
        if (selected) {
            this.selected.add(info);
        } else {
            this.selected.remove(info);
        }
    }

    @Override
    public List<AppInfo> getSelected() {
        // Returns the live list; callers such as confirmRemove clear it in place.
        return selected;
    }

    @Override
    public void replaceAppAt(int index, AppInfo app) {
        // Out-of-range indexes, including -1 from a failed indexOf, are ignored.
        if (index < 0 || index >= getAppList().size()) {
            return;
        }
        // Replaces the entry in the adapter's live list at the same position.
        view.getAdapter().setItem(index, app);
    }

    @Override
    public void selectApp(int index, AppInfo info, boolean selected, boolean update) {
        // The selection changes even when update is false; only the row replacement is skipped.
        setSelected(info, selected);
        if (update) {
            replaceAppAt(index, info);
        }
    }

    @Override
    public void onButtonClick(int buttonId) {
        // 捕捉当前选中状态的快照，防止并发修改异常
        List<AppInfo> targetApps = new ArrayList<>(getSelected());

        // Button ids not listed here do nothing.
        switch (buttonId) {
            case R.id.sheet_feature_enable:
                view.setRefreshing(true);
                // With an empty selection this passes an empty list, unlike the main FAB, which
                // falls back to every app.
                batchToggler.toggle(targetApps, false,
                        new BatchToggleCallback() {
                            @Override
                            public void onComplete() {
                                hideLoading();
                                view.updateSheetState();
                            }

                            @Override
                            public void onAppToggled(AppInfo info) {
                                // Apps that come back enabled leave the selection; apps still
                                // disabled stay selected.
                                if (info.enable()) {
                                    setSelected(info, false);
                                }
                                view.refreshApp(info);
                            }

                            @Override
                            public void onError(ErrorResult error) {
                                reportError(error);
                                view.updateSheetState();
                            }
                        });
                break;

            case R.id.sheet_feature_disable:
                // Disable shares the main FAB path, which takes a fresh snapshot of the selection.
                onButtonClick(R.id.main_fab);
                break;

            case R.id.sheet_feature_add:
                // On Android O and later with pinning supported, selecting several apps is refused
                // with a dialog. Otherwise activities are loaded for every target and passed to
                // showShortcuts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && targetApps.size() > 1
                        && shortcutFactory.isPinSupported()) {
                    // Passes no OK listener, so the dialog only informs and no shortcut is made.
                    view.showDialog(fragment.getString(R.string.error_multi_shortcut),
                            null);
                } else {
                    // The loaded activities reach showShortcuts together with the target apps.
                    operations.loadActivities(targetApps,
                            view::showShortcuts);
                }
                break;

            case R.id.sheet_feature_clear:
                for (AppInfo info : targetApps) {
                    // An app no longer in the list gives index -1, so replaceAppAt does nothing,
                    // but the app is still deselected.
                    selectApp(getAppList().indexOf(info), info, false, true);
                }
                view.updateSheetState();
                break;

            // Reached directly and through sheet_feature_disable; in both cases targetApps is the
            // snapshot taken at the top of that call.
            case R.id.main_fab:
                view.setRefreshing(true);

                // An empty selection applies the toggle to every app in the adapter's live list.
                List<AppInfo> targetList = targetApps.isEmpty() ? getAppList() : targetApps;

                // targetList can be the adapter's live list itself, so the toggler walks the same
                // list the rows are drawn from.
                batchToggler.toggle(targetList, true,
                        new BatchToggleCallback() {
                            @Override
                            public void onComplete() {
                                hideLoading();
                                view.updateSheetState();
                            }

                            @Override
                            public void onAppToggled(AppInfo appInfo) {
                                view.refreshApp(appInfo);
                                // Apps that end up disabled are dropped from the selection.
                                if (appInfo.isEnable() == 0 && !getSelected().isEmpty())
                                    setSelected(appInfo, false);
                            }

                            @Override
                            public void onError(ErrorResult error) {
                                reportError(error);
                                view.updateSheetState();
                            }
                        });
                break;

            case R.id.sheet_feature_launch:
                // The indicator turned on here is hidden on every launchApp path: directly, in
                // onComplete, or through reportError.
                view.setRefreshing(true);
                // Relies on exactly one selected app, the only case in which the fragment shows
                // launch. An empty selection would throw IndexOutOfBoundsException.
                launchApp(targetApps.get(0));
                break;

            case R.id.sheet_feature_uninstall:
                // The dialog gets the snapshot, so later selection changes do not alter what is
                // removed.
                confirmRemove(targetApps);
                break;

            case R.id.sheet_feature_share:
                // Same single-selection requirement as launch.
                operations.loadShortcuts(targetApps.get(0), view::showShortcutPopup);
                break;
        }
    }

    public void saveAppList(List<AppInfo> result) {
        // After this, getAppList returns the items of result.
        view.getAdapter().setItems(result);
    }

    public void hideLoading() {
        view.setRefreshing(false);
    }

    @Override
    public void launchApp(final AppInfo info) {
        // Looked up once and reused by both branches below, including the callback that runs after
        // enabling.
        final Intent launchIntent = AppUtils.findLaunchIntent(BaseApplication.getContext().getPackageManager(),
                info.getAppPackageName());

        // Execution continues after the error. startApp ignores a null intent, so a disabled app
        // is still enabled but not started.
        if (launchIntent == null) {
            ErrorResult error = new ErrorResult();
            error.setReason(FailReason.APP_DOESNOT_HAVE_ACTIVITY);
            reportError(error);
        }

        // A nonzero isEnable() means the app is enabled and can be started directly.
        if (info.isEnable() != 0) {
            // The indicator is hidden right after the start attempt, whether or not it succeeded.
            startApp(info, launchIntent);
            hideLoading();
        } else {
            // the app has to be enabled before it can be started
            batchToggler.toggleApp(info, false,
                    new BatchToggleCallback() {
                        @Override
                        public void onComplete() {
                            hideLoading();
                        }

                        @Override
                        public void onAppToggled(AppInfo appInfo) {
                            view.refreshApp(appInfo);
                            // Starts with the intent found before enabling, not a new lookup.
                            startApp(appInfo, launchIntent);
                        }

                        @Override
                        public void onError(ErrorResult error) {
                            // reportError hides loading itself.
                            reportError(error);
                        }
                    });
        }
    }

    @Override
    public boolean isSelected(AppInfo info) {
        // contains uses AppInfo.equals, the same test that setSelected's remove applies.
        return getSelected().contains(info);
    }

    @Override
    public SearchView.OnQueryTextListener getSearchListener() {
        // Created once and reused, so the first change event is skipped only once per presenter.
        if (searchListener == null) {
            searchListener = new SearchView.OnQueryTextListener() {
                boolean changed;

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting consumes the event without filtering, since each change has
                    // already filtered the list.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // the first change event is ignored
                    if (changed) {
                        // The adapter's Filter decides what matches; the query is passed on
                        // untrimmed.
                        view.getAdapter().getFilter().filter(query);
                    } else {
                        changed = true;
                    }
                    return true;
                }
            };
        }
        return searchListener;
    }

    public final void unwatchPackages() {
        packageMonitor.unregisterListener(packageListener);
    }

    public final void watchPackages() {
        // Registers the stored listener object that unwatchPackages later removes.
        packageMonitor.registerListener(packageListener);
    }

    public void resetAppList(List<AppInfo> result) {
        saveAppList(result);
        view.getAdapter().clearSelection();
        if (result.isEmpty()) {
            // An empty result shows the empty-state image and title with a blank message in place
            // of rows.
            view.getAdapter().showLoadFailed(R.drawable.ic_notification_empty,
                    fragment.getString(R.string.apps_empty_title), "");
            view.makeSnackbar(R.string.app_list_empty, Snackbar.LENGTH_LONG).show();
        }
        hideLoading();
    }

    public final void confirmRemove(List<AppInfo> apps) {
        // Without an activity, no dialog appears and nothing is removed.
        if (fragment.getActivity() == null) return;
        ConfirmDialog dialog = new ConfirmDialog(fragment.getActivity());
        dialog.setTitle(R.string.hint);
        dialog.setMessage(R.string.app_uninstall_hint);
        dialog.setCheckText(R.string.disable);
        // The dialog can only be closed through its buttons.
        dialog.setCancelable(false);
        // Shows the check box labelled by setCheckText; its state picks the branch run on OK.
        dialog.setCheckable(true);
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.setPositiveButton(android.R.string.ok,
                (d, which) -> {
                    view.setRefreshing(true);
                    // Checked: the apps go to batchToggler with BatchRemoveCallback. Unchecked:
                    // each app is deleted from the database and autoDisableManager and removed
                    // from the list right away.
                    if (dialog.isChecked()) {
                        batchToggler.toggle(apps, false, new BatchRemoveCallback(this));
                    } else {
                        // When called from onButtonClick, apps is the snapshot, so removeApp
                        // shrinking the live list does not disturb this loop.
                        for (AppInfo app : apps) {
                            // The database row and the auto-disable entry go before the row leaves
                            // the view.
                            BaseApplication.getAppDatabase().deleteByPackageName(app.getAppPackageName());
                            autoDisableManager.removeApp(app.getAppPackageName(), true);
                            view.removeApp(app);
                        }
                        // Clears the selection in place; every app in it was just handled.
                        getSelected().clear();
                        view.updateSheetState();
                        hideLoading();
                    }
                });
        dialog.show();
    }

    /**
     * Called by packageMonitor for each package change. Only the enable state of an app already in
     * the list is updated; no row is added or removed.
     */
    public final void onPackageChanged(String packageName, UserHandle user) {
        ApplicationInfo info;
        // getApplicationInfo throws NameNotFoundException for a package that is no longer
        // installed; any failure ends the update silently.
        try {
            info = BaseApplication.getContext().getPackageManager()
                    .getApplicationInfo(packageName, PackageFlags.APP_FLAGS);
            if (info == null) {
                return;
            }
        }
        catch (Exception e) {
            return;
        }

        AppInfo app = null;
        // There is no break, so the last entry with this package name wins.
        for (AppInfo listItem : getAppList()) {
            if (!listItem.getAppPackageName().equals(packageName)) continue;
            app = listItem;
        }
        // Packages not shown in the list are ignored.
        if (app == null) return;

        updateEnableState(app, info);
    }

    public final void updateEnableState(AppInfo app, ApplicationInfo info) {
        // indexOf uses equals, so the entry found by package name is located again; if it has
        // since left the list, nothing happens.
        int index = getAppList().indexOf(app);
        if (index < 0 || index >= getAppList().size()) return;

        // e.g. under FastMode, an app disabled in system settings gives isInstalled false; if its
        // entry still says enabled, the entry is set to false, redrawn and saved.
        boolean enable = BaseApplication.getController().isInstalled(info);
        // An unchanged state stops here, with no redraw and no database write.
        if (getAppList().get(index).enable() == enable) return;
        app.setEnable(enable);

        // app is the list's own entry, already changed by setEnable; putting it back at its index
        // updates the row.
        view.getAdapter().setItem(index, app);

        // Persists the new state under the package name.
        BaseApplication.getAppDatabase().updateEnable(app.getAppPackageName(), app.isEnable());
    }

    public final void startApp(AppInfo app, Intent intent) {
        if (intent == null) return;
        try {
            // A failure to start is reported to the user. Shortcut sync and recording in
            // autoDisableManager happen only after a successful start.
            BaseApplication.getContext().startActivity(intent);
            syncShortcuts(app);

            autoDisableManager.addApp(app.getAppPackageName(), true);
        }
        catch (Exception e) {
            ErrorResult error = new ErrorResult();
            error.setReason(FailReason.UNKNOWN_REASON);
            reportError(error);
        }
    }

    public final void syncShortcuts(AppInfo appInfo) {
        // Shortcuts are updated only when that setting is on.
        if (!PermissionPreferenceFragment.isSettingEnabled()) return;
        // Refreshes the app's shortcut through the factory.
        shortcutFactory.updateShortcut(appInfo);
    }


    public final void reportError(ErrorResult error) {
        // Loading is hidden before the controller handles the error.
        hideLoading();
        // The controller decides what the user sees, e.g. FastMode's missing-permission snackbar.
        BaseApplication.getController().handleError(fragment, view, error);
    }
}

/*
 * Drives one app list tab. It loads installed apps in the background through an AppTaskManager,
 * sorts them by the saved order, and puts them into the model's adapter, diffing against the
 * current list when both lists are non-empty. It filters through the adapter as search text
 * changes, and adds or removes chosen apps in the app database when a row is toggled. The view
 * supplies only a context and strings, and a null context makes loading, sorting and toggling do
 * nothing.
 */
package weltania.stopapp;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

/**
 * Connects the view with the model's adapter and loads, sorts and diffs the app list.
 */
public class AppListPresenterImpl implements AppListContract
{
    public AppListView view;
    public AppListModel model;
    /**
     * Owns the single background loader; cancelTasks cancels everything it has queued.
     */
    public AppTaskManager appLoader;
    /**
     * Created lazily by getQueryListener and reused afterwards.
     */
    public SearchView.OnQueryTextListener queryListener;
    
    public AppListPresenterImpl(final AppListView view, final AppListModel model) {
        this.view = view;
        this.model = model;
        this.appLoader = new AppTaskManager();
        // Registers itself with the model before any load can run.
        model.setPresenter(this);
    }
    
    @Override
    public void cancelTasks() {
        // Only clears the loader and starts no new load.
        this.appLoader.cancelAll();
    }
    
    @Override
    public SearchView.OnQueryTextListener getQueryListener() {
        if (this.queryListener == null) {
            this.queryListener = new SearchView.OnQueryTextListener() {
                // The flag lives in the cached listener, so it persists across queries.
                public boolean changed;
                
                @Override
                public boolean onQueryTextSubmit(final String s) {
                    // Submitting only consumes the event; filtering happens as the text changes.
                    return true;
                }
                
                @Override
                public boolean onQueryTextChange(final String query) {
                    // The first call only arms the listener; later ones filter the list
                    if (this.changed) {
                        model.getAdapter().getFilter().filter(query);
                    } else {
                        this.changed = true;
                    }
                    return true;
                }
            };
        }
        return this.queryListener;
    }
    
    @Override
    public void start() {
    }
    
    @Override
    public List<AppInfo> getAppList() {
        // The adapter's items are the list this presenter treats as current for diffs, sorting and
        // row refreshes.
        return this.model.getAdapter().getItems();
    }
    
    @Override
    public void loadSortedApps(final int type) {
        // Without a view context, nothing is loaded.
        if (this.view.getViewContext() == null) {
            return;
        }
        // type goes to the loader, which chooses the apps to list. The sort order comes from the
        // saved preference, not from type.
        this.appLoader.loadApps(type, new AppListCallback() {
            @Override
            public void onAppsLoaded(final List<AppInfo> list) {
                // The stored sort type defaults to 0. 0 uses NameComparator and any other value
                // uses UpdateTimeComparator.
                Collections.sort(list, (Integer) PrefUtils.get(AppListPresenterImpl.this.view.getViewContext(), "sp_sort_app_type", 0) == 0 ? new AppComparators.NameComparator() : new AppComparators.UpdateTimeComparator());
                // Reached on the main thread, and only if this load's Future was not cancelled
                // first.
                AppListPresenterImpl.this.showApps(list);
            }
        });
    }
    
    @Override
    public void sortApps(final int type) {
        if (this.view.getViewContext() == null) {
            return;
        }
        // The type is saved first so that later loads sort the same way.
        PrefUtils.put(this.view.getViewContext(), "sp_sort_app_type", type);
        final List<AppInfo> apps = this.getAppList();
        // Sorting a copy keeps the adapter's current list intact for the diff in showApps.
        final ArrayList<AppInfo> collection = new ArrayList<AppInfo>();
        collection.addAll(apps);
        // Uses type with the same rule as the saved value: 0 sorts by name, anything else by
        // update time.
        Collections.sort(collection, type == 0 ? new AppComparators.NameComparator() : new AppComparators.UpdateTimeComparator());
        this.showApps(collection);
    }
    
    @Override
    public void showApps(final List<AppInfo> list) {
        // An empty old or new list gets a full refresh instead of a diff.
        if (this.getAppList().isEmpty() || list.isEmpty()) {
            this.updateList(list);
            return;
        }
        // The diff must be computed against the current list before setList replaces it.
        final DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new AppInfoDiffCallback(this.getAppList(), list), false);
        // setList swaps in the new list without notifying, so the dispatched diff below is the
        // only change notice the adapter gets.
        this.setList(list);
        diff.dispatchUpdatesTo(this.model.getAdapter());
    }
    
    public final void setList(final List<AppInfo> list) {
        // false asks the model not to notify. Every caller here notifies afterwards, either
        // through a diff or through notifyDataSetChanged.
        this.model.showAppList(list, false);
    }
    
    public void refreshItem(final int position, final AppInfo appInfo) {
        // Indices outside the current list are ignored.
        if (position >= 0 && position < this.getAppList().size()) {
            this.model.getAdapter().setItem(position, appInfo);
        }
    }
    
    @Override
    public boolean isChosen(final AppInfo appInfo) {
        // An app counts as chosen when its package name is in the app database, whatever its other
        // fields hold.
        return BaseApplication.getAppDatabase().contains(appInfo.getAppPackageName());
    }
    
    @Override
    public void onToggleApp(final AppInfo appInfo, final int position, final boolean enabled) {
        if (this.view.getViewContext() == null) {
            return;
        }
        if (enabled) {
            // Enabling stores the whole AppInfo; disabling removes rows by package name alone.
            BaseApplication.getAppDatabase().insert(appInfo);
        }
        else {
            BaseApplication.getAppDatabase().deleteByPackageName(appInfo.getAppPackageName());
        }
        // Runs after the database write, and does nothing if position is no longer inside the
        // list.
        this.refreshItem(position, appInfo);
        // Written after every toggle, whether enabling or disabling.
        PrefUtils.put(this.view.getViewContext(), "sp_action_refresh_app", "all");
    }
    
    public void updateList(final List<AppInfo> list) {
        this.setList(list);
        // A full refresh is needed because no diff was computed here, for example when the old
        // list was empty.
        this.model.getAdapter().notifyDataSetChanged();
        if (list.isEmpty()) {
            // An empty list shows the empty-state image and title with a blank message.
            this.model.getAdapter().showLoadFailed(R.drawable.empty, this.view.getString(R.string.apps_empty_title), "");
        }
    }
}

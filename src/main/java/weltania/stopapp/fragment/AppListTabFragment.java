/*
 * Shows one tab of installed apps and records the user's chosen apps in AppInfoDao. initView makes
 * the presenter, builds an adapter whose checked set comes from the store, and asks the presenter
 * to load this tab's apps; the results arrive in showAppList. Taps either return the app to the
 * activity's caller or switch the app in and out of the store. The options menu filters by search
 * text, sorts by name or update time, and shows or hides apps without a launcher activity. Sorting
 * and the showing or hiding run later from idle handlers and share the adapter's list and the
 * allApps cache.
 */
package weltania.stopapp.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import weltania.stopapp.AppClickListener;
import weltania.stopapp.AppComparators;
import weltania.stopapp.AppInfoDao;
import weltania.stopapp.AppListContract;
import weltania.stopapp.AppListPresenterImpl;
import weltania.stopapp.ImageUtils;
import weltania.stopapp.PrefUtils;
import weltania.stopapp.R;
import weltania.stopapp.activity.AppListActivity;
import weltania.stopapp.adapter.AppListAdapter;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.base.BaseFragment;
import weltania.stopapp.bean.AppInfo;

/**
 * Fragment for one tab of the app list. Which apps load depends on the "tab_category" argument,
 * and taps either return a picked app or toggle the app in the store (AppInfoDao).
 */
public class AppListTabFragment extends BaseFragment implements AppListContract.AppListModel {

    /**
     * Created in initView and set to null in onDestroy.
     */
    private AppListAdapter adapter;
    private RecyclerView recyclerView;
    private AppListActivity activity;
    /**
     * Null until setPresenter receives a non-null value. initView, onRetry and onDestroy call it
     * without checking.
     */
    private AppListContract presenter;

    private AppInfoDao appInfoStore;

    /**
     * Null until showAppList receives a list whose first entry is a system app. The show-hidden
     * branch of sortApps walks it.
     */
    private List<AppInfo> allApps;

    /**
     * initView reads "tab_category" from these arguments, so create the fragment here rather than
     * with the bare constructor.
     */
    public static AppListTabFragment newInstance(int position) {
        // The tab position is stored in the arguments, so a fragment recreated by the system still
        // knows its category.
        AppListTabFragment fragment = new AppListTabFragment();
        Bundle args = new Bundle();
        args.putInt("tab_category", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_tab;
    }

    @Override
    protected void initView(View view) {
        // 初始化 Activity
        setHasOptionsMenu(true);
        // The host must be an AppListActivity; any other host fails this cast.
        activity = (AppListActivity) getActivity();
        // The instance is not kept here. The presenter field is filled only through setPresenter,
        // and it must be set before loadApps runs below.
        new AppListPresenterImpl(activity, this);
        // 初始化 RecyclerView
        recyclerView = view.findViewById(R.id.recyclerView);
        // The list's size does not depend on its content, so item changes do not force a full
        // layout pass.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity,
                linearLayoutManager.getOrientation()));
        // 初始化数据仓库
        appInfoStore = BaseApplication.getAppDatabase();
        // 更新数据
        Set<String> apps = new HashSet<>();
        // The set is copied from the store once. After that, the adapter's set and the store are
        // kept in step only through setAppChecked.
        for (AppInfo appInfo : appInfoStore.findAll())
            apps.add(appInfo.getAppPackageName());

        // The adapter starts with the package names already in the store, so those rows show as
        // checked.
        adapter = new AppListAdapter(activity, recyclerView, apps);
        recyclerView.setAdapter(adapter);

        // 开始读取数据
        int category = Objects.requireNonNull(getArguments()).getInt("tab_category");
        // Category 0 loads with 2 and category 1 loads with 1. Any other value loads nothing, and
        // the list stays empty.
        switch (category) {
            case 0:
                presenter.loadSortedApps(2);
                break;
            case 1:
                presenter.loadSortedApps(1);
                break;
        }
        // 配置界面事件监听
        setListeners();
    }

    private void setListeners() {

        // setScrolling reloads rows only when scrolling stops, so staying in one scrolling state
        // is cheap.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Dragging and settling both count as scrolling; only the idle state clears it.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        adapter.setScrolling(false);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        adapter.setScrolling(true);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        adapter.setScrolling(true);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });

        adapter.setOnItemClickListener(new AppClickListener<AppInfo>() {
            @Override
            public void onItemClick(AppInfo item, int position) {
                // Pick mode returns the app to the caller with result code 1, with the icon
                // converted to bytes. Otherwise a tap flips the app's membership in the store.
                if (activity.isGetAppMode()) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_package_name", item.getAppPackageName());
                    intent.putExtra("extra_app_name", item.getAppName());
                    intent.putExtra("extra_app_icon", ImageUtils.toBytes(item.getAppIcon()));
                    // The result is set before finish so that the caller receives it. Code 1 is
                    // the value the caller has to check for.
                    activity.setResult(1, intent);
                    activity.finish();
                } else setAppChecked(item, position,
                        !appInfoStore.contains(item.getAppPackageName()));
            }

            @Override
            public void onItemLongClick(AppInfo item, int position) {
                // This calls the override below, whose body is empty.
                onRefresh();
            }

            // Category 0 reloads with 2, and every other category reloads with 1.
            @Override
            public void onRetry() {
                // A tap on the empty list loads the tab again.
                presenter.loadSortedApps(getArguments().getInt("tab_category") == 0 ? 2 : 1);
            }
        });

        // The box path takes its new state from the box after the click, while a row tap works it
        // out from the store.
        adapter.setCheckedChangeListener((item, position, isChecked)
                -> setAppChecked(item, position, isChecked));

    }

    @Override
    public void setPresenter(AppListContract presenter) {
        // A null argument is ignored, and any presenter set earlier is kept.
        if (presenter != null) this.presenter = presenter;
    }

    @Override
    public AppListAdapter getAdapter() {
        return adapter;
    }

    /**
     * A null or empty list, or one whose first entry is not a system app, goes to the adapter
     * unchanged, and allApps keeps its old value.
     */
    @Override
    public void showAppList(List<AppInfo> apps, boolean isNotifyChange) {
        // 重建缓存
        if (apps != null && !apps.isEmpty() && apps.get(0).isSystemApp() == 1) {
            // The full list is cached only when the first item reports isSystemApp() == 1.
            // sortApps later reinserts hidden apps from this cache.
            allApps = apps;
            // 对隐藏的应用进行滤除
            if ((Boolean) PrefUtils.get(activity,
                    activity.getString(R.string.SP_settings_system_cantopen), false))
                adapter.setItems(apps);
            else {
                // When the hide setting is off, hidden apps are left out of what the adapter
                // shows, but they stay in allApps.
                List<AppInfo> tempApps = new ArrayList<>();
                for (AppInfo appInfo : apps)
                    if (!appInfo.isHiddenApp()) tempApps.add(appInfo);
                // Only the shown list is filtered, so the show-hidden path can later put these
                // apps back from allApps.
                adapter.setItems(tempApps);
            }
        } else adapter.setItems(apps);
        // When isNotifyChange is false, the caller is left to refresh the view.
        if (isNotifyChange) adapter.notifyDataSetChanged();
    }

    /**
     * For example, checking app P adds P to the adapter's set, inserts P into the store and
     * rebinds the row at position, so its box shows checked. Unchecking removes P from both
     * places.
     */
    public void setAppChecked(AppInfo item, int position, boolean isChecked) {
        // This updates the set the rows read, which is a different object from the store updated
        // below.
        adapter.setChecked(item, isChecked);
        // The store is updated before the row is redrawn, so the row reflects the new state. The
        // "all" flag is written on every change, checked or not.
        if (isChecked) appInfoStore.insert(item);
        else appInfoStore.deleteByPackageName(item.getAppPackageName());
        adapter.setItem(position, item);
        PrefUtils.put(activity, "sp_action_refresh_app", "all");
    }

    @Override
    public void onDestroy() {
        // Pending load tasks are cancelled before the fragment is torn down, so none of them
        // delivers into a fragment that is going away.
        presenter.cancelTasks();
        super.onDestroy();
        // Handlers still queued by sortApps or onCreateOptionsMenu read adapter and activity, so
        // they have to run before these are cleared.
        adapter = null;
        activity = null;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_applist, menu);

        // The search widget lives in the menu's action view, so it exists only after the menu is
        // inflated above.
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        // The search field shows expanded rather than as a bare icon.
        searchView.setIconifiedByDefault(false);
        // 修改搜索界面的样式
        ((ImageView) searchView.findViewById(R.id.search_mag_icon)).setImageResource(0);
        ((LinearLayout) searchView.findViewById(R.id.search_plate))
                .setBackgroundColor(Color.TRANSPARENT);
        // 搜索事件监听
        searchView.setOnQueryTextListener(queryListener);
        // 菜单项延后到空闲时处理
        Looper.myQueue().addIdleHandler(() -> {
            // This runs once the main queue has nothing left to do, after menu creation has
            // returned. The hide option is checked from the same preference that showAppList
            // reads, with false as the default.
            MenuItem hideMenuItem = menu.findItem(R.id.menu_hide_app);
            hideMenuItem.setChecked((Boolean) PrefUtils.get(activity,
                    activity.getString(R.string.SP_settings_system_cantopen), false));
            // The hide option and the option menu are hidden on the first tab only.
            hideMenuItem.setVisible(activity.tabLayout.getSelectedTabPosition() != 0);

            // A single span object colours both titles, and each title covers its full length.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                    ContextCompat.getColor(activity, R.color.textSecondary));
            MenuItem shortingMenuItem = menu.findItem(R.id.menu_shorting_method);
            SpannableString shortingMenuString = new SpannableString(shortingMenuItem.getTitle());
            shortingMenuString.setSpan(colorSpan, 0, shortingMenuString.length(), 0);
            shortingMenuItem.setTitle(shortingMenuString);

            MenuItem optionMenuItem = menu.findItem(R.id.menu_option);
            SpannableString optionMenuString = new SpannableString(optionMenuItem.getTitle());
            optionMenuString.setSpan(colorSpan, 0, optionMenuString.length(), 0);
            optionMenuItem.setTitle(optionMenuString);

            // The sort group is exclusive, so checking one order unchecks the other.
            menu.setGroupCheckable(R.id.menu_shorting_group, true, true);
            // This uses the same first-tab rule as the hide option above.
            optionMenuItem.setVisible(activity.tabLayout.getSelectedTabPosition() != 0);
            // 初始化排序方式
            int comparator =
                    (int) PrefUtils.get(activity, activity.getString(R.string.SP_COMPARE_APP), 0);
            // A stored value of 0 checks the name item, and any other value checks the update-time
            // item.
            menu.findItem(comparator == 0 ? R.id.menu_shorting_by_name :
                    R.id.menu_shorting_by_updatetime).setChecked(true);

            // After any name or time sort, the next menu creation applies the stored order again
            // to the current list.
            if (sortPending) {
                // The flag is cleared before sorting, but a name or time sort sets it again, so
                // every later menu creation sorts again.
                sortPending = false;
                // A null item means no menu check is toggled; only the list is sorted again.
                sortApps(comparator, null);
            }

            // Returning false removes the idle handler after it has run once.
            return false;
        });
    }

    /**
     * Set by sortApps after a name or time sort, and read and cleared by the next menu creation.
     */
    private boolean sortPending = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button closes the whole activity, not just this tab.
                activity.finish();
                return true;

            case R.id.menu_shorting_by_name:
                sortApps(0, item);
                return true;

            case R.id.menu_shorting_by_updatetime:
                sortApps(1, item);
                return true;

            case R.id.menu_hide_app:
                // The negation of the current checked state is stored here. sortApps flips the
                // item later, so the stored value ends up equal to the new checked state.
                PrefUtils.put(activity,
                        activity.getString(R.string.SP_settings_system_cantopen), !item.isChecked());
                // Code 2 takes the show-or-hide branch of sortApps, not a sort.
                sortApps(2, item);
                return true;

            default:
                // Items not handled here go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * compareNum 0 sorts by name and 1 by update time; both sort the adapter's list in place and
     * store the choice. 2 shows or hides hidden apps. All of this runs deferred, on idle.
     */
    void sortApps(int compareNum, MenuItem item) {
        // The work waits until the main queue is idle, so a change made here happens after the
        // menu has finished handling the tap.
        Looper.myQueue().addIdleHandler(() -> {
            // The item's check state is flipped on each call, so choosing an already checked sort
            // item unchecks it.
            if (item != null) item.setChecked(!item.isChecked());
            if (compareNum != 2) {
                // The list the adapter returns is sorted in place and then handed back through
                // setItems before the whole view is refreshed.
                List<AppInfo> apps = adapter.getItems();
                Collections.sort(apps, compareNum == 0 ?
                        new AppComparators.NameComparator() :
                        new AppComparators.UpdateTimeComparator());
                // The stored choice is what onCreateOptionsMenu uses to check the sort item and to
                // sort again.
                PrefUtils.put(activity, activity.getString(R.string.SP_COMPARE_APP), compareNum);
                adapter.setItems(apps);
                adapter.notifyDataSetChanged();
                sortPending = true;
            } else {
                // This assumes the adapter list keeps allApps' order minus the hidden apps.
                // Example: allApps [A, H, B] and a shown list [A, B]; H goes in at index 1, giving
                // [A, H, B].
                if (item != null && item.isChecked()) {
                    // index counts every position in allApps, hidden apps included, so each hidden
                    // app goes back at its own allApps position.
                    int index = 0;
                    for (AppInfo appInfo : allApps) {
                        if (appInfo.isHiddenApp()) {
                            adapter.getItems().add(index, appInfo);
                            // Each insert is announced on its own, so the list animates only the
                            // rows that were added.
                            adapter.notifyItemInserted(index);
                        }
                        index++;
                    }
                } else {
                    // Each hidden app is taken out where the shown list holds it, since a sort
                    // may have moved it. Removing H from [B, H, A] happens at index 1.
                    for (AppInfo appInfo : allApps) {
                        // indexOf matches by package name through AppInfo.equals, so it finds the
                        // entry even if the list holds a different object for that app.
                        int index = adapter.getItems().indexOf(appInfo);
                        // An app not in the shown list gives -1 and is skipped.
                        if (appInfo.isHiddenApp() && index >= 0) {
                            adapter.getItems().remove(index);
                            adapter.notifyItemRemoved(index);
                        }
                    }
                }
            }
            return false;
        });
    }

    /**
     * Search text is passed to the adapter's filter, which narrows rows by name or package.
     */
    private final SearchView.OnQueryTextListener queryListener =
            new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit handling to the SearchView's default
                    // behaviour.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // The first text change after creation is ignored; every later one filters the
                    // list.
                    if (queryReady) adapter.getFilter().filter(newText);
                    else
                        queryReady = true;
                    // Returning true marks the text change as handled.
                    return true;
                }
            };

    /**
     * Starts false and is set true by the first text change; nothing shown here resets it.
     */
    private boolean queryReady;

}

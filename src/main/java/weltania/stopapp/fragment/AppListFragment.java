/*
 * Shows one tab of installed apps as a list where each row can be checked, and keeps the package
 * names of checked rows in the table_appInfo database table. initView builds the list, seeds the
 * adapter with the package names already stored in that table, asks the presenter to load the
 * tab's apps and wires row clicks and checkbox changes. Both paths send the request to the
 * presenter and run updateAppState, which updates the row and the table together. The options menu
 * adds a search box that filters the adapter and a checkable item that stores a preference and
 * reloads the list.
 */
package weltania.stopapp.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import db.AppDbHelper;

import listener.ItemClickListener;
import listener.ViewClickListener;

import mvp.AppListContract;
import mvp.AppListPresenter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import weltania.stopapp.R;
import weltania.stopapp.activity.AppListActivity;
import weltania.stopapp.adapter.AppListAdapter;
import weltania.stopapp.base.BaseFragment;
import weltania.stopapp.bean.AppInfo;
import weltania.stopapp.util.PrefsUtil;

public class AppListFragment extends BaseFragment implements AppListContract.View {

    public AppListAdapter adapter;

    private AppListActivity activity;
    private AppListContract.Presenter presenter;
    private AppDbHelper dbHelper;

    /**
     * The tab index is stored as the tab_category argument and read back in initView.
     */
    public static AppListFragment newInstance(int position) {
        AppListFragment fragment = new AppListFragment();
        Bundle args = new Bundle();
        args.putInt("tab_category", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_list;
    }

    @Override
    protected void initView(View v) {
        setHasOptionsMenu(true);
        // The cast requires the host to be AppListActivity; the presenter field is assigned only
        // in setPresenter, so the loadApps call below depends on the AppListPresenter built next
        // handing itself back through that method.
        activity = (AppListActivity) getActivity();
        //创建 Presenter 并关联到当前 View
        new AppListPresenter(activity, this);

        RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);

        DividerItemDecoration decoration = new DividerItemDecoration(activity, manager.getOrientation());
        recyclerView.addItemDecoration(decoration);

        dbHelper = new AppDbHelper(activity);
        // Package names already present in table_appInfo are collected into the set the adapter
        // starts with.
        Set<String> disableApps = new HashSet<>();
        for (AppInfo appInfo : dbHelper.queryAll("table_appInfo")) {
            disableApps.add(appInfo.getAppPackageName());
        }

        adapter = new AppListAdapter(activity, recyclerView, disableApps);
        recyclerView.setAdapter(adapter);

        //加载列表
        Bundle bundle = getArguments();
        // Tab 0 maps to presenter code 2 and every other tab to 1; onOptionsItemSelected repeats
        // the same mapping when it reloads.
        int Category = bundle.getInt("tab_category");

        //刷新列表
        presenter.loadApps(Category == 0 ? 2 : 1);

        //Category 为 1 且未设置过时显示系统应用提示
        if (Category == 1 && !(boolean) PrefsUtil.getValue(getContext(),
                R.string.SP_settings_applist_system_app_display, false)) {
            // The hint row reappears each time tab 1 is built until its button is pressed with the
            // checkbox ticked, because the button stores the checkbox state and an unticked box
            // leaves the preference false.
            final LinearLayout layout = v.findViewById(R.id.linearLayout);
            final CheckBox checkBox = v.findViewById(R.id.appListCheckBox);

            layout.setVisibility(View.VISIBLE);
            v.findViewById(R.id.appListButton).setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    PrefsUtil.putValue(getContext(),
                            R.string.SP_settings_applist_system_app_display, checkBox.isChecked());
                    layout.setVisibility(View.GONE);
                }
            });
        }

        initListeners();
    }

    private void initListeners() {
        //单击事件监听器
        adapter.setOnItemClickListener(new ItemClickListener<AppInfo>() {
            @Override
            public void onItemClick(AppInfo model, int position) {
                // The state argument is true when the package is absent from table_appInfo; the
                // same check is evaluated again for updateAppState, which is always told the
                // operation succeeded.
                presenter.switchAppState(model, position,
                        !dbHelper.exists(model.getAppPackageName(), "table_appInfo"));
                updateAppState(model, position,
                        !dbHelper.exists(model.getAppPackageName(), "table_appInfo"), true);
            }

            @Override
            public void onSelectionCleared() {
                // Clearing a selection only forwards to onLoadingStarted, which is empty here.
                AppListFragment.this.onLoadingStarted();
            }
        });

        adapter.setCheckedChangeListener(new AppListAdapter.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(AppInfo app, int position, boolean isChecked) {
                // Unlike the click path, the row and table are updated before the presenter is
                // called.
                updateAppState(app, position, isChecked, true);
                presenter.switchAppState(app, position, isChecked);
            }
        });
    }

    @Override
    public void onLoadingStarted() {
    }

    @Override
    public void setPresenter(AppListContract.Presenter presenter) {
        // A null presenter is ignored and the previous one is kept.
        if (presenter != null) this.presenter = presenter;
    }

    @Override
    public void showApps(List<AppInfo> apps) {
        adapter.setApps(false, apps);
    }

    @Override
    public void showGrantTip(String msg) {
        // The msg argument is not used; the text comes from a string resource, the snackbar stays
        // until dismissed, and its action opens a web page through an ACTION_VIEW intent.
        Snackbar.make(activity.rootView, getString(R.string.if_want_to_use_please_grant_app_dpm), Snackbar.LENGTH_INDEFINITE)
                .setAction("去激活", new ViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        Intent intent =  new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://docs.example/"));
                        startActivity(intent);
                    }
                }).show();
    }

    @Override
    public void updateAppState(AppInfo appInfo, int position, boolean currState, boolean operateSuccess) {
        // The host activity is flagged as changed on every call, whatever the outcome.
        activity.setAppChanged(true);

        // A row is checked when the outcome matches the request: a successful switch with
        // currState true, or a failed one with currState false.
        adapter.setAppChecked(appInfo, operateSuccess == currState);

        // Worked cases: currState true and success give enable 0 and a checked row; true and
        // failure give 1, unchecked; false and success give 1, unchecked; false and failure give
        // 0, checked. So enable is 0 exactly for checked rows.
        int appEnable;
        if (operateSuccess)
            appEnable = currState ? 0 : 1;
        else
            appEnable = currState ? 1 : 0;
        appInfo.setEnable(appEnable);
        adapter.updateItem(position, appInfo);

        // The table follows the checkbox: checked rows are inserted, unchecked rows are deleted by
        // package name.
        if (operateSuccess == currState)
            dbHelper.insert(appInfo, "table_appInfo");
        else
            dbHelper.delete(appInfo.getAppPackageName(), "table_appInfo");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_applist, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setIconifiedByDefault(false);

        // Clearing the magnifier image and giving the search plate a transparent background (color
        // 0) leaves only the text field visible.
        ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setImageResource(0);

        LinearLayout linearLayout = searchView.findViewById(R.id.search_plate);
        linearLayout.setBackgroundColor(0);

        searchView.setOnQueryTextListener(queryListener);

        MenuItem hideItem = menu.findItem(R.id.menu_hide_app);
        // The check state comes from the SP_settings_system_cantopen preference, false when unset.
        hideItem.setChecked((boolean) PrefsUtil.getValue(getActivity(), R.string.SP_settings_system_cantopen, false));
        //第一个标签页不显示隐藏选项
        hideItem.setVisible(activity.tabLayout.getSelectedTabPosition() != 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        } else if (item.getItemId() == R.id.menu_hide_app) {
            // The preference gets the inverted check state before the item is flipped, so both end
            // up holding the same new value; the list is then reloaded with the tab's presenter
            // code.
            PrefsUtil.putValue(getActivity(), R.string.SP_settings_system_cantopen, !item.isChecked());
            item.setChecked(!item.isChecked());

            presenter.loadApps(activity.tabLayout.getSelectedTabPosition() == 0 ? 2 : 1);
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Both handled items return true so the menu event is consumed here.
        return true;
    }

    /**
     * filterReady starts false, so the first text change the SearchView reports after the listener
     * is attached only arms filtering; each later change filters the adapter with the new text.
     */
    private boolean filterReady;
    SearchView.OnQueryTextListener queryListener =  new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the SearchView's default handling; filtering
            // already happens on each change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (filterReady) {
                adapter.getFilter().filter(newText);
            } else {
                filterReady = true;
            }
            return true;
        }
    };
}

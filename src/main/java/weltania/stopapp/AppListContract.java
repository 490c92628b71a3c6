/*
 * Defines how the parts of the app list screen meet. The presenter asks an AppListView for a
 * context and strings, and drives an AppListModel whose adapter holds the shown list. The model
 * receives the presenter through setPresenter. ListView with ListPresenter form a separate pair
 * for a list of apps with a switch each, where the view is handed its presenter.
 */
package weltania.stopapp;

import android.content.Context;

import androidx.appcompat.widget.SearchView;

import java.util.List;

import weltania.stopapp.adapter.AppListAdapter;
import weltania.stopapp.bean.AppInfo;

/**
 * The presenter of an AppListActivity tab (AppListPresenterImpl), with the screen it reports to
 * and the model that holds the tab's adapter.
 */
public interface AppListContract {

    void cancelTasks();

    SearchView.OnQueryTextListener getQueryListener();

    void start();

    List<AppInfo> getAppList();

    void loadSortedApps(int type);

    void sortApps(int type);

    void showApps(List<AppInfo> list);

    boolean isChosen(AppInfo appInfo);

    void onToggleApp(AppInfo appInfo, int position, boolean enabled);

    /**
     * The screen: gives the context to load with, and the texts.
     */
    interface AppListView {

        Context getViewContext();

        String getString(int resId);
    }

    /**
     * A list of apps with a switch each (DpmSettingsFragment).
     */
    interface ListView {

        void showApps(List<AppInfo> appInfos, boolean loadFinish);

        void setPresenter(ListPresenter presenter);
    }

    /**
     * Loads the apps for a ListView and flips the app a row stands for.
     */
    interface ListPresenter {

        void loadApps();

        void onAppClick(AppInfo appInfo);

        void detachView();
    }

    /**
     * Takes the presenter and holds the list's adapter.
     */
    interface AppListModel {

        void setPresenter(AppListContract presenter);

        AppListAdapter getAdapter();

        /**
         * isNotifyChange tells whether the model should notify the adapter itself.
         * AppListPresenterImpl passes false and notifies on its own, by a diff or by a full
         * refresh.
         */
        void showAppList(List<AppInfo> apps, boolean isNotifyChange);
    }
}

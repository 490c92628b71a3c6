/*
 * Contract between the home app grid and its presenter. It covers lifecycle calls, the app list
 * and its updates, per-app selection by item or index, launching apps, adding shortcuts, button
 * clicks by id, and a listener for search queries.
 */
package weltania.stopapp;

import androidx.appcompat.widget.SearchView;

import java.util.List;

import weltania.stopapp.bean.AppInfo;
import weltania.stopapp.bean.AppShortcut;

/**
 * What the home grid asks of its presenter.
 */
public interface AppListPresenter {

    void attach();

    void start();

    void updateApps(List<AppInfo> result);

    List<AppInfo> getAppList();

    void cancelTasks();

    void addShortcut(AppShortcut shortcut);

    void setSelected(AppInfo info, boolean selected);

    List<AppInfo> getSelected();

    void replaceAppAt(int index, AppInfo app);

    void selectApp(int index, AppInfo info, boolean selected, boolean update);

    void onButtonClick(int buttonId);

    void launchApp(AppInfo info);

    boolean isSelected(AppInfo info);

    SearchView.OnQueryTextListener getSearchListener();
}

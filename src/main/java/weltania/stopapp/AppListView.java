package weltania.stopapp;

import java.util.List;

import weltania.stopapp.bean.AppInfo;
import weltania.stopapp.bean.AppShortcut;

/**
 * Receives ShortcutActions as a Sink and shows apps alongside their shortcuts.
 */
public interface AppListView extends Sink<ShortcutActions> {

    void showApps(List<AppInfo> appList, List<AppShortcut> shortcuts);

    AppInfo getCurrentApp();

    void removeApp(int position);

    void refresh();

    void setLoading(boolean loading);
}

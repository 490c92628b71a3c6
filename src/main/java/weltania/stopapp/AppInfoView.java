/*
 * Besides taking ShortcutActions as a Sink, the screen lists apps with their shortcuts, names the
 * current app, shows toasts by resource id, closes its sheet and tracks being on home.
 */
package weltania.stopapp;

import java.util.List;

import weltania.stopapp.bean.AppInfo;
import weltania.stopapp.bean.AppShortcut;

/**
 * Receives ShortcutActions as a Sink and shows apps alongside their shortcuts.
 */
public interface AppInfoView extends Sink<ShortcutActions> {

    void showShortcuts(List<AppInfo> appList, List<AppShortcut> shortcuts);

    AppInfo getCurrentApp();

    void showToast(int resId);

    void closeSheet();

    void setOnHome(boolean onHome);
}

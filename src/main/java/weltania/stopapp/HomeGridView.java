/*
 * Presenter-side view of the home grid. The presenter and the modes' error handling reach the
 * adapter, the refresh indicator, dialogs, snackbars and shortcut displays only through these
 * methods.
 */
package weltania.stopapp;

import android.content.DialogInterface;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import weltania.stopapp.bean.AppInfo;
import weltania.stopapp.bean.AppShortcut;

/**
 * The home grid as its presenter and the freezing modes see it.
 */
public interface HomeGridView {

    void setPresenter(AppListPresenter presenter);

    /**
     * Its item list is what the presenter treats as the live app list.
     */
    AppAdapter getAdapter();

    void setRefreshing(boolean refreshing);

    void updateSheetState();

    void refreshApp(AppInfo app);

    void removeApp(AppInfo app);

    /**
     * okClick may be null, as the presenter passes for the shortcut error dialog.
     */
    void showDialog(String message, DialogInterface.OnClickListener okClick);

    void showMessageDialog(int messageRes, DialogInterface.OnClickListener okClick);

    void showShortcuts(List<AppInfo> apps, List<AppShortcut> shortcuts);

    void showShortcutPopup(AppInfo app, List<AppShortcut> shortcuts);

    /**
     * Returns the Snackbar unshown; callers call show().
     */
    Snackbar makeSnackbar(int resId, int duration);
}

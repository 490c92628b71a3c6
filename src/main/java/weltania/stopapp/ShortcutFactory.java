/*
 * Builds and pins launcher shortcuts. App shortcuts use the package name as their id and open
 * ShortcutActivity with the package name and, when one exists, the app's launch intent as a URI,
 * which lets updateShortcut find and refresh a pinned one later. Screen shortcuts share pinScreen,
 * and the freeze-all shortcut is added as a dynamic one rather than pinned.
 */
package weltania.stopapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import java.util.Collections;

import weltania.stopapp.activity.AppListActivity;
import weltania.stopapp.activity.MainActivity;
import weltania.stopapp.activity.ShortcutActivity;
import weltania.stopapp.activity.StopappActivity;
import weltania.stopapp.bean.AppInfo;
import weltania.stopapp.bean.AppShortcut;

/**
 * Puts shortcuts on the launcher: an app's (through ShortcutActivity, which unfreezes it first),
 * one of an app's own, and this app's screens.
 */
public class ShortcutFactory {

    public final Context context;
    /**
     * May be null; isPinSupported and updateShortcut check it before use.
     */
    public final ShortcutManager shortcutManager;

    public ShortcutFactory(Context context) {
        this.context = context;
        shortcutManager = context.getSystemService(ShortcutManager.class);
    }

    public boolean isPinSupported() {
        // Pinning needs both a manager and a launcher that accepts pin requests; pin and pinScreen
        // return quietly otherwise.
        return shortcutManager != null && shortcutManager.isRequestPinShortcutSupported();
    }

    public void pin(AppShortcut shortcut) {
        if (!isPinSupported()) return;
        // No callback intent is given, so the caller does not learn whether the user accepted.
        shortcutManager.requestPinShortcut(shortcut.info, null);
    }

    /**
     * The launcher shortcut of a chosen app: a tap goes through ShortcutActivity.
     */
    public static ShortcutInfo appShortcutInfo(Context context, AppInfo app) {
        Intent intent = new Intent(context, ShortcutActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("extra_package_name", app.getAppPackageName());
        Intent launch = AppUtils.findLaunchIntent(context.getPackageManager(), app.getAppPackageName());
        // The launch intent travels as a URI string from toUri(0), and is left out for apps with
        // no launch intent.
        if (launch != null) intent.putExtra("extra_app_intent_uri", launch.toUri(0));
        // The package name is the id, so an app has at most one such shortcut and pinning it again
        // targets the same id; the label falls back to the package name when the name is null.
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, app.getAppPackageName())
                .setShortLabel(app.getAppName() == null ? app.getAppPackageName() : app.getAppName())
                .setIntent(intent);
        if (app.getAppIcon() != null) builder.setIcon(Icon.createWithBitmap(app.getAppIcon()));
        return builder.build();
    }

    /**
     * Refreshes the app's pinned shortcut, if there is one, with its label and icon as now.
     */
    public void updateShortcut(AppInfo app) {
        if (shortcutManager == null) return;
        for (ShortcutInfo pinned : shortcutManager.getPinnedShortcuts()) {
            // Only a pinned shortcut whose id is this package name is refreshed; apps without one
            // are left alone.
            if (pinned.getId().equals(app.getAppPackageName())) {
                shortcutManager.updateShortcuts(Collections.singletonList(appShortcutInfo(context, app)));
                return;
            }
        }
    }

    public final void pinScreen(String id, int labelRes, Class<?> screen) {
        Intent intent = new Intent(context, screen).setAction(Intent.ACTION_MAIN);
        ShortcutInfo info = new ShortcutInfo.Builder(context, id)
                .setShortLabel(context.getString(labelRes))
                .setIcon(Icon.createWithResource(context, R.mipmap.ic_launcher))
                .setIntent(intent)
                .build();
        if (isPinSupported()) shortcutManager.requestPinShortcut(info, null);
    }

    public void createMainShortcut() {
        // main and search open the same activity under different ids, so both can be pinned side
        // by side.
        pinScreen("main", R.string.help_shortcuts_default, MainActivity.class);
    }

    public void createSearchShortcut() {
        pinScreen("search", R.string.help_shortcuts_search, MainActivity.class);
    }

    public void createAppShortcut() {
        pinScreen("app", R.string.help_shortcuts_app, AppListActivity.class);
    }

    /**
     * The freeze-all action among this app's own launcher shortcuts.
     */
    public void createQuickShortcut() {
        Intent intent = new Intent(context, StopappActivity.class).setAction(Intent.ACTION_MAIN);
        ShortcutInfo info = new ShortcutInfo.Builder(context, "freeze_all")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(Icon.createWithResource(context, R.mipmap.ic_launcher))
                .setIntent(intent)
                .build();
        // Dynamic shortcuts show in the launcher's menu for this app; reusing the id freeze_all
        // means adding it again replaces the earlier one.
        shortcutManager.addDynamicShortcuts(Collections.singletonList(info));
    }
}

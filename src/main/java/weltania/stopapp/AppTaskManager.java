/*
 * Each load is submitted to one single-thread executor, so loads run one at a time in submission
 * order. Each load keeps its own Future in a one-element array, so the result it posts to the main
 * handler can check whether that Future was cancelled. The task list is shared by submit and
 * cancelAll and guarded by its own lock. Every loader reads BaseApplication's context, database or
 * controller from the worker thread.
 */
package weltania.stopapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;
import weltania.stopapp.bean.AppShortcut;

/**
 * Loads, off the main thread, what the home grid shows: the stored apps with their state as the
 * device has it now, the launcher shortcuts of apps, and an app's own shortcuts; and the device's
 * apps that AppListActivity offers. Results come back on the main thread; cancelAll drops the
 * ones still running.
 */
public class AppTaskManager {

    public interface ShortcutsCallback {
        void onLoaded(List<AppInfo> apps, List<AppShortcut> shortcuts);
    }

    public interface AppShortcutsCallback {
        void onLoaded(AppInfo app, List<AppShortcut> shortcuts);
    }

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Futures collect here until cancelAll clears them; finished ones stay in the list until then.
     */
    public final List<Future<?>> tasks = new ArrayList<>();

    /**
     * The Future is added under the tasks lock, since cancelAll may run on another thread at the
     * same time.
     */
    public Future<?> submit(Runnable task) {
        Future<?> future = executor.submit(task);
        synchronized (tasks) {
            tasks.add(future);
        }
        return future;
    }

    /**
     * self is filled only after submit returns, so a task that posts before then finds null and
     * delivers anyway. After cancelAll, the posted result is dropped.
     */
    public final void post(Future<?>[] self, Runnable result) {
        mainHandler.post(() -> {
            if (self[0] == null || !self[0].isCancelled()) result.run();
        });
    }

    public void loadApps(AppListCallback callback) {
        // Holds this load's own Future, which post reads.
        Future<?>[] self = new Future<?>[1];
        self[0] = submit(() -> {
            List<AppInfo> apps = BaseApplication.getAppDatabase().findAll();
            PackageManager pm = BaseApplication.getContext().getPackageManager();
            // Refreshes each stored app's enabled state from the controller. It writes to the
            // database only where the state changed, so a change made outside the app shows up
            // here.
            for (AppInfo app : apps) {
                try {
                    ApplicationInfo info = pm.getApplicationInfo(app.getAppPackageName(), PackageFlags.APP_FLAGS);
                    boolean enable = BaseApplication.getController().isInstalled(info);
                    // For example, an app stored as enabled but now frozen gets setEnable(false)
                    // and one updateEnable call; unchanged apps cause no write.
                    if (enable != app.enable()) {
                        app.setEnable(enable);
                        BaseApplication.getAppDatabase().updateEnable(app.getAppPackageName(), app.isEnable());
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Kept as stored; UninstallReceiver takes removed apps out of the store.
                }
            }
            // The callback gets the same AppInfo objects that findAll returned, now updated.
            post(self, () -> callback.onAppsLoaded(apps));
        });
    }

    /**
     * The apps installed on the device, for AppListActivity: type 2 gives the frozen ones, any
     * other type all of them. Icons are left to whoever shows the apps.
     */
    public void loadApps(int type, AppListCallback callback) {
        Future<?>[] self = new Future<?>[1];
        self[0] = submit(() -> {
            PackageManager pm = BaseApplication.getContext().getPackageManager();
            // Packages that have a launcher activity; any installed package not in this set is
            // marked hidden below.
            Set<String> launchable = new HashSet<>();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            for (ResolveInfo info : pm.queryIntentActivities(launcher, PackageFlags.APP_FLAGS)) {
                launchable.add(info.activityInfo.packageName);
            }
            List<AppInfo> apps = new ArrayList<>();
            for (ApplicationInfo info : pm.getInstalledApplications(PackageFlags.APP_FLAGS)) {
                // Packages only another user has installed are listed too; they aren't this user's.
                if ((info.flags & ApplicationInfo.FLAG_INSTALLED) == 0) continue;
                boolean enable = BaseApplication.getController().isInstalled(info);
                // With type 2, enabled apps are dropped, leaving only those the controller reports
                // as not installed.
                if (type == 2 && enable) continue;
                AppInfo app = new AppInfo();
                app.setAppPackageName(info.packageName);
                app.setAppName(info.loadLabel(pm).toString());
                app.setEnable(enable);
                app.setSystemApp((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 0);
                app.setHiddenApp(!launchable.contains(info.packageName));
                apps.add(app);
            }
            post(self, () -> callback.onAppsLoaded(apps));
        });
    }

    /**
     * A launcher shortcut for each app, as ShortcutFactory would pin it.
     */
    public void loadActivities(List<AppInfo> apps, ShortcutsCallback callback) {
        Future<?>[] self = new Future<?>[1];
        self[0] = submit(() -> {
            Context context = BaseApplication.getContext();
            List<AppShortcut> shortcuts = new ArrayList<>();
            for (AppInfo app : apps) {
                // Builds the shortcut through ShortcutFactory, keeping its id, its short label and
                // its single intent.
                ShortcutInfo info = ShortcutFactory.appShortcutInfo(context, app);
                shortcuts.add(new AppShortcut(info.getId(), info.getShortLabel(),
                        Collections.singletonList(info.getIntent()), info));
            }
            // The shortcuts come back in the same order as apps, one for each.
            post(self, () -> callback.onLoaded(apps, shortcuts));
        });
    }

    /**
     * The app's own shortcuts, as the launcher knows them (only the default launcher may ask).
     */
    public void loadShortcuts(AppInfo app, AppShortcutsCallback callback) {
        Future<?>[] self = new Future<?>[1];
        self[0] = submit(() -> {
            List<AppShortcut> shortcuts = new ArrayList<>();
            LauncherApps launcherApps = BaseApplication.getContext().getSystemService(LauncherApps.class);
            try {
                // Asks for the dynamic, manifest and pinned shortcuts of this one package for the
                // current user.
                LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery()
                        .setPackage(app.getAppPackageName())
                        .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
                                | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST
                                | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
                List<ShortcutInfo> infos = launcherApps.getShortcuts(query, Process.myUserHandle());
                if (infos != null) {
                    for (ShortcutInfo info : infos) {
                        Intent[] intents = info.getIntents();
                        // The long label is preferred, with the short one used when there is no
                        // long label. Null intents stay null rather than becoming an empty list.
                        shortcuts.add(new AppShortcut(info.getId(),
                                info.getLongLabel() != null ? info.getLongLabel() : info.getShortLabel(),
                                intents == null ? null : java.util.Arrays.asList(intents), info));
                    }
                }
            } catch (RuntimeException e) {
                // Not the default launcher: the app's shortcuts can't be read.
            }
            // Always calls back, with an empty list when the query failed or returned null.
            post(self, () -> callback.onLoaded(app, shortcuts));
        });
    }

    public void cancelAll() {
        synchronized (tasks) {
            // cancel(false) lets a running loader finish, but its posted result is then dropped
            // because its Future reports cancelled.
            for (Future<?> task : tasks) task.cancel(false);
            tasks.clear();
        }
    }
}

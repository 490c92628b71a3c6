/*
 * Foreground service that watches a set of packages loaded from AutoDisableManager and freezes
 * them in bulk when a watched condition broadcast arrives or a notification action is tapped.
 * onCreate builds the helpers, goes foreground, and registers a broadcast receiver for the
 * manager's condition action plus a launcher package listener. Each onStartCommand reloads the set
 * from the store and then either stops or posts the status notification. The packages set is
 * shared by the listener, the receiver and the notification text, and removals stop the service
 * once it is empty. onDestroy undoes both registrations.
 */
package weltania.stopapp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.UserHandle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import weltania.stopapp.AppBatchToggler;
import weltania.stopapp.AutoDisableManager;
import weltania.stopapp.BatchToggleCallback;
import weltania.stopapp.ErrorResult;
import weltania.stopapp.FreezeController;
import weltania.stopapp.LauncherPackageMonitor;
import weltania.stopapp.PackageFlags;
import weltania.stopapp.R;
import weltania.stopapp.StringDecoder;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

public class AutoDisableService extends Service {

    static {
        StringDecoder.decode(349);
        StringDecoder.decode(350);
        StringDecoder.decode(351);
        StringDecoder.decode(352);
        StringDecoder.decode(353);
    }

    public NotificationManager notificationManager;
    public HashSet<String> packages = new HashSet<>();
    public PackageChangeReceiver packageReceiver;
    public LauncherPackageMonitor packageMonitor;
    public AutoDisableManager frozenStore;
    public AppBatchToggler freezer;
    /**
     * The listener is kept in a final field so the same object is passed to registerListener and
     * unregisterListener; a fresh method reference at each call may be a different object and
     * would not match on removal.
     */
    public final LauncherPackageMonitor.PackageChangeListener packageListener = this::onPackageChanged;

    /**
     * Called from the receiver with a string extra. FreezeController is initialised with this
     * service first, then the action is matched; the hash and equals must both agree for a branch
     * to run.
     */
    public void handleAction(String action) {
        FreezeController.init(this);

        int hashCode = action.hashCode();
        if (hashCode == -114207990 && action.equals(StringDecoder.decode(340))) {
            // Passing true freezes every watched package, not only the subset that filterApps
            // would pick.
            freezeAllPackages(true);
        } else if (hashCode == 2014882976 && action.equals(StringDecoder.decode(341))) {
            // The stored list is cleared before stopping, so the next onStartCommand reloads an
            // empty set and stops again.
            frozenStore.clearApps();
            stopSelf();
        } else if (hashCode == -959653942 && action.equals(StringDecoder.decode(342))) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // API 26 and later get an action with an extra, while older versions get a different
            // action with a URI built from parts; in both cases the activity is launched and a
            // notice toast is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(StringDecoder.decode(343));
                intent.putExtra(StringDecoder.decode(344), StringDecoder.decode(345));
            } else {
                intent.setAction(StringDecoder.decode(346));
                intent.setData(Uri.fromParts(StringDecoder.decode(347), StringDecoder.decode(348), null));
            }
            startActivity(intent);
            Toast.makeText(this, R.string.toast_auto_disable_notice, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs for launcher package events; events for packages that are not in the watched set return
     * early.
     */
    public final void onPackageChanged(String packageName, UserHandle user) {
        String targetPackage = null;
        for (String watched : packages) {
            if (watched.equals(packageName)) {
                targetPackage = watched;
            }
        }
        if (targetPackage == null) {
            return;
        }

        ApplicationInfo app;
        try {
            // If the lookup throws, the package is dropped from the set and the store. Unlike
            // removePackage, this path neither stops the service nor refreshes the notification.
            app = getPackageManager().getApplicationInfo(packageName, PackageFlags.APP_FLAGS);
        } catch (Exception e) {
            packages.remove(packageName);
            frozenStore.removeApp(packageName, false);
            return;
        }

        // A package that is still installed but no longer supported goes through removePackage,
        // which also decides between stopping and refreshing the notification.
        if (!BaseApplication.getInstance().isSupported(app)) {
            removePackage(packageName);
        }
    }

    public final void removePackage(String packageName) {
        packages.remove(packageName);
        frozenStore.removeApp(packageName, false);
        stopIfNoPackages();
    }

    public final void stopListening() {
        packageMonitor.unregisterListener(packageListener);
    }

    public final void registerPackageListener() {
        packageMonitor.registerListener(packageListener);
    }

    /**
     * An empty set ends the service. Otherwise the status notification is reposted so its text
     * matches the current set.
     */
    public final void stopIfNoPackages() {
        if (packages.size() == 0) {
            stopSelf();
        } else {
            showActionNotification();
        }
    }

    /**
     * Rebuilds the set from the store, skipping apps that are not installed or not supported.
     * Those entries stay in the store because only the in-memory set is changed here.
     */
    public final void reloadPackages() {
        packages.clear();
        for (String packageName : frozenStore.getApps()) {
            ApplicationInfo app;
            try {
                app = getPackageManager().getApplicationInfo(packageName, PackageFlags.APP_FLAGS);
            } catch (PackageManager.NameNotFoundException e) {
                // the app is not installed, just ignore it
                continue;
            }
            if (BaseApplication.getInstance().isSupported(app)) {
                packages.add(packageName);
            }
        }
    }

    /**
     * Called from onCreate so the service is in the foreground before any start command is
     * handled.
     */
    public final void showForegroundNotice() {
        Notification.Builder builder = new Notification.Builder(getApplicationContext())
                .setPriority(Notification.PRIORITY_MIN)
                .setOngoing(false)
                .setSmallIcon(R.drawable.ic_ac_unit_24dp)
                .setContentTitle(getString(R.string.notification_title_auto_disable));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when it does not exist yet, so later calls reuse it.
            if (notificationManager.getNotificationChannel(StringDecoder.decode(328)) == null) {
                NotificationChannel channel = new NotificationChannel(StringDecoder.decode(329),
                        getString(R.string.auto_disable_channel), NotificationManager.IMPORTANCE_MIN);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
            builder.setChannelId(StringDecoder.decode(330));
        }
        Notification notification = builder.build();
        // The ongoing flag is set on the built notification, after the builder was given
        // setOngoing(false).
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // showActionNotification posts with the same id 9014, so the status notification later
        // replaces this placeholder in place.
        final int NOTIFICATION_ID = 9014;
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * true freezes the whole watched set; false freezes only what frozenStore.filterApps returns
     * for it. Each package is wrapped in an AppInfo marked enabled and toggled with freeze set to
     * true. The toast tells the two cases apart.
     */
    public void freezeAllPackages(boolean allPackages) {
        HashSet<String> frozenPackages = allPackages ? packages : frozenStore.filterApps(packages);
        List<AppInfo> frozenApps = new ArrayList<>();
        for (String packageName : frozenPackages) {
            AppInfo appInfo = new AppInfo();
            appInfo.setAppPackageName(packageName);
            appInfo.setEnable(true);
            frozenApps.add(appInfo);
        }

        freezer.toggle(frozenApps, true, new BatchToggleCallback() {
            @Override
            public void onComplete() {
                if (allPackages) {
                    Toast.makeText(AutoDisableService.this,
                            R.string.toast_app_frozen,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AutoDisableService.this,
                            R.string.toast_auto_disable_freeze_other_apps,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAppToggled(AppInfo appInfo) {

            }

            @Override
            public void onError(ErrorResult result) {

            }
        });
    }

    public void refreshAll() {
        // Both refresh triggers in the receiver come here, so they freeze only the filtered
        // subset.
        freezeAllPackages(false);
    }

    /**
     * Lists at most two app labels and then a more marker. With watched apps A, B and C: A is
     * appended and count becomes 1; B gets the separator string and then its label, and count
     * becomes 2; at C, count is at least 2, so the more text is appended and the loop ends. With
     * exactly two apps, no more text appears. Apps whose label cannot be loaded are skipped
     * without being counted. The result is formatted together with the store's condition text.
     */
    public final String buildStatusText() {
        PackageManager pm = getPackageManager();
        StringBuilder packageNames = new StringBuilder();
        int count = 0;
        for (String packageName : packages) {
            if (count >= 2) {
                packageNames.append(getString(R.string.notification_text_auto_disable_app_more));
                break;
            }
            String appName;
            try {
                CharSequence charSequence = pm.getApplicationInfo(packageName, PackageFlags.APP_FLAGS).loadLabel(pm);
                if (charSequence == null) {
                    continue;
                }
                appName = charSequence.toString();
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }

            if (count == 1) {
                // 第二项
                packageNames.append(StringDecoder.decode(339));
            }
            packageNames.append(appName);
            count++;
        }
        return getString(R.string.notification_text_auto_disable_apps,
                packageNames.toString(),
                frozenStore.getConditionText());
    }

    public final void showActionNotification() {
        Notification.Builder builder = new Notification.Builder(getApplicationContext())
                .setPriority(Notification.PRIORITY_MIN)
                .setOngoing(false)
                .setSmallIcon(R.drawable.ic_ac_unit_24dp)
                .setContentTitle(getString(R.string.notification_title_auto_disable))
                .setContentText(buildStatusText());
        // All three actions share this one Intent, and each putExtra adds to it, so every later
        // action also carries the extras added before it.
        Intent bi = new Intent(StringDecoder.decode(331));
        // Random request codes keep the three PendingIntents distinct, so FLAG_UPDATE_CURRENT on
        // one does not replace another's extras.
        builder.addAction(new Notification.Action(
                R.drawable.ic_refresh_24dp, getString(R.string.button_auto_disable_refresh_all),
                PendingIntent.getBroadcast(this, UUID.randomUUID().hashCode(),
                        bi.putExtra(StringDecoder.decode(332), StringDecoder.decode(333)),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
        )).addAction(new Notification.Action(
                R.drawable.ic_explore_24dp, getString(R.string.button_auto_disable_manager),
                PendingIntent.getBroadcast(this, UUID.randomUUID().hashCode(),
                        bi.putExtra(StringDecoder.decode(334), StringDecoder.decode(335)),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
        )).addAction(new Notification.Action(
                R.drawable.ic_explore_24dp, getString(R.string.button_auto_disable_close),
                PendingIntent.getBroadcast(this, UUID.randomUUID().hashCode(),
                        bi.putExtra(StringDecoder.decode(336), StringDecoder.decode(337)),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
        ));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(StringDecoder.decode(338));
        }
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        final int NOTIFICATION_ID = 9014;
        // Reusing id 9014 updates the foreground notification instead of adding a second one.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * A null condition action from the store means there is nothing to watch, so the service stops
     * without registering the receiver.
     */
    public void registerActions(String action) {
        if (action == null) {
            stopSelf();
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        filter.addAction(StringDecoder.decode(327));
        // The receiver hears both the configured condition action and one fixed action, and
        // PackageChangeReceiver tells them apart by action string.
        registerReceiver(packageReceiver, filter);
    }

    public void unregisterPackageReceiver() {
        try {
            // The exception is expected when registerActions returned early because the action was
            // null.
            unregisterReceiver(packageReceiver);
        } catch (IllegalArgumentException e) {
            // the receiver was never registered
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The helpers and notificationManager must exist before showForegroundNotice and the
        // registrations below, which use them.
        frozenStore = new AutoDisableManager();
        packageMonitor = new LauncherPackageMonitor();
        freezer = new AppBatchToggler();
        packageReceiver = new PackageChangeReceiver();
        notificationManager = (NotificationManager)
                getSystemService(StringDecoder.decode(326));

        showForegroundNotice();

        // The store decides which broadcast action triggers the receiver, and the action is read
        // once per service instance.
        registerActions(frozenStore.getConditionAction());
        registerPackageListener();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reloading on every start picks up store changes made while the service was already
        // running.
        reloadPackages();
        stopIfNoPackages();
        // The superclass default decides the restart mode after the process is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        unregisterPackageReceiver();

        stopListening();
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Inner receiver with three branches. The first forwards a string extra to handleAction. The
     * second refreshes only when an extra equals an expected value. The third refreshes
     * unconditionally. Actions that match no branch are ignored.
     */
    public class PackageChangeReceiver extends BroadcastReceiver {

        public PackageChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null) {
                return;
            }

            if (intent == null) {
                return;
            }

            if (intent.getAction() == null) {
                return;
            }

            String action = intent.getAction();
            int hashCode = action.hashCode();
            if (hashCode == 877541347 && action.equals(StringDecoder.decode(319))) {
                // The presence check and the value passed on read different decoded keys, each
                // looked up separately.
                if (intent.getStringExtra(StringDecoder.decode(322)) != null) {
                    AutoDisableService.this.handleAction(
                            intent.getStringExtra(StringDecoder.decode(323)));
                }
            } else if (hashCode == -403228793 && action.equals(StringDecoder.decode(320))) {
                String extra = intent.getStringExtra(StringDecoder.decode(324));
                if (extra != null && extra.equals(StringDecoder.decode(325))) {
                    AutoDisableService.this.refreshAll();
                }
            } else if (hashCode == -2128145023 && action.equals(StringDecoder.decode(321))) {
                AutoDisableService.this.refreshAll();
            }
        }
    }

}

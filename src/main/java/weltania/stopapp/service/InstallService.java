/*
 * Installs or uninstalls one package per start request as a foreground service, reporting progress
 * and results through notifications. Each request must pass several gates, then gets a random
 * notification id and registers its own broadcast receiver. Either the installer's result
 * broadcast or a failure broadcast from this service reaches the receiver, which matches it to the
 * request by that id. The receiver clears or replaces the notification, starts any confirmation
 * screen the installer asks for, then unregisters itself and stops the service for that start id.
 */
package weltania.stopapp.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import androidx.core.content.ContextCompat;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.util.Objects;
import java.util.UUID;

import weltania.stopapp.DefaultPermissionChecker;
import weltania.stopapp.LicenseUtils;
import weltania.stopapp.PackageInstallerHelper;
import weltania.stopapp.R;
import weltania.stopapp.base.BaseApplication;

public class InstallService extends Service {

    /**
     * Gates every request through its availability check and grants the storage permission before
     * installs.
     */
    private DefaultPermissionChecker rootInstaller;
    /**
     * Carries out the installer session for installs and the uninstall request.
     */
    private PackageInstallerHelper apkInstaller;

    @Override
    public void onCreate() {
        super.onCreate();

        apkInstaller = new PackageInstallerHelper(this);
        rootInstaller = new DefaultPermissionChecker();

        // Id 0 makes showInstallNotification call startForeground, so the service is in the
        // foreground before any request is handled.
        showInstallNotification(0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // every check runs, even after an earlier one has failed
        boolean canInstall = intent != null
                && intent.getData() != null;
        // The service also refuses work unless BaseApplication.gcodew() returns 207.
        canInstall &= BaseApplication.gcodew() == 207;
        canInstall &= LicenseUtils.isLicensed(this);
        canInstall &= rootInstaller.isAvailable();
        // stopSelf(startId) stops the service only if no newer start request has arrived since, so
        // other requests still in flight keep it running.
        if (!canInstall) {
            stopSelf(startId);
            return super.onStartCommand(intent, flags, startId);
        }

        // The hash of a random UUID gives each request its own id, used for the notification, the
        // PendingIntent request code and the receiver's match.
        int notificationId = UUID.randomUUID().hashCode();
        showInstallNotification(notificationId);

        // Created per request so that it captures that request's notificationId and startId.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // each request has its own receiver; another request's result is not its own
                if (intent.getIntExtra("notification", 0) != notificationId)
                    return;
                // A missing status counts as a failure, so the default branch shows an error
                // notification.
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                        PackageInstaller.STATUS_FAILURE);
                String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                NotificationManager manager = (NotificationManager)
                        context.getSystemService(NOTIFICATION_SERVICE);

                if (manager == null)
                    return;

                switch (status) {
                    case PackageInstaller.STATUS_SUCCESS:
                        manager.cancel(notificationId);
                        break;
                    case PackageInstaller.STATUS_PENDING_USER_ACTION:
                        // The installer wants the user to confirm. Its activity intent is started
                        // in a new task because the receiver's context is not an activity.
                        Intent secondIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                        secondIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(secondIntent);
                        manager.cancel(notificationId);
                        break;
                    default:
                        // A failure replaces the progress notification under the same id with a
                        // dismissable one that carries the installer's message.
                        Notification.Builder builder = new Notification.Builder(context)
                                .setPriority(Notification.PRIORITY_MIN).setOngoing(false)
                                .setSmallIcon(R.drawable.ic_ac_unit_24dp)
                                .setContentTitle(context.getString(
                                        R.string.slicnceinstall_install_failed))
                                .setContentText(message);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            builder.setChannelId("package_install");
                        Notification noti = builder.build();
                        manager.notify(notificationId, noti);
                        break;
                }

                // The receiver unregisters itself after its first matching result, so each one
                // handles exactly one broadcast.
                unregisterReceiver(this);
                stopSelf(startId);
            }
        };
        // Both actions are listened for, because the same receiver serves either an install or an
        // uninstall.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.weltania.intent.action.PACKAGE_INSTALLED");
        filter.addAction("com.weltania.intent.action.PACKAGE_REMOVED");
        // From Android 13, a receiver registered at runtime must say whether it is exported;
        // NOT_EXPORTED keeps other apps from sending to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);

        String action = intent.getStringExtra("extra_action");
        // Before the uri is opened, an install grants this app READ_EXTERNAL_STORAGE through
        // rootInstaller when it lacks it.
        if (action.equals(Intent.ACTION_INSTALL_PACKAGE)) {
            // 申请外置存储权限
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                rootInstaller.grantPermission(getPackageName(), Manifest.permission.READ_EXTERNAL_STORAGE);

            // The status intent carries the notification id so that the result reaches this
            // request's receiver.
            Intent statusIntent = new Intent("com.weltania.intent.action.PACKAGE_INSTALLED")
                    .putExtra("notification", notificationId);
            // Using the id as the request code gives concurrent requests distinct PendingIntents,
            // instead of FLAG_UPDATE_CURRENT overwriting one shared intent's extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                    notificationId, statusIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            ParcelFileDescriptor descriptor = null;
            try {
                descriptor = getContentResolver().openFileDescriptor(
                        Objects.requireNonNull(intent.getData()), "r");
            } catch (Exception e) {
                // An unreadable uri is reported through the same broadcast path, so the receiver
                // shows the failure and stops the service.
                sendFailureBroadcast(notificationId, e);
            }

            if (descriptor == null)
                return super.onStartCommand(intent, flags, startId);

            FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
            if (fileDescriptor == null)
                return super.onStartCommand(intent, flags, startId);

            // The auto-close stream closes the descriptor when the block ends, whether installApk
            // returns or throws.
            try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(descriptor)) {
                apkInstaller.installApk(in, pendingIntent);
            } catch (Exception e) {
                sendFailureBroadcast(notificationId, e);
            }

        } else if (action.equals(Intent.ACTION_UNINSTALL_PACKAGE)) {
            Intent statusIntent = new Intent("com.weltania.intent.action.PACKAGE_REMOVED")
                    .putExtra("notification", notificationId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                    notificationId, statusIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // For a package uri the scheme-specific part is the package name; for example,
            // package:com.example.app gives com.example.app.
            String targetPackageName = Objects.requireNonNull(intent.getData()).getEncodedSchemeSpecificPart();

            try {
                apkInstaller.uninstall(targetPackageName, pendingIntent);
            } catch (IllegalArgumentException e) {
                sendFailureBroadcast(notificationId, e);
            }

        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Removes the foreground notification shown under 9009 when the service ends.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Imitates the installer's result broadcast, limited to this app's package, so errors reach
     * the per-request receiver like any other result. It always uses the install action, which
     * uninstall receivers also listen for.
     */
    public void sendFailureBroadcast(int notificationId, Exception e) {
        sendBroadcast(new Intent("com.weltania.intent.action.PACKAGE_INSTALLED")
                .setPackage(getPackageName())
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, e.toString())
                .putExtra("notification", notificationId));
    }

    /**
     * On Android 8 and later, creates the low-importance channel first; creating an existing
     * channel again does not duplicate it. The method then shows an indeterminate progress
     * notification.
     */
    private void showInstallNotification(int notificationId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "package_install",
                    getString(R.string.slicnceinstall_noti_channel),
                    NotificationManager.IMPORTANCE_MIN);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }

        Notification.Builder builder = new Notification.Builder(getApplicationContext())
                .setPriority(Notification.PRIORITY_MIN).setOngoing(false)
                .setSmallIcon(R.drawable.ic_ac_unit_24dp)
                .setContentTitle(getString(R.string.slicnceinstall_installing))
                .setProgress(0, 1, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder.setChannelId("package_install");
        Notification noti = builder.build();
        // The ongoing flag, set after build, keeps the notification from being swiped away during
        // the work even though the builder was given setOngoing(false).
        noti.flags |= Notification.FLAG_ONGOING_EVENT;

        // id 0 asks for the service's own foreground notification, shown under 9009 (the
        // platform takes no id 0)
        if (notificationId == 0)
            startForeground(9009, noti);
        else
            manager.notify(notificationId, noti);
    }
}

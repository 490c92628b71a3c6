/*
 * Foreground service that runs install and uninstall requests through PackageInstallerHelper, one
 * request per start command, each identified by its startId. onCreate picks a permission checker,
 * goes foreground and registers InstallResultReceiver. onStartCommand checks the request, then
 * installs from the content URI or uninstalls the package named in the URI, passing a
 * PendingIntent that carries the startId. The receiver reads that startId from the status
 * broadcast and stops that start once the outcome is known. Failures raised before the installer
 * takes over are sent instead as an error broadcast tagged with the same startId.
 */
package weltania.stopapp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.util.Objects;
import java.util.UUID;

import weltania.stopapp.ApkInstaller;
import weltania.stopapp.ConfigApplication;
import weltania.stopapp.DefaultPermissionChecker;
import weltania.stopapp.LicenseUtils;
import weltania.stopapp.PackageInstallerHelper;
import weltania.stopapp.R;
import weltania.stopapp.StringDecoder;
import weltania.stopapp.activity.PackageInstallerActivity;
import weltania.stopapp.base.BaseApplication;

public class InstallerService extends Service {

    static {
        StringDecoder.decode(380);
        StringDecoder.decode(381);
        StringDecoder.decode(382);
        StringDecoder.decode(383);
        StringDecoder.decode(384);
    }

    public NotificationManager notificationManager;
    public InstallResultReceiver resultReceiver;
    public PackageInstallerHelper installer;
    public DefaultPermissionChecker permissionChecker;

    public final void stopSelfWithId(int startId) {
        // stopSelf with an id stops the service only if no newer start has arrived, so overlapping
        // requests keep it running until the latest one finishes.
        stopSelf(startId);
    }

    public final void unregisterResultReceiver() {
        // This throws if the receiver is not registered. It stays paired with onCreate, which
        // always registers it.
        unregisterReceiver(resultReceiver);
    }

    public final void registerResultReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(StringDecoder.decode(360));
        filter.addAction(StringDecoder.decode(361));
        // From API 33 the receiver is registered as not exported, so only broadcasts sent from
        // within the app reach it; older versions register without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(resultReceiver, filter);
        }
    }

    /**
     * The startId serves as both the request code and an extra. Separate requests therefore get
     * separate PendingIntents, and the receiver can tell which start a status belongs to.
     * FLAG_MUTABLE lets PackageInstaller add its status extras when it sends the broadcast.
     */
    public final PendingIntent createPendingIntent(String action, int startId) {
        final Intent innerIntent = new Intent(action);
        innerIntent.setPackage(getPackageName());
        innerIntent.putExtra(StringDecoder.decode(362), startId);
        return PendingIntent.getBroadcast(
                getApplicationContext(), startId, innerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public final void showNotification(Notification notification) {
        // A random id keeps each failure notification separate instead of overwriting the previous
        // one.
        notificationManager.notify(UUID.randomUUID().hashCode(), notification);
    }

    public final void showForegroundNotice() {
        NotificationManager manager = (NotificationManager)
                getSystemService(StringDecoder.decode(374));
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every call; creating a channel that already exists leaves
            // it in place.
            NotificationChannel channel = new NotificationChannel(
                    StringDecoder.decode(375), getString(R.string.slicnceinstall_noti_channel),
                    NotificationManager.IMPORTANCE_MIN);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }
        Notification.Builder builder = new Notification.Builder(getApplicationContext())
                .setPriority(Notification.PRIORITY_MIN)
                .setOngoing(false)
                .setSmallIcon(R.drawable.ic_ac_unit_24dp)
                .setContentTitle(getString(R.string.notification_title_installer))
                .setProgress(0, 1, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(StringDecoder.decode(376));
        }
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        final int NOTIFICATION_ID = 9009;
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * The receiver calls this with the raw status message when no translation exists, so the
     * parameter holds that message rather than a package name.
     */
    public final void launchPackageInstaller(String packageName) {
        Intent i = new Intent();
        i.setAction(StringDecoder.decode(377));
        i.putExtra(StringDecoder.decode(378), packageName);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setPackage(StringDecoder.decode(379));

        startActivity(i);
    }

    public void sendErrorBroadcast(int startId, Throwable error) {
        // The broadcast is limited to this app's package and carries the error text and the
        // startId, so a listener can match it to the request.
        Intent errorIntent = new Intent(StringDecoder.decode(370))
                .setPackage(getPackageName())
                .putExtra(StringDecoder.decode(371), 1)
                .putExtra(StringDecoder.decode(372), error.toString())
                .putExtra(StringDecoder.decode(373), startId);
        sendBroadcast(errorIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(StringDecoder.decode(359));
        resultReceiver = new InstallResultReceiver();
        // Same checker choice as the admin receiver: the application's own checker when it is a
        // ConfigApplication, otherwise a new default one.
        if (BaseApplication.getInstance() instanceof ConfigApplication) {
            permissionChecker = ((ConfigApplication) BaseApplication.getInstance()).getPermissionChecker();
        } else {
            permissionChecker = new DefaultPermissionChecker();
        }
        installer = new PackageInstallerHelper(this);

        showForegroundNotice();
        registerResultReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // handle starts true only when there is an intent with data, and each check below can only
        // set it to false. For example, a licensed request with a URI but an unavailable checker
        // still ends at the stop below.
        boolean handle = intent != null && intent.getData() != null;
        if (!LicenseUtils.isLicensed(this)) {
            handle = false;
        }
        // integrity check: deliberately crashes when it fails
        if (BaseApplication.gcodew() != 295) {
            installer = null;
            ((PackageInstaller) new Object()).abandonSession(0);
            handle = false;
        }
        if (!permissionChecker.isAvailable()) {
            handle = false;
        }
        // A rejected request stops only its own start id, so other requests still in progress keep
        // the service alive.
        if (!handle) {
            stopSelfWithId(startId);
            return super.onStartCommand(intent, flags, startId);
        }

        // The type extra is required: equals is called on it directly, and a type matching neither
        // branch does nothing and leaves the start running.
        String type = intent.getStringExtra(StringDecoder.decode(363));
        if (type.equals(StringDecoder.decode(364))) {
            // On API 23 and later, when a permission is not held, the permission checker is asked
            // to grant it to this package before the install begins.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        StringDecoder.decode(365)) !=
                        PackageManager.PERMISSION_GRANTED) {
                    permissionChecker.grantPermission(getPackageName(),
                            StringDecoder.decode(366));
                }
            }
            PendingIntent statusReceiver = createPendingIntent(StringDecoder.decode(367), startId);
            try {
                InputStream in = getContentResolver()
                        .openInputStream(Objects.requireNonNull(intent.getData()));
                // The callback handles only failure. Success and later outcomes reach
                // InstallResultReceiver through statusReceiver.
                ApkInstaller.install(installer, in, statusReceiver, (success, error) -> {
                    if (!success) {
                        sendErrorBroadcast(startId, error);
                    }
                });
            } catch (Exception e) {
                sendErrorBroadcast(startId, e);
            }
        } else if (type.equals(StringDecoder.decode(368))) {
            PendingIntent statusReceiver = createPendingIntent(StringDecoder.decode(369), startId);
            // The package name is the URI's scheme-specific part; for example,
            // package:com.example.app yields com.example.app.
            String packageName = Objects.requireNonNull(intent.getData())
                    .getEncodedSchemeSpecificPart();
            try {
                // Only IllegalArgumentException is turned into an error broadcast here.
                installer.uninstall(packageName, statusReceiver);
            } catch (IllegalArgumentException e) {
                sendErrorBroadcast(startId, e);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        unregisterResultReceiver();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class InstallResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a startId are ignored. A missing status defaults to
            // STATUS_FAILURE and so takes the failure path.
            final int startId = intent.getIntExtra(StringDecoder.decode(354), -1);
            final int status = intent.getIntExtra(
                    StringDecoder.decode(355), PackageInstaller.STATUS_FAILURE);
            String message = intent.getStringExtra(StringDecoder.decode(356));
            if (startId == -1) {
                return;
            }

            switch (status) {
                case PackageInstaller.STATUS_PENDING_USER_ACTION:
                    // The confirmation intent is launched only when it resolves to an activity in
                    // another package; otherwise the start is ended without asking the user. While
                    // the user decides, the service stays running until the next status broadcast
                    // arrives.
                    Intent userActionIntent = intent.getParcelableExtra(StringDecoder.decode(357));
                    ComponentName target = userActionIntent != null
                            ? userActionIntent.resolveActivity(getPackageManager()) : null;
                    if (target != null && !getPackageName().equals(target.getPackageName())) {
                        startActivity(userActionIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
                                | Intent.FLAG_ACTIVITY_NEW_TASK));
                    } else {
                        stopSelfWithId(startId);
                    }
                    break;

                // A successful outcome ends only this request's start.
                case PackageInstaller.STATUS_SUCCESS:
                    stopSelfWithId(startId);
                    break;

                default:
                    // A message that can be translated becomes a failure notification; otherwise
                    // the raw message is passed to launchPackageInstaller. In both cases the start
                    // is then stopped.
                    String msg = PackageInstallerActivity.translateInstallError(message);
                    if (msg != null) {
                        Notification.Builder builder = new Notification.Builder(context)
                                .setPriority(Notification.PRIORITY_MIN)
                                .setOngoing(false)
                                .setSmallIcon(R.drawable.ic_ac_unit_24dp)
                                .setContentTitle(context.getString(R.string.notification_title_installer_failed))
                                .setContentText(msg);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builder.setChannelId(StringDecoder.decode(358));
                        }
                        Notification notification = builder.build();
                        showNotification(notification);
                    } else {
                        launchPackageInstaller(message);
                    }
                    stopSelfWithId(startId);
                    break;
            }
        }
    }

}

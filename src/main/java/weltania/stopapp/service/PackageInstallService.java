/*
 * Handles one install or uninstall per intent on the IntentService worker thread, which processes
 * queued intents one at a time. A request needs a uri plus package-name and action extras, and
 * must pass license, code and root checks. It then grants storage read access and shows a progress
 * notification under id 9009. The installer's result comes back to this app as a broadcast; this
 * class itself cancels the notification only when it fails before or during the handoff.
 */
package weltania.stopapp.service;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import java.io.FileDescriptor;
import java.io.InputStream;

import weltania.stopapp.DefaultPermissionChecker;
import weltania.stopapp.LicenseUtils;
import weltania.stopapp.PackageInstallerHelper;
import weltania.stopapp.R;
import weltania.stopapp.base.BaseApplication;

public class PackageInstallService extends IntentService {

    public PackageInstallService() {
        super("PackageInstallService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Uri uri = intent.getData();
        String packageName = intent.getStringExtra("extra_package_name");
        String action = intent.getStringExtra("extra_action");

        // Any missing input ends the request without notice.
        if (uri == null || packageName == null || action == null)
            return;

        // An unlicensed app also returns without notice.
        if (!LicenseUtils.isLicensed(this))
            return;

        // A failed check ends the request by throwing on the worker thread, so the return after it
        // is never reached.
        if (BaseApplication.gcodew() != 207) {
            // deliberately fails with a ClassCastException
            ((View) new Object()).setOnClickListener(null);
            return;
        }

        // A new checker is made per intent, and the request stops if it reports unavailable.
        DefaultPermissionChecker rootInstaller = new DefaultPermissionChecker();
        if (!rootInstaller.isAvailable())
            return;

        // 申请外置存储权限
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            rootInstaller.grantPermission(getPackageName(), Manifest.permission.READ_EXTERNAL_STORAGE);

        // Without a notification manager, nothing is installed at all.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("package_install",
                    getString(R.string.slicnceinstall_noti_channel),
                    NotificationManager.IMPORTANCE_MIN);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }

        // 9009 is also the id InstallService uses for its foreground notification, so the two
        // services share one notification slot.
        manager.cancel(9009);
        Notification.Builder builder = new Notification.Builder(getApplicationContext())
                .setPriority(Notification.PRIORITY_MIN).setOngoing(false)
                .setSmallIcon(R.drawable.ic_ac_unit_24dp)
                .setContentTitle(getString(R.string.slicnceinstall_installing))
                .setProgress(0, 1, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder.setChannelId("package_install");
        Notification noti = builder.build();
        // The ongoing flag keeps the progress notification from being swiped away despite
        // setOngoing(false).
        noti.flags |= Notification.FLAG_ONGOING_EVENT;
        manager.notify(9009, noti);

        PackageInstallerHelper apkInstaller = new PackageInstallerHelper(this);
        if (action.equals(Intent.ACTION_INSTALL_PACKAGE)) {
            // setPackage limits the status broadcast to this app.
            Intent sendIntent = new Intent("com.weltania.intent.action.PACKAGE_INSTALLED").setPackage(getPackageName());
            // The request code 563 is fixed, so with FLAG_UPDATE_CURRENT every request reuses one
            // PendingIntent; intents are handled one at a time. FLAG_MUTABLE lets the installer
            // add its status extras when it fires the intent.
            PendingIntent statusIntent = PendingIntent.getBroadcast(getApplicationContext(),
                    563, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            ParcelFileDescriptor descriptor = null;
            try {
                descriptor = getContentResolver().openFileDescriptor(uri, "r");
            } catch (Exception e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }

            // Clears the progress notification when the uri could not be opened.
            if (descriptor == null) {
                manager.cancel(9009);
                return;
            }

            FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
            if (fileDescriptor == null)
                return;

            // The auto-close stream closes the descriptor when the block ends.
            try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(descriptor)) {
                apkInstaller.installApk(in, statusIntent);
            } catch (Exception e) {
                // The progress notification is cleared before the failure is reported.
                manager.cancel(9009);
                // the failure comes to InstallReceiver as the installer's would
                sendBroadcast(new Intent(sendIntent)
                        .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                        .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, e.toString()));
            }

        } else if (action.equals(Intent.ACTION_UNINSTALL_PACKAGE)) {
            Intent sendIntent = new Intent("com.weltania.intent.action.PACKAGE_REMOVED").setPackage(getPackageName());
            PendingIntent statusIntent = PendingIntent.getBroadcast(getApplicationContext(),
                    563, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            // For example, package:com.example.app gives com.example.app; a null result ends the
            // request.
            String targetPackageName = uri.getEncodedSchemeSpecificPart();

            if (targetPackageName == null) {
                manager.cancel(9009);
                return;
            }

            try {
                apkInstaller.uninstall(targetPackageName, statusIntent);
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException only clears the notification; unlike the install
                // path, no failure broadcast is sent.
                manager.cancel(9009);
            }

        }

    }

}

/*
 * Handles the result broadcast of a PackageInstaller session, choosing one action per reported
 * status. If the user must confirm, it opens the system's confirmation screen. On success it
 * cancels notification 9009, and for any other status it posts a failure notification under that
 * same id showing the installer's message.
 */
package weltania.stopapp.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import weltania.stopapp.R;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing status extra defaults to STATUS_FAILURE, so such an intent ends in the failure
        // branch.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_FAILURE);
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager the method returns before any branch, so even the
        // confirmation screen is not launched.
        if (notificationManager == null) {
            return;
        }

        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                Intent intentInstaller = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                // NEW_TASK is required because a receiver's context is not an Activity; setFlags
                // replaces any flags already on that intent.
                intentInstaller.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentInstaller);
                break;
            case PackageInstaller.STATUS_SUCCESS:
                notificationManager.cancel(9009);
                break;
            case PackageInstaller.STATUS_FAILURE:
            case PackageInstaller.STATUS_FAILURE_BLOCKED:
            case PackageInstaller.STATUS_FAILURE_ABORTED:
            case PackageInstaller.STATUS_FAILURE_INVALID:
            case PackageInstaller.STATUS_FAILURE_CONFLICT:
            case PackageInstaller.STATUS_FAILURE_STORAGE:
            case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
            // Any status code not listed above also lands here and is reported as a failure.
            default:
                Notification.Builder builder = new Notification
                        .Builder(context)
                        .setPriority(Notification.PRIORITY_MIN)
                        .setOngoing(false)
                        .setSmallIcon(R.drawable.ic_ac_unit_24dp)
                        .setContentTitle(context.getString(R.string.slicnceinstall_install_failed))
                        .setContentText(message);
                // On API 26 and later, notifications are posted through a channel, here
                // "package_install".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setChannelId("package_install");
                }
                // This reuses id 9009, so a later success broadcast cancels this failure notice.
                notificationManager
                        .notify(9009, builder.build());
                break;
        }
    }

}

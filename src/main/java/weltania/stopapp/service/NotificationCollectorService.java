/*
 * Tracks which packages currently have notifications by keeping a private preferences file named
 * noti_app whose keys are package names. A posted notification stores true under its package. A
 * removal deletes that key only if no active notification from the same package is left.
 */
package weltania.stopapp.service;

import android.app.Activity;
import android.content.SharedPreferences;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public class NotificationCollectorService extends NotificationListenerService {

  @Override
  public void onNotificationPosted(StatusBarNotification sbn) {
    String pkgName = sbn.getPackageName();

    SharedPreferences sharedPreferences = getSharedPreferences("noti_app", Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    // Only the presence of the key matters, since the stored value is true in every case; repeated
    // posts from one package just overwrite the same key.
    editor.putBoolean(pkgName, true);
    editor.apply();

    System.gc();
  }

  @Override
  public void onNotificationRemoved(StatusBarNotification sbn) {
    // A null notification or package name skips the whole update, so nothing is written.
    if (sbn != null && sbn.getPackageName() != null) {
      SharedPreferences sharedPreferences =
        getSharedPreferences("noti_app", Activity.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPreferences.edit();
      // The key stays while another notification of the same package is still showing.
      StatusBarNotification[] active = getActiveNotifications();
      if (active != null) {
        for (StatusBarNotification other : active) {
          if (sbn.getPackageName().equals(other.getPackageName())) {
            // Returning here leaves the editor unapplied, so the stored key is untouched.
            return;
          }
        }
      }
      editor.remove(sbn.getPackageName());
      editor.apply();

      System.gc();
    }
  }
}

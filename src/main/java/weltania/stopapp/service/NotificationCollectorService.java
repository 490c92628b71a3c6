package weltania.stopapp.service;

import android.app.Activity;
import android.content.SharedPreferences;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * Keeps a "noti_app" preference per package name, true while that package has a posted
 * notification.
 */
public class NotificationCollectorService extends NotificationListenerService {

  @Override
  public void onNotificationPosted(StatusBarNotification sbn) {
    String pkgName = sbn.getPackageName();

    SharedPreferences sharedPreferences = getSharedPreferences("noti_app", Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(pkgName, true);
    editor.apply();

    System.gc();
  }

  @Override
  public void onNotificationRemoved(StatusBarNotification sbn) {
    if (sbn != null && sbn.getPackageName() != null) {
      SharedPreferences sharedPreferences =
        getSharedPreferences("noti_app", Activity.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPreferences.edit();
      // This deletes the key on any removal, even if other notifications from the same package are
      // still showing.
      editor.remove(sbn.getPackageName());
      editor.apply();

      System.gc();
    }
  }
}

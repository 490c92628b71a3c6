/*
 * Posts and removes a notification through the listener, and checks AutoDisableManager's
 * shouldDisable answer for the app in between.
 */
package weltania.stopapp.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import weltania.stopapp.AutoDisableManager;

/**
 * The notification listener records which apps have a notification, and auto-freezing keeps those.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCollectorServiceTest {

    /**
     * A bare notification from packageName, with id 1, no tag and the current user.
     */
    public static StatusBarNotification posted(String packageName) {
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, new Notification(),
                Process.myUserHandle(), null, 0);
    }

    @Test
    public void anAppIsKeptWhileItHasANotification() {
        NotificationCollectorService collector = Robolectric.buildService(NotificationCollectorService.class).create().get();
        // A manager built apart from the collector still sees what the collector recorded, so that
        // record lives outside both objects.
        AutoDisableManager manager = new AutoDisableManager();
        collector.onNotificationPosted(posted("com.example.one"));
        assertFalse(manager.shouldDisable("com.example.one"));
        // An app with no posted notification stays eligible for disabling.
        assertTrue(manager.shouldDisable("com.example.two"));
        collector.onNotificationRemoved(posted("com.example.one"));
        assertTrue(manager.shouldDisable("com.example.one"));
    }
}

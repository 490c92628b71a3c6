/*
 * One test walks a failed install and then a successful uninstall through notification 9009, so
 * its second half checks that the success cancels what the first half posted. The two status
 * PendingIntents share request code 563 but differ in action, so they stay distinct.
 */
package weltania.stopapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import weltania.stopapp.PackageInstallerHelper;

/**
 * The result of an install or uninstall through the platform's package installer ends in the
 * installer notification (9009): a failure is shown, a success takes it away. The services that
 * ask for these results stop before them (InstallerServiceTest), so the test hands the jobs to
 * PackageInstallerHelper as PackageInstallService does and plays the platform's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

    public final Application app = RuntimeEnvironment.getApplication();
    public final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * The helper is built on the application context, so the sessions it opens are the ones
     * getMySessions counts.
     */
    public final PackageInstallerHelper installer = new PackageInstallerHelper(app);

    public PendingIntent status(String action) {
        // FLAG_MUTABLE is needed because the sender fills EXTRA_STATUS and EXTRA_STATUS_MESSAGE
        // into the intent, and an immutable PendingIntent would drop them.
        return PendingIntent.getBroadcast(app, 563, new Intent(action).setPackage(app.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /** An APK made here: a zip with a manifest entry. */
    public static byte[] apk() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the zip before toByteArray, so the finished archive is in the
        // buffer.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[]{3, 0, 8, 0});
        }
        return bytes.toByteArray();
    }

    public static Intent result(int status, String message) {
        // Carries the same two extras that the platform puts on an installer status intent.
        return new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message);
    }

    @Test
    public void aFailedInstallIsShownAndASuccessfulUninstallClearsIt() throws Exception {
        PendingIntent installed = status("com.weltania.intent.action.PACKAGE_INSTALLED");
        installer.installApk(new ByteArrayInputStream(apk()), installed);
        // Exactly one session must exist, which shows the helper opened a session for the stream.
        assertEquals(1, app.getPackageManager().getPackageInstaller().getMySessions().size());
        // the platform refuses the APK
        installed.send(app, 0, result(PackageInstaller.STATUS_FAILURE, "INSTALL_FAILED_INVALID_APK"));
        // The broadcast is delivered on the main looper, so the receiver runs only when the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Notification failed = shadowOf(notifications).getNotification(9009);
        assertEquals("Installation failed", failed.extras.getString(Notification.EXTRA_TITLE));
        // The notification text is the platform's status message, passed through unchanged.
        assertEquals("INSTALL_FAILED_INVALID_APK", failed.extras.getString(Notification.EXTRA_TEXT));

        // com.example.notes need not be installed, because the shadow installer records the status
        // receiver by package name.
        installer.uninstall("com.example.notes", status("com.weltania.intent.action.PACKAGE_REMOVED"));
        // The shadow returns the IntentSender the helper passed, and sending success through it
        // plays the platform's answer.
        shadowOf(app.getPackageManager().getPackageInstaller())
                .getLastUninstalledStatusReceiver("com.example.notes")
                .sendIntent(app, 0, result(PackageInstaller.STATUS_SUCCESS, null), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A null here means notification 9009 was cancelled, not replaced by another.
        assertNull(shadowOf(notifications).getNotification(9009));
    }
}

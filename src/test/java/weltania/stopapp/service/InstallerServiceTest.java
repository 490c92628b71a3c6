/*
 * Checks where each install service's run stops, through HiddenStrings.assertStopsThere, and that
 * the older service goes to the foreground as soon as it is created.
 */
package weltania.stopapp.service;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import weltania.stopapp.HiddenStrings;

/**
 * The install services, where a run stops: at the hidden strings and the licence
 * check (LicenseUtils decodes when it loads), before the integrity check.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerServiceTest {

    /**
     * An uninstall request for com.example.notes that names the package both as the package: uri
     * and as an extra, with the action as another extra; all three services in the first test get
     * the same request.
     */
    public static Intent uninstall() {
        return new Intent().setData(Uri.parse("package:com.example.notes"))
                .putExtra("extra_package_name", "com.example.notes")
                .putExtra("extra_action", Intent.ACTION_UNINSTALL_PACKAGE);
    }

    @Test
    public void aRunStopsAtTheHiddenStringsAndTheLicence() {
        // InstallerService decodes its keys when its class loads
        HiddenStrings.assertStopsThere(() -> Robolectric.buildService(InstallerService.class, uninstall()));
        // the older versions ask the licence first
        HiddenStrings.assertStopsThere(() -> Robolectric.buildService(InstallService.class, uninstall()).create().startCommand(0, 1));
        HiddenStrings.assertStopsThere(() -> Robolectric.buildService(PackageInstallService.class).create().get().onHandleIntent(uninstall()));
    }

    @Test
    public void theOlderServiceGoesToTheForegroundUnderAnIdThePlatformTakes() {
        // Only create() runs, so the foreground call checked below must happen during onCreate.
        InstallService service = Robolectric.buildService(InstallService.class).create().get();
        // the platform rejects a foreground notification with id 0
        assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
    }
}

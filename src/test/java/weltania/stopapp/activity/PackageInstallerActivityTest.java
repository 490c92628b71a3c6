/*
 * Drives PackageInstallerActivity and the InstallPresenter held by its InstallErrorFragment. start
 * sets the private referrer before setup so the screen sees the given caller, presenter digs the
 * presenter out of the fragment at android.R.id.content, and dialog reads the latest dialog shown.
 * The tests cover the confirmation's OK and Cancel buttons, which install type each intent kind
 * maps to, and the remembered set of callers not to ask again. They also check the message lookup
 * for install errors.
 */
package weltania.stopapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import weltania.stopapp.HiddenStrings;
import weltania.stopapp.HomeGridTest;
import weltania.stopapp.InstallErrorFragment;
import weltania.stopapp.InstallPresenter;
import weltania.stopapp.InstallPresenter.InstallType;
import weltania.stopapp.PrefUtils;

/**
 * The package installer screen: it reads the starting intent, asks to confirm and hands the job
 * on. The integrity check (gcodew, a stand-in that refuses) unsets the install type on every
 * start, so the tests that need a type set it behind the check.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageInstallerActivityTest {

    public final Application app = RuntimeEnvironment.getApplication();

    /** Starts the screen as the app caller would (null: no referrer). */
    public PackageInstallerActivity start(Intent intent, String caller) {
        ActivityController<PackageInstallerActivity> controller = Robolectric.buildActivity(
                PackageInstallerActivity.class, intent);
        // Set before setup, since onCreate runs during setup and would otherwise see no referrer.
        ReflectionHelpers.setField(controller.get(), "mReferrer", caller);
        return controller.setup().get();
    }

    public static InstallPresenter presenter(PackageInstallerActivity screen) {
        return (InstallPresenter) ((InstallErrorFragment) screen.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).presenter;
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static Intent delete() {
        // An uninstall request for com.example.notes, the plain case most tests use.
        return new Intent(Intent.ACTION_DELETE, Uri.parse("package:com.example.notes"));
    }

    @Test
    public void confirmsAndHandsTheJobOn() {
        PackageInstallerActivity screen = start(delete(), "com.example.caller");
        assertTrue(dialog().isShowing());
        // the check has unset the type: OK hands nothing on and the screen closes
        assertNull(presenter(screen).getInstallType());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(screen.isFinishing());
        // No service was started for the job.
        assertNull(shadowOf(app).getNextStartedService());

        // behind the check, OK starts InstallerService; its keys are hidden strings
        screen = start(delete(), "com.example.caller");
        // Setting installType by hand after start puts the type back after the check has unset it.
        presenter(screen).installType = InstallType.UNINSTALL;
        HiddenStrings.assertStopsThere(dialog().getButton(DialogInterface.BUTTON_POSITIVE)::performClick);
    }

    @Test
    public void eachIntentKindAsksForItsJob() {
        Uri content = Uri.parse("content://com.example.files/notes.apk");
        // Each pair holds an intent and the type resolveIntentAction should settle on: install,
        // content and file URIs give INSTALL, uninstall and delete give UNINSTALL, and a view of
        // an https URL gives null.
        Object[][] kinds = {
                {new Intent(Intent.ACTION_INSTALL_PACKAGE, Uri.parse("https://example.com/a.apk")), InstallType.INSTALL},
                {new Intent(Intent.ACTION_VIEW, content), InstallType.INSTALL},
                {new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/notes.apk")), InstallType.INSTALL},
                {new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:com.example.notes")), InstallType.UNINSTALL},
                {delete(), InstallType.UNINSTALL},
                {new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a.apk")), null},
        };
        for (Object[] kind : kinds) {
            InstallPresenter presenter = presenter(start((Intent) kind[0], null));
            // Resolved again after start, because the check has already unset whatever the start
            // resolved.
            presenter.resolveIntentAction();
            assertEquals(String.valueOf(kind[0]), kind[1], presenter.getInstallType());
        }
        // a message to show, only from the app itself
        Intent message = new Intent("com.example.intent.action.show_install_state");
        InstallPresenter presenter = presenter(start(message, "example.stopapp"));
        presenter.resolveIntentAction();
        assertEquals(InstallType.SHOW_MESSAGE, presenter.getInstallType());
        // The same action from com.example.caller resolves to no type.
        presenter = presenter(start(message, "com.example.caller"));
        presenter.resolveIntentAction();
        assertNull(presenter.getInstallType());

        // without an action the screen closes
        assertTrue(start(new Intent(), null).isFinishing());
    }

    @Test
    public void aCancelledConfirmationClosesTheScreen() {
        PackageInstallerActivity screen = start(delete(), "com.example.caller");
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the cancel reach the activity before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aCallerThatSaidDontAskAgainIsNotAsked() {
        // A caller in sp_allowed_slience_install_packages gets no dialog, and the screen closes at
        // once.
        PrefUtils.put(app, "sp_allowed_slience_install_packages",
                Collections.singleton("com.example.caller"));
        PackageInstallerActivity screen = start(delete(), "com.example.caller");
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(screen.isFinishing());

        // another caller is asked; OK with the option unchecked keeps asking it
        start(delete(), "com.example.other");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK dismisses the dialog, but the stored set still holds only com.example.caller.
        assertFalse(dialog().isShowing());
        assertEquals(Collections.singleton("com.example.caller"),
                PrefUtils.get(app, "sp_allowed_slience_install_packages", Collections.emptySet()));
    }

    @Test
    public void theConfirmationOffersDontAskAgain() {
        start(delete(), "com.example.caller");
        // The checkbox is found by type anywhere in the dialog's view tree.
        CheckBox dontAsk = HomeGridTest.find(dialog().getWindow().getDecorView(), CheckBox.class);
        dontAsk.performClick();
        // Ticking it disables Cancel; OK then adds the caller to the stored set.
        assertFalse(dialog().getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Collections.singleton("com.example.caller"),
                PrefUtils.get(app, "sp_allowed_slience_install_packages", Collections.emptySet()));
    }

    @Test
    public void anInstallErrorHasItsMessage() {
        // A known error code maps to its message text; INSTALL_FAILED_ABORTED has none, so the
        // lookup returns null.
        assertEquals("无法覆盖安装旧版本的应用程序",
                PackageInstallerActivity.translateInstallError("INSTALL_FAILED_VERSION_DOWNGRADE"));
        // an error without a message of its own goes to the system's installer (InstallerService)
        assertNull(PackageInstallerActivity.translateInstallError("INSTALL_FAILED_ABORTED"));
    }
}

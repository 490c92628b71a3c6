/*
 * Plays both sides of the plug-in protocol. choose opens the edit screen with the host's
 * EDIT_SETTING intent and clicks a row of the dialog it shows. fire hands the saved bundle to
 * TaskerReceiver2 inside a FIRE_SETTING intent and returns what it started. Each test therefore
 * checks the edit screen's result and then the action that the same bundle triggers. Row 0 saves
 * at once, while row 1 first starts an app pick for result, which the test either answers or
 * cancels.
 */
package weltania.stopapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import weltania.stopapp.PluginSettings;
import weltania.stopapp.receiver.TaskerReceiver2;

/**
 * The Tasker plug-in: the edit screen saves an action in the bundle Tasker keeps, and Tasker
 * fires that bundle at TaskerReceiver2, which starts the action.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskerEditActivityTest {

    /**
     * The edit result and the fire intent carry the bundle under this same key, so a saved bundle
     * reaches the receiver as it was saved.
     */
    public static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";

    public final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the edit screen as Tasker does and chooses an action (0 freeze all, 1 unfreeze and
     * open an app).
     */
    public static TaskerEditActivity choose(int action) {
        // The host declares variable replacement on fire, and the saved bundles below list their
        // replaceable keys under KEY_VARIABLE_REPLACE_KEYS.
        Intent edit = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")
                .putExtra(PluginSettings.EXTRA_HOST_CAPABILITIES,
                        PluginSettings.CAPABILITY_SETTING_FIRE_VARIABLE_REPLACEMENT);
        TaskerEditActivity activity = Robolectric.buildActivity(TaskerEditActivity.class, edit).setup().get();
        // The choices come up as an AlertDialog list during setup, and the latest dialog is taken
        // to be that list.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a row view, which the adapter supplies. The position and the id
        // are both the action number.
        choices.performItemClick(choices.getAdapter().getView(action, null, choices), action, action);
        return activity;
    }

    /**
     * Fires the saved bundle as Tasker does, and gives the intent the receiver started.
     */
    public Intent fire(Bundle saved) {
        new TaskerReceiver2().onReceive(app,
                new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").putExtra(EXTRA_BUNDLE, saved));
        // The receiver is given the application as its context, so what it starts is recorded on
        // the application's shadow.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void savedFreezeAllFiresTheFreezeAllAction() {
        TaskerEditActivity activity = choose(0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle saved = shadowOf(activity).getResultIntent().getBundleExtra(EXTRA_BUNDLE);
        // For freeze all, only "type" may be replaced by a host variable.
        assertEquals("type", saved.getString(PluginSettings.KEY_VARIABLE_REPLACE_KEYS));

        Intent started = fire(saved);
        // The stored type becomes the same action URI that the shortcuts use, here with user=0.
        assertEquals("weltania.stopapp://action/freeze_all?user=0", started.getDataString());
        assertEquals("weltania.stopapp.activity.ActionStartActivity",
                started.resolveActivity(app.getPackageManager()).getClassName());
    }

    @Test
    public void savedUnfreezeAndOpenFiresThePickedAppsRunUri() {
        TaskerEditActivity activity = choose(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The pick uses request code 563 and asks the list for an app by setting extra_get_app to
        // true.
        assertEquals(563, pick.requestCode);
        assertTrue(pick.intent.getBooleanExtra("extra_get_app", false));
        // RESULT_FIRST_USER, not RESULT_OK, is what the screen must accept as a picked app. The
        // extras carry the package and name.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_FIRST_USER, new Intent()
                .putExtra("extra_package_name", "com.example.one").putExtra("extra_app_name", "One"));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle saved = shadowOf(activity).getResultIntent().getBundleExtra(EXTRA_BUNDLE);
        // Keys are separated by spaces, so the package name can also be replaced by a host
        // variable.
        assertEquals("type extra_package_name", saved.getString(PluginSettings.KEY_VARIABLE_REPLACE_KEYS));
        // The bundle is fired unchanged, so no variable is replaced and com.example.one ends up as
        // the path's last segment.
        assertEquals("weltania.stopapp://action/run_app/com.example.one?user=0", fire(saved).getDataString());
    }

    @Test
    public void cancelledPickSavesNothing() {
        TaskerEditActivity activity = choose(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // There is no result intent at all, so the host has no bundle to keep.
        assertNull(shadowOf(activity).getResultIntent());
    }
}

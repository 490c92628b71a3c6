/*
 * Drives ActionStartActivity with setUp in place: the "dpm" mode, this app as device owner, and
 * com.example.one installed with a launcher activity in the package manager. One test feeds in a
 * view link. One calls launchPackage directly and checks which component was started. One disables
 * the app first, so the mode's attempt to unfreeze it fails before the activity finishes.
 */
package weltania.stopapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import weltania.stopapp.FreezeController;
import weltania.stopapp.FreezingTest;
import weltania.stopapp.HiddenStrings;
import weltania.stopapp.HomeGridTest;
import weltania.stopapp.ModeManager;
import weltania.stopapp.R;
import weltania.stopapp.StartApp;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.receiver.AdminReceiver;

/**
 * The action links: a link stops at its hidden names. Behind them, launching an app
 * starts its own launcher activity (then stops at the shortcut setting's hidden keys), a frozen
 * app only after the chosen mode ("dpm", as device owner) has tried to unfreeze it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionStartActivityTest {

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The admin component made device owner in setUp.
     */
    public final ComponentName admin = new ComponentName(app, AdminReceiver.class);
    public final DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
    /**
     * The only launcher activity of com.example.one; the launch test compares the started
     * component against it.
     */
    public final ComponentName launcher = new ComponentName("com.example.one", "com.example.one.Main");

    @Before
    public void setUp() {
        // Clears the static store reference so each test starts without a database held over from
        // an earlier one.
        BaseApplication.appDatabase = null;
        // The mode is set before FreezeController.init, so the controller starts out in the dpm
        // mode.
        ModeManager.setMode(app, "dpm", false);
        FreezeController.init(app);
        shadowOf(dpm).setDeviceOwner(admin);
        StartApp.install("com.example.one", "One");
        // Both the activity and its MAIN/LAUNCHER filter are needed for the package manager to
        // resolve a launch intent for com.example.one.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher,
                HomeGridTest.filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void aLinkStopsAtItsHiddenNames() {
        // A view link for the freeze_all action with user 0, sent as the activity's starting
        // intent.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("weltania.stopapp://action/freeze_all?user=0"));
        HiddenStrings.assertStopsThere(() -> Robolectric.buildActivity(ActionStartActivity.class, link).create());
    }

    @Test
    public void launchingAnAppStartsItsOwnActivityOnly() {
        // Only built, not created, so launchPackage runs without the activity's own startup steps.
        ActionStartActivity activity = Robolectric.buildActivity(ActionStartActivity.class).get();

        // a launch intent naming another app's component is not followed; after the start, the
        // shortcut setting's hidden keys stop the job
        HiddenStrings.assertStopsThere(() -> activity.launchPackage("com.example.one",
                "intent:#Intent;component=com.example.other/.Main;end", true));

        // The started component is the app's own launcher, not com.example.other from the intent
        // string passed in.
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void anAppFrozenOtherwiseStaysFrozenAndTheUserIsTold() throws InterruptedException {
        // Disabled through the package manager, not hidden by the dpm mode, so the mode cannot
        // undo it; the activity is expected to show state_force_freeze and finish.
        app.getPackageManager().setApplicationEnabledSetting("com.example.one",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        ActionStartActivity activity = Robolectric.buildActivity(ActionStartActivity.class).get();

        activity.launchPackage("com.example.one", null, true);

        // The outcome arrives asynchronously, so the test polls until the activity finishes before
        // reading the toast.
        FreezingTest.waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.state_force_freeze), ShadowToast.getTextOfLatestToast());
    }
}

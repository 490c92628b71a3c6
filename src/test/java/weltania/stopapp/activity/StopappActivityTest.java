/*
 * Starts the freeze-all screen twice: once with the launcher's main intent and once with a
 * create-shortcut request. Both must yield the URI from AppUtils.buildActionUri("freeze_all"). In
 * the first case it is sent as a view intent, and in the second it is returned inside the shortcut
 * result.
 */
package weltania.stopapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import weltania.stopapp.AppUtils;

/**
 * The freeze-all shortcut: made for the launcher, and sent when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class StopappActivityTest {

    @Test
    public void sendsTheFreezeAllLink() {
        StopappActivity stopapp = Robolectric.buildActivity(StopappActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // getNextStartedActivity gives the first recorded start, so the freeze-all link must be
        // the first thing the screen starts.
        Intent sent = shadowOf(stopapp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(AppUtils.buildActionUri("freeze_all"), sent.getData());
    }

    @Test
    public void createShortcutReturnsTheFreezeAllShortcut() {
        StopappActivity stopapp = Robolectric.buildActivity(StopappActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(stopapp).getResultCode());
        Intent shortcut = shadowOf(stopapp).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // Only the shortcut intent's data is compared. Its action and component are left
        // unchecked.
        assertEquals(AppUtils.buildActionUri("freeze_all"), shortcut.getData());
    }
}

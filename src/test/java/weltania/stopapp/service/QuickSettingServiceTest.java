/*
 * Clicks the tile service directly and checks the activity it starts, then checks that the
 * manifest routes that link to ActionStartActivity.
 */
package weltania.stopapp.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weltania.stopapp.activity.ActionStartActivity;

/**
 * The quick-settings tile opens the freeze-all link, which the link activity takes.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickSettingServiceTest {

    @Test
    public void aClickOpensTheFreezeAllLink() {
        Application app = RuntimeEnvironment.getApplication();
        // onClick is called on the created service directly; no tile host is bound.
        Robolectric.buildService(QuickSettingService.class).create().get().onClick();

        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("weltania.stopapp://action/freeze_all?user=0", link.getDataString());
        // Resolving through the package manager checks the manifest's intent filters, not just the
        // contents of the intent.
        ResolveInfo taker = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(ActionStartActivity.class.getName(), taker.activityInfo.name);
    }
}

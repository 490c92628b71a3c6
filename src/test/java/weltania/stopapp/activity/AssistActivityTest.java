/*
 * Checks that ACTION_ASSIST on AssistActivity starts MainActivity by default and, once the
 * long-press setting is "2", sends a view intent for the freeze_all action link instead. The
 * assist helper sets the activity up and returns the next activity the application saw started.
 */
package weltania.stopapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weltania.stopapp.AppUtils;
import weltania.stopapp.PrefUtils;

/**
 * Long-press home: the home grid or freeze all, by the setting.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistActivityTest {

    public final Application app = RuntimeEnvironment.getApplication();

    public Intent assist() {
        Robolectric.buildActivity(AssistActivity.class, new Intent(Intent.ACTION_ASSIST)).setup();
        // Takes the next intent from the application's queue of started activities, so each call
        // reads the start its own run produced.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void opensTheHomeGridOrFreezesAllBySetting() {
        assertEquals(MainActivity.class.getName(), assist().getComponent().getClassName());

        // With the setting unset the home grid opens; "2" selects freeze all.
        PrefUtils.put(app, "sp_longpress_home_to_open_option", "2");
        Intent sent = assist();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(AppUtils.buildActionUri("freeze_all"), sent.getData());
    }
}

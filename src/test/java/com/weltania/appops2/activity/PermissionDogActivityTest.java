/*
 * Robolectric tests of PermissionDogActivity started for one target package. Without the companion
 * app installed, its fragment shows a dialog whose positive button opens the companion's store
 * page. With the companion installed, the activity goes straight to the companion's app-info
 * action. Both paths finish the activity.
 */
package com.weltania.appops2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weltania.stopapp.PermissionDogFragment;
import weltania.stopapp.StartApp;

@RunWith(RobolectricTestRunner.class)
public class PermissionDogActivityTest {

    public final Application app = RuntimeEnvironment.getApplication();

    /**
     * Passes com.example.one as the target package, and setup() runs create, start and resume, so
     * the fragment and any dialog exist before the caller asserts.
     */
    public PermissionDogActivity start() {
        Intent intent = new Intent(app, PermissionDogActivity.class)
                .putExtra(Intent.EXTRA_PACKAGE_NAME, "com.example.one");
        return Robolectric.buildActivity(PermissionDogActivity.class, intent).setup().get();
    }

    @Test
    public void withoutTheCompanionAppItOffersItsStorePage() {
        PermissionDogActivity activity = start();
        AlertDialog dialog = ((PermissionDogFragment) activity.fragment).dialog;
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the click before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.weltania.permissiondog", next.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTheCompanionAppItOpensItForThePackage() {
        // Installed before start because the activity chooses its path while it starts up.
        StartApp.install("com.weltania.permissiondog", "Permission Dog");
        PermissionDogActivity activity = start();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SHOW_APP_INFO, next.getAction());
        // The intent is aimed at the companion's package and carries the original target package
        // along as its extra.
        assertEquals("com.weltania.permissiondog", next.getPackage());
        assertEquals("com.example.one", next.getStringExtra(Intent.EXTRA_PACKAGE_NAME));
        assertTrue(activity.isFinishing());
    }
}

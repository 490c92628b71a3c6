/*
 * Starts a component of this app in Robolectric as described by system properties, and reports
 * what happened on standard output. start installs the listed packages and builds the intent; when
 * no component is named, it resolves this app's launcher activity. It then hands the intent to run
 * up to three times. run builds an activity, service or receiver from the class name and idles the
 * main looper, then prints the screen's texts and saves a PNG of it. It also prints the latest
 * toast, any showing dialogs and the activities, services and broadcasts that were started, and
 * returns this app's next activity once the started one has finished. install and texts are also
 * used by the other tests.
 */
package weltania.stopapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README), the host's part: it installs the apps given in start.apps
 * ("package:Label,..."), starts the component start.component (the launcher activity when none
 * is given) with an intent of start.action, start.data and start.extras ("key=value,..."), as
 * Android would, and prints what came of it; the screen goes to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Entries without a colon, including the single empty entry an unset property gives, are
        // skipped; "com.example.one:One" installs com.example.one labelled One.
        for (String entry : System.getProperty("start.apps", "").split(",")) {
            if (entry.contains(":")) {
                install(entry.substring(0, entry.indexOf(':')), entry.substring(entry.indexOf(':') + 1));
            }
        }
        // The action defaults to MAIN; start.data, when set, is parsed as a Uri.
        Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
        String data = System.getProperty("start.data");
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            // Each entry is split at its first '=', so values may contain '=': "mode=a=b" gives
            // extra mode with the String value a=b.
            if (extra.contains("=")) {
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        String component = System.getProperty("start.component");
        if (component == null) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // Takes the first activity of this package that answers MAIN/LAUNCHER; get(0) throws
            // when there is none.
            ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
            component = info.activityInfo.name;
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // start.component is a class name only; the package is always this app's.
        intent.setComponent(new ComponentName(app.getPackageName(), component));
        // an activity of this app that the started one opens is shown in turn, as Android would
        for (int hop = 0; intent != null && hop < 3; hop++) {
            // At most three hops, so activities that keep starting one another can't run forever.
            intent = run(app, intent);
        }
    }

    /**
     * Starts the intent's component, prints what came of it and gives back the next activity of
     * this app that it started, if any.
     */
    public static Intent run(Application app, Intent intent) throws Exception {
        System.out.println("== start " + intent);
        // The class's kind decides how it is started; anything that is neither an Activity nor a
        // Service is taken as a BroadcastReceiver and needs a no-argument constructor.
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        Activity activity = null;
        try {
            if (Activity.class.isAssignableFrom(type)) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type.asSubclass(Activity.class), intent);
                // Kept before setup, so the screen can still be reported when setup throws partway
                // through.
                activity = controller.get();
                controller.setup();
            } else if (Service.class.isAssignableFrom(type)) {
                // create, then one start command with flags 0 and start id 1.
                Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1);
            } else {
                ((BroadcastReceiver) type.getDeclaredConstructor().newInstance()).onReceive(app, intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Throwable e) {
            System.out.println("== it stopped with " + e);
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                System.out.println("   caused by " + cause);
            }
        }
        if (activity != null && !activity.isFinishing()) {
            View screen = activity.getWindow().getDecorView();
            System.out.println("== screen of " + activity.getClass().getName() + ": " + texts(screen));
            // At least 1 by 1, since createBitmap refuses a zero size and a window that was never
            // laid out measures 0.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // Every hop writes the same path relative to the working directory, so the picture
            // shows the last activity that was still showing.
            File file = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== picture: " + file.getAbsolutePath());
        } else if (activity != null) {
            System.out.println("== " + activity.getClass().getName() + " finished");
        }
        if (ShadowToast.getLatestToast() != null) {
            Toast toast = ShadowToast.getLatestToast();
            // A toast with a custom view is reported by that view's texts, otherwise by its text;
            // reset keeps it from being printed again on the next hop.
            System.out.println("== toast: " + (toast.getView() != null ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are reported.
            if (dialog.isShowing()) {
                System.out.println("== dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        Intent next;
        Intent own = null;
        // Drains the started-activity queue, printing every entry, and keeps the first one aimed
        // at this app's package.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("== started activity: " + next);
            if (own == null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                own = next;
            }
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("== started service: " + next);
        }
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            System.out.println("== sent broadcast: " + broadcast);
        }
        // Cleared so the next hop prints only its own broadcasts.
        shadowOf(app).clearBroadcastIntents();
        // Only a finished activity hands on to the next hop; a service, a receiver or an activity
        // still showing ends the chain.
        return activity != null && activity.isFinishing() ? own : null;
    }

    public static void install(String packageName, String label) {
        // Installs with flags 0.
        install(packageName, label, 0);
    }

    /**
     * Installs an enabled package with the given label and ApplicationInfo flags into
     * Robolectric's package manager; it has no activities unless a test adds them.
     */
    public static void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.enabled = true;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE gives nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped; the list is built depth first, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

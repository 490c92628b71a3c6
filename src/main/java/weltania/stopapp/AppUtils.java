package weltania.stopapp;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.List;

import weltania.stopapp.base.BaseApplication;

public class AppUtils {

    /**
     * Any exception from the lookup counts as not installed, not only a missing package.
     */
    public static boolean isPackageInstalled(String packageName) {
        try {
            BaseApplication.getContext().getPackageManager()
                    .getApplicationInfo(packageName, PackageFlags.APP_FLAGS);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Tries MAIN with CATEGORY_INFO first, then MAIN with CATEGORY_LAUNCHER. Returns null when
     * neither query matches or when every match is disabled.
     */
    public static Intent findLaunchIntent(PackageManager pm, String packageName) {
        Intent mainIntent = null;

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_INFO);
        intent.setPackage(packageName);

        // Disabled components are included in the query, so the list can hold disabled activities;
        // the loop below filters them out.
        List<ResolveInfo> infoList = pm.queryIntentActivities(intent,
                PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
        if (infoList == null || infoList.size() <= 0) {
            // Fall back to the launcher category
            intent.removeCategory(Intent.CATEGORY_INFO);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(packageName);
            infoList = pm.queryIntentActivities(intent,
                    PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
        }

        if (infoList != null && infoList.size() > 0) {
            ActivityInfo theInfo = null;
            // There is no break, so the last enabled match wins: with enabled activities A then B,
            // B is used.
            for (ResolveInfo resolveInfo : infoList) {
                if (resolveInfo.activityInfo.enabled) {
                    theInfo = resolveInfo.activityInfo;
                }
            }
            if (theInfo == null) return null;

            // The copy keeps the action and category of whichever query matched. NEW_TASK lets it
            // start from a non-Activity context, and setFlags replaces any other flags.
            mainIntent = new Intent(intent);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.setClassName(theInfo.packageName, theInfo.name);
        }

        return mainIntent;
    }

    /**
     * Unlike findLaunchIntent, only the launcher category is queried, and the first enabled match
     * is returned.
     */
    public static ActivityInfo findLauncherActivity(PackageManager mPackageManager, String pkgName) {
        Intent launchIntent = new Intent();
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setPackage(pkgName);
        launchIntent.setAction(Intent.ACTION_MAIN);
        List<ResolveInfo> resList = mPackageManager.queryIntentActivities(launchIntent,
                PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_META_DATA | PackageManager.GET_DISABLED_COMPONENTS);

        if (resList == null || resList.size() == 0) {
            return null;
        }

        for (ResolveInfo resInfo : resList) {
            ActivityInfo actInfo = resInfo.activityInfo;
            if (actInfo.enabled) {
                return actInfo;
            }
        }

        return null;
    }

    /**
     * The package of the home screen (launcher) the system starts, or null when none resolves.
     */
    public static String getHomePackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }

    /**
     * Returns the package of the last usage event in the past 3000 ms, skipping the "android"
     * package. Returns null when the usage service is missing or the window has no other events.
     */
    public static String getRecentForegroundPackage() {
        long endTime = System.currentTimeMillis();
        long beginTime = endTime - 3000;
        String foregroundPackage = null;

        UsageStatsManager usageStatsManager = (UsageStatsManager) BaseApplication
                .getContext().getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStatsManager == null) return null;

        UsageEvents usageEvents = usageStatsManager.queryEvents(beginTime, endTime);
        UsageEvents.Event event = new UsageEvents.Event();
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);

            // Every event type counts, so a later event of any kind overwrites an earlier one.
            if (!event.getPackageName().equals("android"))
                foregroundPackage = event.getPackageName();
        }
        return foregroundPackage;
    }

    public static Intent parseIntentUri(String uriString) {
        try {
            return Intent.parseUri(uriString, 0);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    public static Uri runAppUri(String packageName, Intent launchIntent) {
        Uri.Builder builder = new Uri.Builder().scheme("weltania.stopapp").authority("action")
                .appendPath("run_app").appendPath(packageName)
                .appendQueryParameter("user", String.valueOf(0));
        if (launchIntent != null) {
            String launchIntentString = launchIntent.toUri(Intent.URI_INTENT_SCHEME);
            builder.appendQueryParameter("launch_intent", launchIntentString);
        }
        return builder.build();
    }

    public static Uri freezeOrDefrostUri(String packageName, boolean freeze) {
        return new Uri.Builder().scheme("weltania.stopapp").authority("action")
                .appendPath(freeze ? "freeze_app" : "defrost_app").appendPath(packageName)
                .appendQueryParameter("user", String.valueOf(0)).build();
    }

    public static Uri buildActionUri(String action) {
        return new Uri.Builder().scheme("weltania.stopapp").authority("action")
                .appendPath(action).appendQueryParameter("user", String.valueOf(0))
                .build();
    }

    public static boolean isCharging() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver only returns the last sticky battery broadcast, so there is
        // nothing to unregister; a null result reads as status -1.
        Intent intent = BaseApplication.getContext().registerReceiver(null, filter);
        int status = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : -1;
        // Only the charging status gives true; full, discharging and unknown all give false.
        return status == BatteryManager.BATTERY_STATUS_CHARGING;
    }

    /**
     * Reads one byte per call until end of stream and decodes with the platform default charset.
     * The stream is left open for the caller.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        int i;
        while ((i = inputStream.read()) != -1) {
            bos.write(i);
        }
        return bos.toString();
    }

    public static void openDeviceAdminSettings(Context context) {
        Toast.makeText(context, R.string.try_disable_admin_first, Toast.LENGTH_SHORT).show();
        Intent adminSettingsIntent = new Intent(Intent.ACTION_VIEW);
        adminSettingsIntent.setClassName("com.android.settings", "com.android.settings.DeviceAdminSettings");
        adminSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(adminSettingsIntent);
    }

    /**
     * Drops device-owner status, or else the device-admin grant, before the uninstall request, so
     * the package holds neither role when the uninstall screen opens.
     */
    public static void uninstallSelf(Context context) {
        DefaultPermissionChecker permissionChecker = new DefaultPermissionChecker();
        if (permissionChecker.isDeviceOwner()) {
            permissionChecker.clearDeviceOwner();
        } else if (permissionChecker.isAdminActive()) {
            permissionChecker.removeAdmin();
        }


        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", "weltania.stopapp", null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Failures in the first and third routes are only printed, so the screen may stay on.
     */
    public static void lockScreen(Context context) {
        if (BaseApplication.getController() instanceof FastMode) {

            if (DisableTask.fetchService() != null) {
                try {
                    DisableTask.fetchService().inputKeyCode(KeyEvent.KEYCODE_POWER);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else if (BaseApplication.getController() instanceof AccessibilityMode) {

            ((AccessibilityMode) BaseApplication.getController()).injectKeyCode(KeyEvent.KEYCODE_POWER);
        } else if (BaseApplication.getController() instanceof ShellMode) {

            try {
                runWithShell(BaseApplication.getContext().getApplicationInfo(), KeyEvent.KEYCODE_POWER);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else {

            // Without an active admin, lockNow cannot be used, so the user gets a toast and the
            // device admin settings screen instead.
            DefaultPermissionChecker permissionChecker = new DefaultPermissionChecker();
            if (permissionChecker.isAdminActive()) {
                DevicePolicyManager devicePolicyManager = permissionChecker.getDevicePolicyManager();
                devicePolicyManager.lockNow();
            } else {
                AppUtils.openDeviceAdminSettings(context);
            }
        }
    }

    /**
     * Builds "CLASSPATH=<publicSourceDir> app_process /system/bin <ShellEntryPoint class name> 26"
     * for the power key, which starts that class from this APK through RootShell.DEFAULT.
     */
    public static void runWithShell(ApplicationInfo info, int keyCode) throws IllegalAccessException {
        StringBuilder builder = new StringBuilder("CLASSPATH=");
        builder.append(info.publicSourceDir);
        builder.append(" app_process /system/bin ");
        builder.append(ShellEntryPoint.class.getName());
        builder.append(" ").append(keyCode);

        List<String> output = RootShell.DEFAULT.run(new String[]{builder.toString()}).output;
        // Success means exactly one output line equal to "success"; anything else, including no
        // output, throws IllegalAccessException.
        if (output.size() != 1 || !output.get(0).equals("success")) throw new IllegalAccessException();
    }

    /**
     * Any failure, such as no activity handling the URL, is swallowed and nothing opens. NEW_TASK
     * is needed because the application context starts the activity.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(i);
        } catch (Exception e) {
            // ignore
        }
    }

    public static int getNavigationBarHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        int realHeight = dm.heightPixels;
        DisplayMetrics metric_without_navi = new DisplayMetrics();
        display.getMetrics(metric_without_navi);
        // The full display height minus the height reported to the app, e.g. 2340 - 2210 = 130 px.
        // The result is 0 when nothing takes vertical space.
        return realHeight - metric_without_navi.heightPixels;
    }

    public static String getReferrerAuthority(Activity activity) {



        Intent hiddenIntent = null;
        Intent i = activity.getIntent();
        // Activity.getReferrer prefers the EXTRA_REFERRER and EXTRA_REFERRER_NAME extras, which
        // the sender sets itself. Removing them makes it report the referrer the system recorded;
        // the copy taken first keeps the extras.
        if (i.hasExtra(Intent.EXTRA_REFERRER) || i.hasExtra(Intent.EXTRA_REFERRER_NAME)) {
            hiddenIntent = new Intent(activity.getIntent());
            i.removeExtra(Intent.EXTRA_REFERRER);
            i.removeExtra(Intent.EXTRA_REFERRER_NAME);
        }
        try {
            Uri referrer = activity.getReferrer();
            if (referrer == null) return null;
            return referrer.getAuthority();
        } finally {
            // Restores the untouched copy so later getIntent() calls still see both extras; this
            // runs even if getReferrer throws.
            if (hiddenIntent != null) activity.setIntent(hiddenIntent);
        }
    }
}

/*
 * Holds the fixed list of operating modes and reads and writes the chosen mode name under the
 * shared-preference key "mode". findMode maps a stored name back to a BaseMode by comparing it
 * with each mode's status summary. setMode can then relaunch MainActivity in a fresh process.
 */
package weltania.stopapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import weltania.stopapp.activity.MainActivity;
import weltania.stopapp.base.BaseApplication;

public class ModeManager {

    public static final BaseMode[] MODES;

    static {
        // Order matters for findMode, because the first entry whose summary matches the name wins.
        MODES = new BaseMode[]
                {
                        new SetupState(),
                        new AccessibilityMode(),
                        new ShellMode(),
                        new FastMode(),
                        new StandardMode(),
                        new DelegationMode(),
                        new IceBoxMode(),
                        new ShizukuMode()
                };
    }

    @SuppressLint({"ApplySharedPref"})
    public static void setMode(Context context, String mode, boolean restart) {
        // commit() writes synchronously, which matters because restartApp kills the process right
        // after and an asynchronous apply() could be lost.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mode", mode).commit();
        if (restart) restartApp(context);
    }

    public static BaseMode[] getModes() {
        return MODES;
    }

    public static String getMode(Context context) {
        // Defaults to "no" when nothing is stored, and the extra null check also maps a stored
        // null to "no".
        String mode = (String) PrefUtils.get(context, "mode", "no");
        return mode == null ? "no" : mode;
    }

    public static BaseMode findMode(String name) {
        BaseMode[] modes = ModeManager.getModes();
        int count = modes.length;
        for (int i = 0; i < count; ++i) {
            BaseMode mode = modes[i];
            // Each lookup builds a status object per mode using the application context and calls
            // equals on its summary, so a null summary throws NullPointerException.
            if (mode.createStatus(BaseApplication.getContext()).getSummary().equals(name))
                return mode;
        }
        // A name matching no mode yields a new FallbackMode rather than null.
        return new FallbackMode();
    }

    public static void restartApp(Context context) {
        Intent intent = new Intent(BaseApplication.getContext(), MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Killing the current process after the start request discards all in-memory state,
        // including static fields such as MODES.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}

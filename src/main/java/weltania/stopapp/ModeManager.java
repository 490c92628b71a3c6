package weltania.stopapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import weltania.stopapp.activity.MainActivity;
import weltania.stopapp.base.BaseApplication;

/**
 * The selected mode is stored as the "mode" preference; changing it can restart the process.
 */
public class ModeManager {

    public static final BaseMode[] MODES;

    static {
        // Order matters: findMode returns the first handler whose status summary matches.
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
    public static void setMode(Context paramContext, String paramString, boolean paramBoolean) {
        // commit writes synchronously. apply could still be pending when restartApp kills the
        // process, and the choice would be lost.
        PreferenceManager.getDefaultSharedPreferences(paramContext).edit().putString("mode", paramString).commit();
        if (paramBoolean) restartApp(paramContext);
    }

    public static BaseMode[] getModes() {
        return MODES;
    }

    public static String getMode(Context paramContext) {
        // Falls back to "no" when the preference is unset or stored as null.
        String localObject = (String) PrefUtils.get(paramContext, "mode", "no");
        return localObject == null ? "no" : localObject;
    }

    public static BaseMode findMode(String paramString) {
        BaseMode[] arrayOfAppsFilterBridge = ModeManager.getModes();
        int i = arrayOfAppsFilterBridge.length;
        for (int j = 0; j < i; ++j) {
            BaseMode bridge = arrayOfAppsFilterBridge[j];
            // Calls createStatus on each handler for every lookup. An unknown name gets a new
            // FallbackMode, never null.
            if (bridge.createStatus(BaseApplication.getContext()).getSummary().equals(paramString))
                return bridge;
        }
        return new FallbackMode();
    }

    public static void restartApp(Context paramContext) {
        Intent localIntent = new Intent(BaseApplication.getContext(), MainActivity.class);
        localIntent.addFlags(268435456);
        paramContext.startActivity(localIntent);
        // Kills this process immediately after requesting the new activity, so no code after this
        // runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}

/*
 * Detects whether the app's current configuration is in night mode, and maps a theme-mode string
 * to one of three integer modes handed to ThemeModeManager. initThemeOnce reads the stored
 * preference and applies it at most once, guarded by a static flag.
 */
package weltania.stopapp;

import android.content.res.Configuration;

import weltania.stopapp.base.BaseApplication;

public class DarkModeUtils {
    private static final int MODE_NIGHT_FOLLOW_SYSTEM = -1;
    private static final int MODE_NIGHT_NO = 1;
    private static final int MODE_NIGHT_YES = 2;

    public static boolean isNightMode() {
        // Masking uiMode with UI_MODE_NIGHT_MASK compares only the night bits and ignores the
        // other flags packed into uiMode.
        return (BaseApplication.getContext().getResources()
                .getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void applyThemeMode(String themeMode) {
        int resultModel;
        // A null themeMode throws NullPointerException at this first equals call.
        if (themeMode.equals(StringDecoder.decode(293))) {
            resultModel = MODE_NIGHT_NO;
        } else if (themeMode.equals(StringDecoder.decode(294))) {
            resultModel = MODE_NIGHT_YES;
        } else {
            // Any string that matches neither decoded value falls back to following the system
            // (-1).
            resultModel = MODE_NIGHT_FOLLOW_SYSTEM;
        }
        ThemeModeManager.setMode(resultModel);
    }

    // Decoded when the class is loaded.
    static {
        StringDecoder.decode(295);
        StringDecoder.decode(296);
        StringDecoder.decode(297);
    }

    public static boolean initialized = false;

    public static void initThemeOnce() {
        if (initialized) {
            return;
        }
        // The flag is set before the mode is applied, so a later call returns early even if
        // applying throws.
        initialized = true;
        applyThemeMode(ThemePreferences.getThemeMode());
    }
}

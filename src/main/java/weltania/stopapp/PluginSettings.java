package weltania.stopapp;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * What a Tasker (Locale protocol) host tells a plug-in's edit screen about itself, and what the
 * plug-in asks of the host in the bundle it saves.
 */
public class PluginSettings {

    /**
     * The host's capabilities, an int of flags in the edit screen's intent.
     */
    public static final String EXTRA_HOST_CAPABILITIES =
            "net.dinglisch.android.tasker.extras.HOST_CAPABILITIES";

    /**
     * In the saved bundle: the keys, separated by spaces, whose values the host fills with its
     * variables before it fires the setting.
     */
    public static final String KEY_VARIABLE_REPLACE_KEYS =
            "net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS";

    public static final int CAPABILITY_SETTING_FIRE_VARIABLE_REPLACEMENT = 8;

    /**
     * An action ("setting") plug-in.
     */
    public static class Setting {

        /**
         * Whether the host that opened this edit screen replaces variables in the saved bundle
         * when it fires the setting.
         */
        public static boolean isHostSupported(Activity editActivity) {
            Bundle extras = editActivity.getIntent().getExtras();
            return extras != null && (extras.getInt(EXTRA_HOST_CAPABILITIES, 0)
                    & CAPABILITY_SETTING_FIRE_VARIABLE_REPLACEMENT) != 0;
        }

        /**
         * Asks the host to replace variables in the values of these keys of the bundle.
         */
        public static void setReplaceKeys(Bundle bundle, String[] keys) {
            bundle.putString(KEY_VARIABLE_REPLACE_KEYS, TextUtils.join(" ", keys));
        }
    }
}

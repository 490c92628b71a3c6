package weltania.stopapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The state before the user has chosen how apps are frozen (the "mode" preference is "no"):
 * nothing can be frozen yet, and the home grid sends the user to the first-run screen.
 */
public class SetupState extends BaseMode {

    @Override
    public Descriptor createStatus(Context context) {
        return new Descriptor() {
            @Override
            public String getTitle() {
                return context.getString(R.string.mode_prompt);
            }

            @Override
            public String getKey() {
                return context.getString(R.string.key_pref_mode);
            }

            @Override
            public boolean isEnabled() {
                return false;
            }

            @Override
            public String getSummary() {
                return "no";
            }
        };
    }

    @Override
    public BackgroundTask getBackgroundTask() {
        return null;
    }

    @Override
    public boolean isInstalled(ApplicationInfo info) {
        return info.enabled;
    }
}

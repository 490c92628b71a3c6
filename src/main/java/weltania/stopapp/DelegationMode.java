/*
 * Describes the mode for the settings screen and reports whether it can work right now; everything
 * else is inherited from StandardMode.
 */
package weltania.stopapp;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

/**
 * The "delegation" mode: another app is the device owner and has delegated the package-access
 * scope to this app (Android 8.0 and later), so this app hides apps as that owner's delegate,
 * with no admin of its own.
 */
public class DelegationMode extends StandardMode {

    @Override
    public Descriptor createStatus(Context context) {
        return new Descriptor() {
            @Override
            public String getTitle() {
                return context.getString(R.string.help_permission_delegation);
            }

            @Override
            public String getSummary() {
                // The summary is the fixed text "delegation", not a string resource.
                return "delegation";
            }

            @Override
            public String getKey() {
                return context.getString(R.string.key_pref_mode);
            }

            @Override
            public boolean isEnabled() {
                // Below Android 8.0 the mode is listed but disabled, in line with the version
                // check inside isPermissionGranted.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
            }
        };
    }

    /**
     * A delegate passes no admin.
     */
    @Override
    public ComponentName getAdmin() {
        return null;
    }

    @Override
    public boolean isPermissionGranted() {
        // A new DelegationManager is made on each call, so the answer follows the device owner's
        // current delegation.
        return new DelegationManager().isPackageAccessDelegated();
    }
}

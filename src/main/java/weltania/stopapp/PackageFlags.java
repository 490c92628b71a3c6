package weltania.stopapp;

import android.content.pm.PackageManager;

public class PackageFlags {

    /**
     * Package lookups also find disabled (frozen) apps.
     */
    public static final int APP_FLAGS = PackageManager.MATCH_DISABLED_COMPONENTS
            | PackageManager.MATCH_UNINSTALLED_PACKAGES;
}

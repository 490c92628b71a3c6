/*
 * A mutable record of one app for lists and storage. Its enabled state and system flag are kept as
 * ints and its hidden flag as a boolean. equals and hashCode both use only the package name, so
 * two entries for the same package match in sets and list lookups.
 */
package weltania.stopapp.bean;

import android.graphics.Bitmap;

import java.util.Objects;

/**
 * An app the user chose: its package, label, icon and whether it is enabled (1) or frozen (0).
 * Two entries are the same app when their package names match.
 */
public class AppInfo {

    public String appPackageName;
    public String appName;
    public Bitmap appIcon;
    /**
     * New entries start as enabled, 1.
     */
    public int enable = 1;
    /**
     * Stored as a raw int. AppListTabFragment treats a list whose first entry has 1 here as the
     * full list.
     */
    public int systemApp;
    /**
     * The app has no launcher activity, so it can't be opened.
     */
    public boolean hiddenApp;

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Bitmap getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Bitmap appIcon) {
        this.appIcon = appIcon;
    }

    public boolean enable() {
        // Any value other than 0 counts as enabled, so 2 reads as true here and as 2 from
        // isEnable.
        return enable != 0;
    }

    public int isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable ? 1 : 0;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(int systemApp) {
        this.systemApp = systemApp;
    }

    public boolean isHiddenApp() {
        return hiddenApp;
    }

    public void setHiddenApp(boolean hiddenApp) {
        this.hiddenApp = hiddenApp;
    }

    @Override
    public boolean equals(Object o) {
        // Label, icon and state are ignored. Two entries with null package names count as equal.
        return o instanceof AppInfo && Objects.equals(appPackageName, ((AppInfo) o).appPackageName);
    }

    @Override
    public int hashCode() {
        // This hashes the same field that equals compares, so equal entries always get equal
        // hashes.
        return Objects.hashCode(appPackageName);
    }
}

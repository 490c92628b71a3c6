/*
 * Builds a new AppInfo for one installed package from its PackageInfo. It uses the package manager
 * to find a launcher activity, the given icon loader for the label and icon, and the controller's
 * isInstalled for the enabled flag.
 */
package weltania.stopapp;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

/**
 * Makes the AppInfo of an installed package as the device has it now.
 */
public class AppInfoUpdater {

    /**
     * Label and icon are those of the app's launcher activity where it has one (an icon pack
     * maps activities); enabled is as the chosen way of freezing sees it.
     */
    public static AppInfo createAppInfo(PackageInfo packageInfo, PackageManager packageManager,
                                        IconLoaderBuilder.IconLoader iconLoader) {
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        // This is null when no launcher activity is found. That null is passed to both loader
        // calls and marks the app as hidden on the last step.
        ActivityInfo launcher = AppUtils.findLauncherActivity(packageManager, packageInfo.packageName);
        AppInfo appInfo = new AppInfo();
        appInfo.setAppPackageName(packageInfo.packageName);
        appInfo.setAppName(iconLoader.loadLabel(applicationInfo, launcher));
        appInfo.setAppIcon(iconLoader.loadIconBitmap(applicationInfo, launcher));
        appInfo.setEnable(BaseApplication.getController().isInstalled(applicationInfo));
        // System apps get 1 and all others 0, the integer form the isSystemApp column stores.
        appInfo.setSystemApp((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 0);
        appInfo.setHiddenApp(launcher == null);
        return appInfo;
    }
}

/*
 * Listens for package broadcasts and deletes the uninstalled package's entry from the app
 * database, but only when the preference allows it and the action is a full removal.
 */
package weltania.stopapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

import weltania.stopapp.AppInfoDao;
import weltania.stopapp.PrefUtils;
import weltania.stopapp.R;
import weltania.stopapp.base.BaseApplication;

/**
 * @function 当应用被卸载时，将应用从应用仓库中移除
 */

public class UninstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // An unset preference counts as true, so removal is on by default.
        if (!(Boolean) PrefUtils.get(context, context.getString(R.string.SP_UNINSTALL_REMOVE_APP), true))
            return;

        if (!Objects.equals(intent.getAction(), Intent.ACTION_PACKAGE_FULLY_REMOVED))
            return;

        AppInfoDao appInfoStore = BaseApplication.getAppDatabase();
        String dataString = intent.getDataString();
        if (dataString == null) return;
        // Skips the 8-character "package:" scheme prefix, so "package:com.foo" becomes "com.foo".
        String packageName = dataString.substring(8);
        if (!appInfoStore.contains(packageName)) return;
        appInfoStore.deleteByPackageName(packageName);
    }
}

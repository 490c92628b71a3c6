/*
 * Serves two kinds of launch. When started to create a launcher shortcut, it returns a shortcut
 * that reopens this activity. Otherwise it locks the screen and disables every app recorded in the
 * app database. Locking and disabling happen only while AdminReceiver is an active device admin;
 * if it is not, the activity just closes. No UI is shown, and every path ends in finish.
 */
package weltania.stopapp.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import weltania.stopapp.AppBatchToggler;
import weltania.stopapp.AppInfoDao;
import weltania.stopapp.BatchToggleCallback;
import weltania.stopapp.ErrorResult;
import weltania.stopapp.R;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;
import weltania.stopapp.receiver.AdminReceiver;

public class StopLockActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A shortcut-creation request expects a result intent carrying the shortcut's name, icon
        // and target, returned through setResult.
        if (getIntent() != null && getIntent().getAction().equals(Intent.ACTION_CREATE_SHORTCUT)) {
            Intent shortcutIntent = new Intent();
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.disable_lock));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_lock));
            // The shortcut's target is an explicit ACTION_VIEW intent for this class, so tapping
            // the shortcut re-enters onCreate through the else branch.
            Intent lockIntent = new Intent(Intent.ACTION_VIEW);
            lockIntent.setClass(this, StopLockActivity.class);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, lockIntent);
            setResult(RESULT_OK, shortcutIntent);
        } else {
            final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName deviceManagerComponentName = new ComponentName(this, AdminReceiver.class);
            final AppInfoDao appInfoDatabase = BaseApplication.getAppDatabase();
            // Without an active admin, the lock call and the app toggling are both skipped.
            boolean isActive = devicePolicyManager.isAdminActive(deviceManagerComponentName);
            if (isActive) {
                devicePolicyManager.lockNow();
                for (AppInfo appInfo : appInfoDatabase.findAll()) {
                    // Passing true is the disabling direction, paired with enable flag 0. The
                    // database row changes only in the success callback, so a toggle that fails
                    // leaves its row as it was.
                    new AppBatchToggler().toggle(appInfo.getAppPackageName(), true, new BatchToggleCallback() {
                        @Override
                        public void onAppToggled(AppInfo info) {
                            // The row is picked by the loop's appInfo, not by the info passed to
                            // the callback.
                            appInfoDatabase.updateEnable(appInfo.getAppPackageName(), 0);
                        }

                        @Override
                        public void onError(ErrorResult error) {

                        }
                    });
                }
            }
            finish();
        }
        finish();
    }
}

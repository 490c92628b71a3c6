/*
 * Runs one-shot freeze and unfreeze commands on the IntentService worker thread. onHandleIntent
 * stores the intent and a new AppBatchToggler in fields, then maps the action string to freezeApp
 * or freezeAll. Those methods read the fields and report completion with a toast. Because every
 * intent replaces both fields, the helper methods depend on onHandleIntent having run first. A
 * null intent or null action is logged, and an unknown action is ignored.
 */
package weltania.stopapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import weltania.stopapp.AppBatchToggler;
import weltania.stopapp.AppUtils;
import weltania.stopapp.BatchToggleCallback;
import weltania.stopapp.ConfigApplication;
import weltania.stopapp.ErrorResult;
import weltania.stopapp.R;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

public class ActionIntentService extends IntentService {

    static {
        // The native library is loaded once, when the class is first loaded, before any intent is
        // handled.
        System.loadLibrary("freeze");
    }

    public Intent actionIntent;
    public AppBatchToggler freezer;

    public ActionIntentService() {
        super(ActionIntentService.class.getSimpleName());
    }

    public final void freezeApp(boolean freeze) {
        // The target package comes only from the extra_package_name extra; without it nothing is
        // toggled and no toast appears.
        String packageName = actionIntent.getStringExtra("extra_package_name");

        if (packageName == null) {
            return;
        }

        // Only onComplete reports anything, so per-app progress and errors give the user no
        // feedback.
        freezer.toggle(packageName, freeze, new BatchToggleCallback() {
            @Override
            public void onAppToggled(AppInfo appInfo) {

            }

            @Override
            public void onComplete() {
                if (freeze) {
                    Toast.makeText(ActionIntentService.this,
                            R.string.toast_app_frozen,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActionIntentService.this,
                            R.string.toast_app_unfrozen,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ErrorResult result) {

            }
        });
    }

    public final void freezeAll(boolean freeze, boolean lock) {
        // The screen is locked before toggling starts, whatever the toggle outcome turns out to
        // be.
        if (lock) {
            AppUtils.lockScreen(getApplicationContext());
        }

        // The purchase state is passed as the first argument to toggleAll. The cast requires the
        // application object to be a ConfigApplication.
        freezer.toggleAll(((ConfigApplication) BaseApplication.getInstance()).getPurchaseInfo().isPurchased(), freeze, new BatchToggleCallback() {
            @Override
            public void onAppToggled(AppInfo appInfo) {

            }

            @Override
            public void onComplete() {
                if (freeze) {
                    if (!lock) {
                        // 冻结所有后要锁屏，不需要显示提示
                        Toast.makeText(ActionIntentService.this,
                                R.string.toast_apps_frozen,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Unfreezing all reuses the single-app unfrozen message.
                    Toast.makeText(ActionIntentService.this,
                            R.string.toast_app_unfrozen,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ErrorResult result) {

            }
        });
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // integrity check
        if (BaseApplication.gcodew() != 295) {
            System.exit(1);
        }

        // A new toggler is created per intent and replaces the previous one in the field.
        freezer = new AppBatchToggler();

        if (intent == null) {
            Log.e(ActionIntentService.class.getName(), "cannot get intent for service");
            return;
        }
        actionIntent = intent;

        String action = actionIntent.getAction();
        if (action == null) {
            Log.e(ActionIntentService.class.getName(), "cannot get intent action for service");
            return;
        }

        // freeze_all_and_lock is the only action that passes lock as true; defrost_app and
        // defrost_all pass freeze as false.
        switch (action) {
            case "freeze_app":
                freezeApp(true);
                break;
            case "defrost_app":
                freezeApp(false);
                break;
            case "freeze_all":
                freezeAll(true, false);
                break;
            case "defrost_all":
                freezeAll(false, false);
                break;
            case "freeze_all_and_lock":
                freezeAll(true, true);
                break;
            default:
                break;
        }
    }

}

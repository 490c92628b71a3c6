package weltania.stopapp.service;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

import weltania.stopapp.AppBatchToggler;
import weltania.stopapp.AppInfoDao;
import weltania.stopapp.AppUtils;
import weltania.stopapp.BatchToggleCallback;
import weltania.stopapp.ErrorResult;
import weltania.stopapp.PermissionUtils;
import weltania.stopapp.PrefUtils;
import weltania.stopapp.R;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

/**
 * Disables the launched app automatically, either on leaving it with Back or after a countdown
 * that starts once the home screen appears.
 * <p>
 * It is also the service of the "accessibility" mode: asked to freeze or unfreeze an app, it
 * opens the app's page in the system settings and presses its Disable (then confirms) or Enable
 * button, as the user would.
 */
public class MyAccessibilityService extends AccessibilityService {

    public static final String SETTINGS_PACKAGE = "com.android.settings";

    /**
     * The running service, or null while the user has not turned it on.
     */
    public static volatile MyAccessibilityService instance;

    /**
     * The app whose settings page is being worked, or null.
     */
    public volatile String requestPackage;
    public volatile boolean disable;

    private CountDownTimer timer;
    private String lastPackage;
    private AppInfoDao db;

    private boolean backPressed;
    private boolean pausedWhileCharging = false;
    private boolean receiverRegistered;

    @SuppressWarnings("ConstantConditions")
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null & intent != null && action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                if ((boolean) PrefUtils.get(context, context.getString(R.string.SP_changing_not_do), false)) {
                    // While this pref is on, charging sets pausedWhileCharging, and
                    // onAccessibilityEvent then ignores every window change until a later battery
                    // status clears it.
                    pausedWhileCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING);
                } else {
                    pausedWhileCharging = false;
                }
            }
        }
    };

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (requestPackage != null && TextUtils.equals(SETTINGS_PACKAGE, event.getPackageName())) {
            pressButton();
            return;
        }
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            final String pkg = (String) PrefUtils.get(this, getString(R.string.SP_LAUNCH_APP), "");
            // The pref is stored as a string. -1 turns the feature off, and any value other than
            // 666 is the countdown in seconds. A non-numeric value makes parseInt throw
            // NumberFormatException.
            final int delay = Integer.parseInt((String) PrefUtils.get(this, getString(R.string.SP_AUTO_DISABLE_APPS), "-1"));
            //判断是否自动冻结
            final boolean autoForceStop = PermissionUtils.isNotificationListenerEnabled(this);
            //如果开启且列表不为空,列表中有本应用的包名,退出
            //如果正在充电且设置了充电时不执行,退出
            if (autoForceStop
                    && getSharedPreferences("noti_app", MODE_PRIVATE).getBoolean(pkg, false) || pausedWhileCharging) {
                return;
            }
            //选择立即冻结退出app(666),就执行这条
            if (delay != -1 && delay == 666) {
                // This must run before lastPackage is overwritten below, since handleAppSwitch
                // needs the package that was in front before this event.
                handleAppSwitch(event, pkg);
            }
            lastPackage = event.getPackageName().toString();
            //选择立即冻结退出app(666),就不执行这条
            if (delay != -1 && delay != 666) {
                startAutoDisableTimer(delay, lastPackage, pkg);
            }
        }
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        // Registered once, on the first key press, and unregistered in onUnbind.
        if (!receiverRegistered) {
            registerReceiver(batteryReceiver, intentFilter);
            receiverRegistered = true;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Only Back arms the leave check. Any other key clears it, so leaving pkg some
                // other way does not disable it.
                backPressed = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            default:
                backPressed = false;
                break;
        }
        // Passing the event to the superclass leaves the key unconsumed, so it still reaches the
        // app.
        return super.onKeyEvent(event);
    }

    /**
     * @param event 本次事件
     * @param pkg   启动的应用包名
     */
    private void handleAppSwitch(AccessibilityEvent event, final String pkg) {
        //判断前一次的包名是否和启动的包名相等,是就继续执行,否就退出
        if (!TextUtils.equals(lastPackage, pkg)) {
            return;
        }
        lastPackage = event.getPackageName().toString();
        //判断当前包名是否和启动的包名相等,是就退出执行,否就继续执行
        if (TextUtils.equals(lastPackage, pkg)) {
            return;
        }
        //判断是否按下返回键,否就退出
        if (!backPressed) {
            return;
        }
        //重置按键状态
        backPressed = false;
        // This is reached only on the first window change away from pkg after Back was pressed.
        new AppBatchToggler().toggle(pkg, true, new BatchToggleCallback() {
            @Override
            public void onAppToggled(AppInfo appInfo) {
                removeAppFromList(pkg);
            }

            @Override
            public void onError(ErrorResult result) {
                //冻结失败
            }
        });
    }

    /**
     * @param delay   倒计时的时间
     * @param current 当前的包名
     * @param pkg     应用启动的包名
     */
    private void startAutoDisableTimer(int delay, String current, final String pkg) {
        // Coming back to pkg cancels a pending countdown, so an app in use is not disabled.
        if (TextUtils.equals(current, pkg) && timer != null) {
            timer.cancel();
            timer = null;
        }
        // A countdown starts only when the home screen is shown and none is pending, so further
        // window changes do not restart it.
        if (!TextUtils.isEmpty(pkg) && TextUtils.equals(current, AppUtils.getHomePackageName(this))
                && timer == null) {
            // Converts seconds to milliseconds, e.g. delay 30 gives 30000 ms. The one-second ticks
            // do nothing.
            timer = new CountDownTimer(delay * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    new AppBatchToggler().toggle(pkg, true, new BatchToggleCallback() {
                        @Override
                        public void onAppToggled(AppInfo appInfo) {
                            removeAppFromList(pkg);
                        }

                        @Override
                        public void onError(ErrorResult result) {
                            //冻结失败
                        }
                    });
                }
            };
            timer.start();
        }
    }

    /**
     * @param pkg 待冻结的包名
     */
    private void removeAppFromList(final String pkg) {
        // After a successful disable, this flags the home app list for update, clears the stored
        // launch app and records state 0 for pkg in table_appInfo.
        PrefUtils.put(MyAccessibilityService.this,
                "app_update_home_apps", true);
        PrefUtils.put(MyAccessibilityService.this,
                "sp_launch_app", "");
        db.updateEnable(pkg, 0);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    protected void onServiceConnected() {
        // removeAppFromList uses db, which is set here and cleared again in onUnbind.
        db = BaseApplication.getAppDatabase();
        instance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Cancels a pending countdown so it cannot disable an app once the service is unbound, and
        // stops the battery receiver until the next key press.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (receiverRegistered) {
            unregisterReceiver(batteryReceiver);
            receiverRegistered = false;
        }
        db = null;
        instance = null;
        return super.onUnbind(intent);
    }

    /**
     * Opens the settings page of the app; the button is pressed once the page shows.
     */
    public void request(String packageName, boolean disable) {
        this.disable = disable;
        this.requestPackage = packageName;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Leaves the settings page.
     */
    public void finishRequest() {
        requestPackage = null;
        performGlobalAction(GLOBAL_ACTION_BACK);
    }

    /**
     * Presses Disable or Enable on the settings page that shows, or confirms the dialog.
     */
    public void pressButton() {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        // Disabling asks for confirmation in a dialog; its positive button confirms.
        if (disable && clickNode(root.findAccessibilityNodeInfosByViewId("android:id/button1"), null)) {
            return;
        }
        String label = getSettingsString(disable ? "disable_text" : "enable_text");
        if (label != null) {
            clickNode(root.findAccessibilityNodeInfosByText(label), label);
        }
    }

    /**
     * Clicks the first enabled node (or its clickable parent) whose text is the label; any node
     * when the label is null.
     */
    public static boolean clickNode(List<AccessibilityNodeInfo> nodes, String label) {
        for (AccessibilityNodeInfo node : nodes) {
            if (label != null && !label.equalsIgnoreCase(String.valueOf(node.getText()))) {
                continue;
            }
            AccessibilityNodeInfo target = node;
            while (target != null && !target.isClickable()) {
                target = target.getParent();
            }
            if (target != null && target.isEnabled()) {
                return target.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            }
        }
        return false;
    }

    /**
     * A button label as the system settings app words it in the device's language.
     */
    public String getSettingsString(String name) {
        try {
            Resources resources = getPackageManager().getResourcesForApplication(SETTINGS_PACKAGE);
            int id = resources.getIdentifier(name, "string", SETTINGS_PACKAGE);
            return id == 0 ? null : resources.getString(id);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

package weltania.stopapp.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * The accessibility service of the "accessibility" mode. Asked to freeze or unfreeze an app, it
 * opens the app's page in the system settings and presses its Disable (then confirms) or Enable
 * button, as the user would. It runs while the user has turned it on in the accessibility
 * settings.
 */
public class FreezeAccessibilityService extends AccessibilityService {

    public static final String SETTINGS_PACKAGE = "com.android.settings";

    /**
     * The running service, or null while the user has not turned it on.
     */
    public static volatile FreezeAccessibilityService instance;

    /**
     * The app whose settings page is being worked, or null.
     */
    public volatile String packageName;
    public volatile boolean disable;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        instance = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Opens the settings page of the app; the button is pressed once the page shows.
     */
    public void request(String packageName, boolean disable) {
        this.disable = disable;
        this.packageName = packageName;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Leaves the settings page.
     */
    public void finishRequest() {
        packageName = null;
        performGlobalAction(GLOBAL_ACTION_BACK);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (packageName == null || !TextUtils.equals(SETTINGS_PACKAGE, event.getPackageName())) {
            return;
        }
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

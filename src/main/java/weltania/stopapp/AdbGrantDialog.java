/*
 * Shows a dialog that cannot be cancelled and gets one runtime permission for the app. It uses a
 * system permission request, or for permissions flagged as development-only, an adb command the
 * user can copy. show() checks the permission first and finishes at once if it is already granted
 * or if its info cannot be found. Otherwise it picks a mode, sets the message and positive button,
 * and either attaches a PermissionFragment or starts a 300 ms poll. Both outcome methods call
 * cancel(). Its listeners run onDismissed, which drops the fragment and stops the timer, and then
 * the granted or cancel callback fires.
 */
package weltania.stopapp;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import weltania.stopapp.base.BaseApplication;

public class AdbGrantDialog extends BaseAlertDialog {

    public final PackageManager packageManager;
    public final Activity activity;
    public final String permissionName;
    public final String description;
    /**
     * Created anew by each startPolling call, because a cancelled Timer cannot be scheduled again;
     * stopPolling ignores it while null.
     */
    public Timer pollTimer;
    /**
     * Only assigned in request mode, so onDismissed checks it for null before dismissing it.
     */
    public PermissionFragment permissionFragment;

    /**
     * Set in show() from the permission's protection flags; nothing in this class sets it back to
     * false.
     */
    public boolean useAdbCommand;
    public Callback2 cancelCallback;
    public Callback2 grantedCallback;

    public AdbGrantDialog(Activity activity, String permissionName, String description) {
        super(activity);
        this.activity = activity;
        this.permissionName = permissionName;
        this.description = description;

        packageManager = activity.getPackageManager();

        setTitle(R.string.permission_required);
        setCancelable(false);
        // Both the cancel and dismiss paths lead to onDismissed, so the fragment and timer are
        // released however the dialog closes.
        setOnCancelListener(dialog -> onDismissed());
        setOnDismissListener(dialog -> onDismissed());
        setButton(BUTTON_NEGATIVE
                , activity.getString(R.string.cancel)
                , (dialog, which) -> onCancelClicked());
    }

    public static AdbGrantDialog create(Activity activity, String permissionName, String description) {
        return new AdbGrantDialog(activity, permissionName, description);
    }

    public static Activity getActivity(AdbGrantDialog dialog) {
        return dialog.activity;
    }

    public static String getPermissionName(AdbGrantDialog dialog) {
        return dialog.permissionName;
    }

    /**
     * Called on the UI thread by the poll task and takes the same path as a grant in request mode.
     */
    public static void checkGranted(AdbGrantDialog dialog) {
        dialog.onGranted();
    }

    public static AdbGrantDialog create(Activity activity, String permissionName, int descriptionResId) {
        return create(activity, permissionName, activity.getString(descriptionResId));
    }

    public AdbGrantDialog setCancelCallback(Callback2 callback) {
        this.cancelCallback = callback;
        return this;
    }

    public AdbGrantDialog setGrantedCallback(Callback2 callback) {
        this.grantedCallback = callback;
        return this;
    }

    public final void onDismissed() {
        if (permissionFragment != null) {
            permissionFragment.dismiss();
        }
        stopPolling();
    }

    public final String getAdbCommand() {
        // Appends the full permission name unchanged to a fixed package name.
        return "adb shell pm grant com.example.stopapp " + permissionName;
    }

    public final void onCancelClicked() {
        // The dialog and its helpers are torn down before the cancel callback runs, so the
        // callback sees a closed dialog.
        cancel();
        if (cancelCallback != null) {
            cancelCallback.call();
        }
    }

    public final void onGranted() {
        // Same order as onCancelClicked: close first, then the granted callback.
        cancel();
        if (grantedCallback != null) {
            grantedCallback.call();
        }
    }

    public final void startPolling() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, so the grant is posted to the UI thread
                // instead of handled here.
                if (PermissionChecker2.checkPermission(getActivity(AdbGrantDialog.this), getPermissionName(AdbGrantDialog.this)) ==
                        PackageManager.PERMISSION_GRANTED) {
                    getActivity(AdbGrantDialog.this).runOnUiThread(() -> checkGranted(AdbGrantDialog.this));
                }
            }
        };
        pollTimer = new Timer();
        // First check after 300 ms, then every 300 ms until stopPolling cancels the timer.
        pollTimer.schedule(task, 300, 300);
    }

    public final void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }

    @Override
    public void show() {
        // When the permission is already held, the dialog is never displayed and only the granted
        // callback runs.
        if (PermissionChecker2.checkPermission(activity, permissionName) ==
                PackageManager.PERMISSION_GRANTED) {
            onGranted();
            return;
        }

        // Stays null when the name is unknown to the package manager, and that case is then
        // handled like a cancel.
        PermissionInfo permissionInfo = null;
        try {
            permissionInfo = packageManager.getPermissionInfo(permissionName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (permissionInfo == null) {
            onCancelClicked();
            return;
        }

        // Development permissions can only be granted over adb
        if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_FLAG_DEVELOPMENT) != 0) {
            useAdbCommand = true;
        }

        // For example, "a.b.NAME" gives "NAME"; a name with no dot is used whole, because
        // lastIndexOf returns -1 and the substring then starts at 0.
        String simpleName = permissionName.substring(permissionName.lastIndexOf(".") + 1);
        if (useAdbCommand) {
            setMessage(activity.getString(R.string.permission_required_message_adb,
                    simpleName, description, permissionName));
        } else {
            setMessage(activity.getString(R.string.permission_required_message,
                    simpleName, description));
        }

        if (!useAdbCommand) {
            // The fragment reports the request result; a grant maps to onGranted and a denial maps
            // to onCancelClicked.
            permissionFragment = new PermissionFragment(permissionName, (isGranted, result) -> {
                if (isGranted) {
                    onGranted();
                } else {
                    onCancelClicked();
                }
            });
            // commitAllowingStateLoss still adds the fragment if the activity has already saved
            // its state.
            activity.getFragmentManager().beginTransaction()
                    .add(permissionFragment, PermissionFragment.class.getName())
                    .commitAllowingStateLoss();
            // The null listener here, with the click handler set in the show listener, stops
            // AlertDialog from closing the dialog on every click; the button only exists once the
            // dialog is shown.
            setButton(BUTTON_POSITIVE
                    , activity.getString(R.string.request_permission)
                    , null);
            setOnShowListener(dialog -> getButton(BUTTON_POSITIVE).setOnClickListener(view -> {
                // A click while the fragment reports no grant ends the dialog as a cancel.
                if (!permissionFragment.isGranted()) {
                    onCancelClicked();
                }
            }));
        } else {
            setButton(BUTTON_POSITIVE
                    , activity.getString(R.string.copy_adb_command)
                    , null);
            setOnShowListener(dialog -> getButton(BUTTON_POSITIVE).setOnClickListener(view -> {
                // Copying leaves the dialog open; the grant is detected by the poll, not by this
                // button.
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("ADB", getAdbCommand());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(BaseApplication.getInstance(), R.string.copied, Toast.LENGTH_SHORT).show();
            }));
            // Polling runs only in adb mode; request mode learns the result from the fragment.
            startPolling();
        }
        super.show();
    }

}

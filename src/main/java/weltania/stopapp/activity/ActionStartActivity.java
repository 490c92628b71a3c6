/*
 * Turns an incoming intent whose data URI names an operation into work: after checking the scheme,
 * action, version query and path segments, it either launches a package itself or forwards the
 * operation to ActionIntentService and closes. Direct launches run through launchPackage, which
 * asks shouldSkipPackage whether the package can be started as it is. If not, unfreezePackage
 * toggles the package and calls back into launchPackage with checkAgain off, so at most one
 * unfreeze is tried before a toast reports failure.
 */
package weltania.stopapp.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import weltania.stopapp.AutoDisableManager;
import weltania.stopapp.AppBatchToggler;
import weltania.stopapp.BatchToggleCallback;
import weltania.stopapp.ErrorResult;
import weltania.stopapp.PackageFlags;
import weltania.stopapp.PermissionPreferenceFragment;
import weltania.stopapp.R;
import weltania.stopapp.StringDecoder;
import weltania.stopapp.AppUtils;
import weltania.stopapp.ShortcutFactory;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;
import weltania.stopapp.service.ActionIntentService;

/**
 * 外部使用Intent开启以及管理应用
 */

public class ActionStartActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Every later step reads the data URI, so an intent without one ends the activity before
        // any parsing.
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }

        String schemeName = intent.getScheme();
        String actionName = intent.getAction();
        String version = intent.getData().getQueryParameter(StringDecoder.decode(301));
        List<String> params = intent.getData().getPathSegments();
        // The first path segment selects the operation, so with no segments there is nothing to
        // do.
        if (params.isEmpty()) {
            finish();
            return;
        }
        String targetName = params.get(0);
        String targetType = null;
        // For the three operations matched here a second segment is required and becomes
        // targetType. A two-segment path gives targetName from the first and targetType from the
        // second, while a single segment finishes the activity.
        if (targetName.equals(StringDecoder.decode(302))
                || targetName.equals(StringDecoder.decode(303))
                || targetName.equals(StringDecoder.decode(304))) {
            if (params.size() < 2) {
                finish();
                return;
            }
            targetType = params.get(1);
        }
        String pkgName = intent.getData().getQueryParameter(StringDecoder.decode(305));
        // Because && binds tighter than ||, this finishes when the action is missing, the scheme
        // is missing, or the scheme matches neither accepted value.
        if (actionName == null || schemeName == null
                || !schemeName.equals(StringDecoder.decode(306))
                        && !schemeName.equals(StringDecoder.decode(307))) {
            finish();
            return;
        }
        // An absent version query is accepted; only a present value that differs from the expected
        // one is rejected.
        if (version != null && !version.equals(StringDecoder.decode(308))) {
            finish();
            return;
        }

        if (targetName.equals(StringDecoder.decode(309))) {
            // The second path segment is passed here as launchPackage's package name and the query
            // parameter as its intent URI, with one unfreeze retry allowed.
            launchPackage(targetType, pkgName, true);
            return;
        }

        // Every other operation goes to the service, with the first path segment as the action;
        // type and package are added as extras only when present.
        Intent serviceIntent = new Intent(this, ActionIntentService.class);
        serviceIntent.setAction(targetName);
        if (targetType != null) {
            serviceIntent.putExtra(StringDecoder.decode(310), targetType);
        }
        if (pkgName != null) {
            serviceIntent.putExtra(StringDecoder.decode(311), pkgName);
        }
        startService(serviceIntent);
        finish();
    }

    /**
     * The launch is tried only when shouldSkipPackage returns true, and a caller-supplied intent
     * URI takes priority over the package's launch intent. After a successful start the package is
     * added to AutoDisableManager, and its shortcut is refreshed when the setting is on and the
     * database knows the app.
     */
    public final void launchPackage(final String packageName, String appIntentUri, boolean checkAgain) {
        Intent appIntent = appIntentUri != null
                ? restrictToPackage(AppUtils.parseIntentUri(appIntentUri), packageName) : null;
        if (shouldSkipPackage(packageName)) {
            if (appIntent == null) {
                appIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            }
            if (appIntent != null) {
                if (startActivityIfPossible(appIntent)) {
                    ShortcutFactory factory = new ShortcutFactory(BaseApplication.getContext());
                    AutoDisableManager manager = new AutoDisableManager();
                    AppInfo app = BaseApplication.getAppDatabase().findAppInfo(packageName);
                    if (PermissionPreferenceFragment.isSettingEnabled() && app != null) {
                        factory.updateShortcut(app);
                    }
                    manager.addApp(packageName, true);
                }
            }
            finish();
        } else {
            // The first failure unfreezes and retries with checkAgain false; a second failure
            // shows the force-freeze toast instead of looping.
            if (checkAgain) {
                unfreezePackage(packageName, () -> launchPackage(packageName, appIntentUri, false));
            } else {
                Toast.makeText(this, R.string.state_force_freeze, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Returns the parsed intent narrowed to packageName, or null when that is not possible. The
     * selector is cleared so resolution uses the intent's own fields, URI grant flags are
     * stripped, and an explicit component in another package is refused. The resolved activity
     * must also exist and be exported.
     */
    private Intent restrictToPackage(Intent intent, String packageName) {
        if (intent == null || packageName == null) return null;
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        ComponentName component = intent.getComponent();
        if (component != null && !packageName.equals(component.getPackageName())) return null;
        intent.setPackage(packageName);
        ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
        if (info == null || !info.exported) return null;
        return intent;
    }

    /**
     * A package that PackageManager cannot find gives true; otherwise the answer is the
     * controller's isInstalled check on its ApplicationInfo.
     */
    public final boolean shouldSkipPackage(String packageName) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = getPackageManager().getApplicationInfo(packageName,
                    PackageFlags.APP_FLAGS);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }

        return BaseApplication.getController().isInstalled(applicationInfo);
    }

    /**
     * Both the error and the completion callbacks run the task, so the retry in launchPackage
     * happens whether or not the toggle succeeded.
     */
    public final void unfreezePackage(String packageName, final Callback task) {
        AppBatchToggler batchToggler = new AppBatchToggler();
        batchToggler.toggle(packageName, false, new BatchToggleCallback() {
            @Override
            public void onAppToggled(AppInfo appInfo) {
            }

            @Override
            public void onError(ErrorResult result) {
                task.onComplete();
            }

            @Override
            public void onComplete() {
                task.onComplete();
            }
        });
    }

    /**
     * Any exception from startActivity is shown as a toast and reported as false instead of
     * propagating.
     */
    public final boolean startActivityIfPossible(Intent intent) {
        try {
            startActivity(intent);

            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();

            return false;
        }
    }

    public interface Callback {
        void onComplete();
    }

}

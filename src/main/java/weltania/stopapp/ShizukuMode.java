/*
 * Shizuku mode: a descriptor under its own preference key, a fresh BinderStrategy per run, and
 * requests for the Shizuku runtime permission both when the list is prepared and whenever a run
 * fails for lack of it. Other service failures become snackbars before the shared base handling.
 */
package weltania.stopapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.google.android.material.snackbar.Snackbar;

import weltania.stopapp.base.BaseApplication;

/**
 * Permission handling for the service mode. It requests a runtime permission and maps service
 * failures to messages.
 */
public class ShizukuMode extends BaseMode {

    @Override
    public Descriptor createStatus(Context context) {
        // Unlike the shell and dpm modes, this descriptor has its own switch key rather than
        // key_pref_mode.
        return new Descriptor() {
            @Override
            public String getTitle() {
                return context.getString(R.string.pref_shizuku_enable_title);
            }

            @Override
            public String getSummary() {
                return "shizuku";
            }

            // The manager check uses the application context, not the context passed to
            // createStatus.
            @Override
            public boolean isEnabled() {
                // Enabled only on Android 7.0 (N) and later, and only when the service version
                // check passes.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        && ShizukuHelper.isShizukuVersionSupported(BaseApplication.getContext());
            }

            @Override
            public String getKey() {
                return context.getString(R.string.pref_key_shizuku_enabled);
            }
        };
    }

    @Override
    public BackgroundTask getBackgroundTask() {
        // Each call returns a new BinderStrategy.
        return new BinderStrategy();
    }

    @Override
    public boolean isInstalled(ApplicationInfo info) {
        // Any enabled app counts as installed here.
        return info.enabled;
    }

    /**
     * Asks only when the permission is missing, so a prepare with it already granted shows no
     * prompt.
     */
    @Override
    public void onPrepare(AppListFragment fragment) {
        // The same permission name and request code are used again in handleError.
        if (!PermissionUtils.hasPermission("moe.shizuku.manager.permission.API_V23"))
            PermissionUtils.requestPermissions(fragment.getActivity(), 55608, "moe.shizuku.manager.permission.API_V23");
    }

    @Override
    public void handleError(AppListFragment fragment, HomeGridView view, ErrorResult errorResult) {
        // With no fragment or activity, nothing is shown, and the base handling is skipped too.
        if (fragment == null || fragment.getActivity() == null)
            return;
        // A missing permission prompts again instead of showing a message.
        if (errorResult.getReason().equals(FailReason.NOT_GRANT_PERMISSION)) {
            PermissionUtils.requestPermissions(fragment.getActivity(), 55608, "moe.shizuku.manager.permission.API_V23");
        } else if (errorResult.getReason().equals(FailReason.NOT_INSTALL_SERVICE)) {
            view.makeSnackbar(R.string.shizuku_service_not_installed, Snackbar.LENGTH_SHORT).show();
        } else if (errorResult.getReason().equals(FailReason.SERVICE_NOT_AVALIABLE)) {
            view.makeSnackbar(R.string.shizuku_service_not_started, Snackbar.LENGTH_SHORT).show();
        }
        // Runs after the reasons above, so the base class can handle the remaining ones.
        super.handleError(fragment, view, errorResult);
    }

}

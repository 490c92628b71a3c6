/*
 * Decides whether the installer screen shows a state message, asks the user to confirm an install
 * or uninstall, or goes straight to progress. start() drives the flow: it resolves the install
 * type from the activity's intent, loads which referring packages may install without asking, then
 * picks a branch. The allowed packages are kept as a string set in preferences under one key, read
 * by loadSilentInstallState() and rewritten by setSilentInstallAllowed() when the user ticks the
 * dialog's check box. The referrer authority found in the constructor is the package name checked
 * against that set and used for the app label.
 */
package weltania.stopapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import weltania.stopapp.activity.PackageInstallerActivity;
import weltania.stopapp.base.BaseApplication;

public class InstallPresenter implements PresenterContract {

    public final InstallView view;
    public final PackageInstallerActivity activity;

    /**
     * Referrer authority of the launching activity, used both as the key in the allowed set and to
     * look up the app label.
     */
    public final String packageName;

    /**
     * Stays null until resolveIntentAction() matches an action, and can be reset to null again by
     * loadSilentInstallState().
     */
    public InstallType installType;
    /**
     * Defaults to false, so the confirm dialog is skipped unless the stored set is read and lacks
     * packageName.
     */
    public boolean silentInstallBlocked;

    public InstallPresenter(InstallView installView, PackageInstallerActivity packageInstaller) {
        this.view = installView;
        this.activity = packageInstaller;

        this.packageName = AppUtils.getReferrerAuthority(packageInstaller);

        // Hands this presenter to the view before any other call, so the view can call back into
        // it.
        view.accept(this);
    }

    @Override
    public void proceedWithoutConfirm() {
    }

    public final void loadSilentInstallState() {
        Set<String> packages = (Set<String>) PrefUtils.get(BaseApplication.getContext(),
                "sp_allowed_slience_install_packages", Collections.<String>emptySet());
        // When the stored set is null the flag keeps its previous value.
        if (packages != null) {
            silentInstallBlocked = !packages.contains(packageName);
        }
        // Any other result from gcodew() leaves the install type unset
        if (BaseApplication.gcodew() != 295) {
            installType = null;
        }
    }

    public final void setSilentInstallAllowed(boolean allowed) {
        // Works on a new HashSet built from the stored values, then writes the whole set back
        // under the same key.
        Set<String> packages = new HashSet<>((Set<String>) PrefUtils.get(
                BaseApplication.getContext(), "sp_allowed_slience_install_packages",
                Collections.<String>emptySet()));
        if (allowed) packages.add(packageName);
        else packages.remove(packageName);
        PrefUtils.put(BaseApplication.getContext(), "sp_allowed_slience_install_packages",
                packages);
    }

    public final String getAppLabel() {
        PackageManager packageManager = activity.getPackageManager();
        ApplicationInfo info;
        try {
            info = packageManager.getApplicationInfo(packageName, PackageFlags.APP_FLAGS);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed yields a fixed placeholder label instead of an
            // error.
            return activity.getString(R.string.text_app_not_installed);
        }
        return info.loadLabel(packageManager).toString();
    }

    @Override
    public void checkPermission() {
        boolean allowed;
        // Uses the application's own permission checker when the application provides one, else a
        // default checker; a refusal only shows a message and does not stop the flow.
        if (BaseApplication.getInstance() instanceof ConfigApplication) {
            allowed = ((ConfigApplication) BaseApplication.getInstance()).getPermissionChecker().isAllowed();
        } else {
            allowed = new DefaultPermissionChecker().isAllowed();
        }
        if (!allowed) {
            view.showMessageRes(R.string.error_not_installed_by_stopapp);
        }
    }

    @Override
    public InstallType getInstallType() {
        return installType;
    }

    public final void resolveIntentAction() {
        // With no intent or no action the view is told to finish and no install type is set.
        if (activity.getIntent() == null || activity.getIntent().getAction() == null) {
            view.finish();
            return;
        }
        String action = activity.getIntent().getAction();
        Uri uri = activity.getIntent().getData();
        if (action != null) {
            if (uri != null) {
                if (action.equals(Intent.ACTION_UNINSTALL_PACKAGE) ||
                        action.equals(Intent.ACTION_DELETE)) {
                    installType = InstallType.UNINSTALL;
                } else if (action.equals(Intent.ACTION_INSTALL_PACKAGE) ||
                        (uri.getScheme() != null && (uri.getScheme().equals("content")
                                || uri.getScheme().equals("file")))) {
                    installType = InstallType.INSTALL;
                }
            } else if (action.equals("com.example.intent.action.show_install_state") && Objects.equals(
                    AppUtils.getReferrerAuthority(activity), "example.stopapp")) {
                installType = InstallType.SHOW_MESSAGE;
            }
        }
    }

    @Override
    public void start() {
        resolveIntentAction();
        // Runs after resolveIntentAction(), so its reset of installType overrides whatever type
        // the intent gave.
        loadSilentInstallState();
        if (getInstallType() == InstallType.SHOW_MESSAGE) {
            showInstallStateMessage();
        } else if (silentInstallBlocked) {
            showConfirmDialog();
        } else {
            view.showProgress();
        }
    }

    public final void showConfirmDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(R.string.text_confirm_dialog);
        // For any type other than INSTALL or UNINSTALL the dialog is shown without a message.
        if (installType == InstallType.INSTALL) {
            confirmDialog.setMessage(activity.getString(R.string.text_install_app_info,
                    getAppLabel()));
        } else if (installType == InstallType.UNINSTALL) {
            confirmDialog.setMessage(activity.getString(R.string.text_uninstall_app_info,
                    getAppLabel()));
        }
        confirmDialog.setCheckText(R.string.text_do_not_notify_next_time);
        confirmDialog.setCancelable(false);
        confirmDialog.setCheckable(true);

        confirmDialog.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
            view.finish();
        });
        confirmDialog.setPositiveButton(android.R.string.ok, null);

        confirmDialog.show();

        // While the box is ticked the cancel button is disabled, so a "do not notify" choice can
        // only be confirmed with OK.
        confirmDialog.checkBox.setOnClickListener(v -> {
            confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(
                    !confirmDialog.isChecked());
        });
        // The button is fetched after show(); its handler saves the tick, so a ticked box adds
        // packageName to the allowed set and later starts skip this dialog.
        confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                v -> {
                    setSilentInstallAllowed(confirmDialog.isChecked());
                    view.showProgress();
                    confirmDialog.cancel();
                });
    }

    public final void showInstallStateMessage() {
        // If the extra is absent the view receives null.
        String message = activity.getIntent().getStringExtra("com.example.intent.extra.install_state_message");
        view.showMessage(message);
    }

    public enum InstallType {INSTALL, UNINSTALL, SHOW_MESSAGE}
}

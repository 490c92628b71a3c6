/*
 * Reads the target package name from the launching activity's intent, then either opens the
 * permission-dog package if it is installed or recommends it. The package name is then returned
 * through getPackageName. The constructor passes itself to the view with accept, so the view can
 * call back into it.
 */
package weltania.stopapp;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.weltania.appops2.activity.PermissionDogActivity;

public class PermissionDogPresenter implements PackageNameProvider {

    public PermissionDogActivity activity;
    public PermissionDogView view;

    public String targetPackage;

    public PermissionDogPresenter(PermissionDogActivity activity, PermissionDogView view) {
        this.activity = activity;
        this.view = view;
        view.accept(this);
    }

    @Override
    public void start() {
        // This runs first, so getPackageName already returns the intent's value when either view
        // method runs.
        readTargetPackage();

        if (isPermissionDogInstalled()) {
            view.openPermissionDog();
        } else {
            view.recommendPermissionDog();
        }
    }

    public final boolean isPermissionDogInstalled() {
        return AppUtils.isPackageInstalled("com.weltania.permissiondog");
    }

    @SuppressLint("InlinedApi")
    public final void readTargetPackage() {
        // The value is null when the intent carries no EXTRA_PACKAGE_NAME.
        targetPackage = activity.getIntent().getStringExtra(Intent.EXTRA_PACKAGE_NAME);
    }

    @Override
    public String getPackageName() {
        return targetPackage;
    }

    @Override
    public void stop() {

    }
}

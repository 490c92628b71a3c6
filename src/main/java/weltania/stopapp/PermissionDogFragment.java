/*
 * Screen that either sends the user to the Permission Dog app or recommends installing it, driven
 * by a PackageNameProvider presenter. onCreate builds a PermissionDogPresenter for the host
 * PermissionDogActivity. initViews starts the presenter, which must already have been supplied
 * through accept. Both outcomes shown here end by finishing the host activity: after a target is
 * opened, after the market link is followed, or when the dialog is cancelled.
 */
package weltania.stopapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.weltania.appops2.activity.PermissionDogActivity;

import java.util.Objects;

@TargetApi(Build.VERSION_CODES.N)
public class PermissionDogFragment extends BaseFragment implements PermissionDogView {

    public PackageNameProvider presenter;
    public PermissionDogActivity activity;
    public AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        activity = (PermissionDogActivity) Objects.requireNonNull(getActivity());
        // The presenter is never stored here; the field is set only through accept, which
        // initViews and the other methods rely on having run.
        new PermissionDogPresenter(activity, this);
    }

    @Override
    public void initViews(View view) {
        presenter.start();
    }

    public void stop() {
        presenter.stop();
    }

    @Override
    public void accept(PackageNameProvider presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_permission_dog;
    }

    @Override
    public void loadData() {
    }

    public void showDialog(int title, int message, DialogInterface.OnClickListener onConfirmClick) {
        // Only one dialog is kept; an earlier one is cancelled before the new one replaces it.
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // The dialog cannot be cancelled, so back or an outside tap cannot dismiss it. The user
        // must pick a button, and the neutral Cancel closes the whole activity.
        builder.setCancelable(false);

        builder.setNeutralButton(android.R.string.cancel, (dialog, which) -> activity.finish());
        builder.setPositiveButton(android.R.string.ok, onConfirmClick);

        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void openPermissionDog() {
        String packageName = presenter.getPackageName();
        // With no package name, the Permission Dog app is simply launched; if it has no launch
        // intent, nothing is started.
        if (packageName == null) {
            Intent startApp = activity.getPackageManager()
                    .getLaunchIntentForPackage("com.weltania.permissiondog");
            if (startApp != null) {
                try {
                    startActivity(startApp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // With a package name, the Permission Dog package is asked through
            // ACTION_SHOW_APP_INFO to show its info page for that package.
            @SuppressLint("InlinedApi") Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SHOW_APP_INFO);
            intent.setPackage("com.weltania.permissiondog");
            intent.putExtra(Intent.EXTRA_PACKAGE_NAME, presenter.getPackageName());

            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached on every path, including when starting an activity failed, so this screen never
        // stays open afterwards.
        activity.finish();
    }

    @Override
    public void recommendPermissionDog() {
        showDialog(R.string.help_recommend_permission_dog, R.string.summary_recommend_permission_dog,
                (dialog, which) -> {
                    // The market URI opens the store listing. NEW_TASK lets the listing start
                    // apart from this activity, which finishes right after.
                    Uri uri = Uri.parse("market://details?id=com.weltania.permissiondog");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.finish();
                });
    }
}

package weltania.stopapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import weltania.stopapp.activity.PackageInstallerActivity;
import weltania.stopapp.service.InstallerService;

/**
 * The package installer screen's view. Its presenter reads the starting intent and asks to
 * confirm; this view then hands the install or uninstall on to {@link InstallerService}, or shows
 * a message.
 */
public class InstallErrorFragment extends BaseFragment implements InstallView {

    public PresenterContract presenter;
    public PackageInstallerActivity activity;

    public ProgressBar progress;
    public TextView message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (PackageInstallerActivity) requireActivity();
        // The presenter hands itself to accept.
        new InstallPresenter(this, activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_install_error;
    }

    @Override
    public void initViews(View view) {
        progress = view.findViewById(R.id.progress_install);
        message = view.findViewById(R.id.text_install_message);
        presenter.start();
    }

    @Override
    public void loadData() {
    }

    @Override
    public void accept(PresenterContract presenter) {
        this.presenter = presenter;
    }

    /**
     * Starts InstallerService on the intent's data for the presenter's install type and closes
     * the screen; without a type there is nothing to hand on.
     */
    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
        message.setVisibility(View.GONE);
        InstallPresenter.InstallType type = presenter.getInstallType();
        if (type == InstallPresenter.InstallType.INSTALL || type == InstallPresenter.InstallType.UNINSTALL) {
            Intent service = new Intent(activity, InstallerService.class)
                    .setData(activity.getIntent().getData())
                    .putExtra(StringDecoder.decode(363), StringDecoder.decode(
                            type == InstallPresenter.InstallType.INSTALL ? 364 : 368));
            ContextCompat.startForegroundService(activity, service);
        }
        finish();
    }

    @Override
    public void showMessageRes(int resId) {
        showMessage(getString(resId));
    }

    @Override
    public void showMessage(String text) {
        progress.setVisibility(View.GONE);
        message.setVisibility(View.VISIBLE);
        message.setText(text);
    }

    @Override
    public void finish() {
        activity.finish();
    }
}

/*
 * Acts as the about screen's presenter. The constructor registers it with the view, loadItems has
 * the view append each section to one shared list, openApp picks a launch or store intent, and
 * getTestText describes the device. release drops both references, so it must come last.
 */
package weltania.stopapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.List;

import com.catchingnow.icebox.sdk_client.IceBox;
import moe.shizuku.api.ShizukuClient;

import weltania.stopapp.activity.AboutActivity;
import weltania.stopapp.bean.AndroidLink;

/**
 * Fills the about screen: its sections, then links to the apps that this app's modes work with.
 * Registers itself with the view.
 */
public class AboutPresenter implements AboutContract.Presenter {

    private AboutActivity activity;
    private AboutContract.View view;

    public AboutPresenter(AboutActivity activity, AboutContract.View view) {
        this.activity = activity;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadItems(List<Object> items) {
        // The view appends in call order, so the list ends up as about, developer, open source and
        // test, followed by the links header and the two links.
        view.addAboutItems(items);
        view.addDeveloperItems(items);
        view.addOpenSourceItems(items);
        view.addTestItems(items);
        view.addAndroidLink(null);
        view.addAndroidLink(new AndroidLink(activity.getString(R.string.aboutactivity_link_shizuku),
                activity.getString(R.string.aboutactivity_link_shizuku_summary), ShizukuClient.MANAGER_PACKAGE_NAME));
        view.addAndroidLink(new AndroidLink(activity.getString(R.string.aboutactivity_link_icebox),
                activity.getString(R.string.aboutactivity_link_icebox_summary), IceBox.PACKAGE_NAME));
    }

    @Override
    public void release() {
        activity = null;
        view = null;
    }

    @Override
    public void openApp(String packageName) {
        Intent intent = AppUtils.isPackageInstalled(packageName)
                ? AppUtils.findLaunchIntent(activity.getPackageManager(), packageName) : null;
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        view.startActivitySafely(intent);
    }

    /** The device and the Android release, for reports of how the app behaves on it. */
    @Override
    public String getTestText() {
        // Two lines: the manufacturer and model, then the release name followed by its API level
        // in brackets.
        return Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }
}

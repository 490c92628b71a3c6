/*
 * Loads an installed app's label, permission list and icon on a background thread, then writes
 * them into views found inside the given container. doInBackground uses only its first
 * AppPurchaseInfo. It builds the label and the permission text first and publishes them as
 * progress, so the name and description can show before the icon loads. onProgressUpdate forwards
 * to onPostExecute, so one method fills the views for both the early update and the final result.
 */
package weltania.stopapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 呈现被代理App的图标、名称与权限列表
 * return icon & description
 */
public class AppInfoLoadTask extends AsyncTask<AppPurchaseInfo, AppDisplayInfo, AppDisplayInfo> {

    @SuppressLint("StaticFieldLeak")
    public final ViewGroup container;
    public final PackageManager packageManager;
    public final PurchaseRepository permissionHelper;
    @SuppressLint("StaticFieldLeak")
    public final Context appContext;

    /**
     * 加载App信息
     *
     * @param container 容器
     */
    public AppInfoLoadTask(ViewGroup container) {
        this.container = container;
        // The application context is used for the package manager, the purchase repository and
        // permission-label lookups.
        this.appContext = container.getContext().getApplicationContext();
        this.packageManager = appContext.getPackageManager();
        this.permissionHelper = PurchaseRepositoryProvider.getRepository(appContext);
    }

    @Override
    public AppDisplayInfo doInBackground(AppPurchaseInfo... package_names) {
        // Precondition: at least one argument is required; any extra arguments are ignored.
        if (package_names.length == 0) {
            throw new IllegalStateException();
        }

        AppDisplayInfo appDisplayInfo = new AppDisplayInfo();

        // fillPermissionDetails sets this same label again before anything is published.
        appDisplayInfo.label = String.valueOf(package_names[0].appInfo.loadLabel(packageManager));

        fillPermissionDetails(appDisplayInfo, package_names[0].appInfo);

        // show label and permissions before the icon is loaded
        publishProgress(appDisplayInfo);

        // The icon is loaded only after the progress update, so the text can reach the screen
        // first.
        appDisplayInfo.icon = package_names[0].appInfo.loadIcon(packageManager);

        return appDisplayInfo;
    }

    @Override
    public void onPreExecute() {
    }

    /**
     * Runs on the UI thread and looks up each view by id inside the container on every call.
     */
    @Override
    public void onPostExecute(AppDisplayInfo info) {
        ((ImageView) container.findViewById(com.catchingnow.delegatedscopesmanager.R.id.dsm_icon))
                .setImageDrawable(info.icon);
        ((ImageView) container.findViewById(com.catchingnow.delegatedscopesmanager.R.id.dsm_icon))
                .setContentDescription(info.label);
        ((TextView) container.findViewById(com.catchingnow.delegatedscopesmanager.R.id.dsm_app_name)).setText(info.label);
        ((TextView) container.findViewById(com.catchingnow.delegatedscopesmanager.R.id.dsm_description)).setText(info.description);
    }

    /**
     * Writes one line per declared permission: the repository's label, or the raw name when that
     * is null, then two spaces, then ✓ if granted or ✗ if not. For example, declared [A, B] with
     * granted [B] gives "A  ✗\nB  ✓\n". On IOException or XmlPullParserException the description
     * is left unset.
     */
    public final void fillPermissionDetails(AppDisplayInfo appDisplayInfo, ApplicationInfo info) {
        appDisplayInfo.label = String.valueOf(info.loadLabel(packageManager));
        try {
            List<String> declared_permissions = permissionHelper.getDeclaredPermissions
                    (info.packageName);
            List<String> granted_permissions = permissionHelper.getGrantedPermissions
                    (info.packageName);

            StringBuilder builder = new StringBuilder();
            for (String permission : declared_permissions) {
                String permission_text = permission;
                String permission_grant_status = granted_permissions.contains(permission) ? "✓" :
                        "✗";
                String permission_label = permissionHelper.getPermissionLabel(appContext,
                        permission_text);
                if (permission_label != null) {
                    permission_text = permission_label;
                }
                builder.append(permission_text)
                        .append("  ")
                        .append(permission_grant_status)
                        .append("\n");
            }
            appDisplayInfo.description = builder.toString();
        } catch (IOException | XmlPullParserException ignored) {

        }
    }

    @Override
    public void onProgressUpdate(AppDisplayInfo... appDisplayInfos) {
        // Only the first published value is shown.
        onPostExecute(appDisplayInfos[0]);
    }
}

/*
 * Backs the data screen with the store of chosen apps. exportData writes every stored app to one
 * JSON file in the app's external files directory, importData reads that file back and inserts
 * only packages the store lacks, and clearAllData empties the store. Every outcome reaches the
 * view only through report, which drops it once detachView has run.
 */
package weltania.stopapp;

import android.content.Context;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

/**
 * The data screen's work on the store of chosen apps: export it to a file on external storage,
 * import that file back, or clear the store. Each result goes to the view as a string id.
 */
public class StoragePresenter {

    public static final String BACKUP_FILE = "stopapp_backup.json";

    public Context context;
    public StorageView view;

    public StoragePresenter(Context context, StorageView view) {
        // The application context is kept so the presenter does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.view = view;
        // The presenter hands itself to the view as soon as it exists.
        view.accept(this);
    }

    public File getBackupFile() {
        return new File(context.getExternalFilesDir(null), BACKUP_FILE);
    }

    public void exportData() {
        try {
            JSONArray array = new JSONArray();
            for (AppInfo app : BaseApplication.getAppDatabase().findAll()) {
                JSONObject item = new JSONObject();
                item.put("packageName", app.getAppPackageName());
                item.put("name", app.getAppName());
                // The icon is stored as bytes in Base64 with NO_WRAP, so the JSON string has no
                // line breaks.
                item.put("icon", Base64.encodeToString(ImageUtils.toBytes(app.getAppIcon()), Base64.NO_WRAP));
                item.put("enable", app.isEnable());
                item.put("system", app.isSystemApp());
                array.put(item);
            }
            // Each export overwrites the previous backup file.
            try (FileOutputStream out = new FileOutputStream(getBackupFile())) {
                out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            }
            report(R.string.export_success);
        } catch (Exception e) {
            e.printStackTrace();
            report(R.string.export_failed);
        }
    }

    /**
     * Adds the exported apps the store lacks; apps already in the store are left as they are.
     */
    public void importData() {
        try {
            File file = getBackupFile();
            // The whole file is read into one array sized from its length.
            byte[] bytes = new byte[(int) file.length()];
            try (FileInputStream in = new FileInputStream(file)) {
                int read = 0;
                while (read < bytes.length) read += in.read(bytes, read, bytes.length - read);
            }
            JSONArray array = new JSONArray(new String(bytes, StandardCharsets.UTF_8));
            AppInfoDao store = BaseApplication.getAppDatabase();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Matching is by package name only.
                if (store.contains(item.getString("packageName"))) continue;
                AppInfo app = new AppInfo();
                app.setAppPackageName(item.getString("packageName"));
                // Only name is optional; a missing packageName, icon, enable or system throws,
                // which ends the import with import_failed while apps inserted before it stay in
                // the store.
                app.setAppName(item.optString("name"));
                app.setAppIcon(ImageUtils.toBitmap(Base64.decode(item.getString("icon"), Base64.NO_WRAP)));
                app.setEnable(item.getInt("enable"));
                app.setSystemApp(item.getInt("system"));
                store.insert(app);
            }
            report(R.string.import_success);
        } catch (Exception e) {
            e.printStackTrace();
            report(R.string.import_failed);
        }
    }

    public void clearAllData() {
        BaseApplication.getAppDatabase().deleteAll();
        // Success is reported once deleteAll returns.
        report(R.string.clear_success);
    }

    public void report(int strId) {
        if (view != null) view.showMessage(strId);
    }

    /**
     * The view is gone: results are no longer reported.
     */
    public void detachView() {
        view = null;
    }
}

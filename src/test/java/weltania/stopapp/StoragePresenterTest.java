/*
 * Checks the storage settings screen against the app store: clearing it, exporting then importing,
 * and importing with nothing exported. Each test opens a host activity with Robolectric, finds its
 * SettingsFragment, and fires a preference click by key string. It then reads the store and the
 * latest toast. The store field holds the static database of BaseApplication, so rows a test
 * inserts are still there for later steps unless something clears them.
 */
package weltania.stopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import weltania.stopapp.activity.SettingActivity;
import weltania.stopapp.activity.StorageSetting;
import weltania.stopapp.base.BaseApplication;
import weltania.stopapp.bean.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class StoragePresenterTest {

    public final Application app = RuntimeEnvironment.getApplication();
    public final AppInfoDao store = BaseApplication.getAppDatabase();

    /**
     * Builds and sets up the host, then looks the fragment up by container id: SettingActivity
     * keeps it in content_frame, any other host in container. A wrong id gives null here and a
     * NullPointerException in click.
     */
    public SettingsFragment open(Class<? extends Activity> host) {
        Activity activity = Robolectric.buildActivity(host).setup().get();
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(
                host == SettingActivity.class ? R.id.content_frame : R.id.container);
    }

    /**
     * Calls onPreferenceTreeClick with the preference found by its key resource, the path a tap on
     * the row takes, so no layout or view click is needed.
     */
    public void click(SettingsFragment screen, int key) {
        screen.onPreferenceTreeClick(screen.getPreferenceScreen(),
                screen.findPreference(app.getString(key)));
    }

    @Test
    public void bothHostsClearTheStoreFromTheScreen() {
        // Runs the same steps on both hosts; inserting a row on each pass keeps the emptiness
        // check meaningful the second time round too.
        for (Class<? extends Activity> host : List.of(SettingActivity.class, StorageSetting.class)) {
            store.insert(AppInfoDaoTest.app("com.example.one", true));
            click(open(host), R.string.key_clear_all_data);
            assertTrue(store.findAll().isEmpty());
            assertEquals(app.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void exportThenImportGivesBackTheSameApps() {
        SettingsFragment screen = open(StorageSetting.class);
        store.insert(AppInfoDaoTest.app("com.example.one", true));
        store.insert(AppInfoDaoTest.app("com.example.two", false));
        click(screen, R.string.key_export_to_sdcard);
        assertEquals(app.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
        // Removing one app between export and import shows that import restores rows from the
        // exported data rather than leaving the store as it was.
        store.deleteByPackageName("com.example.two");

        click(screen, R.string.key_import_from_sdcard);
        assertEquals(app.getString(R.string.import_success), ShadowToast.getTextOfLatestToast());
        List<AppInfo> apps = store.findAll();
        // Two rows, not three: com.example.one, still in the store at import time, does not end up
        // duplicated.
        assertEquals(2, apps.size());
        AppInfo two = store.findAppInfo("com.example.two");
        assertEquals("com.example.two", two.getAppName());
        // com.example.two was stored with enable false, so isEnable reads back 0; the icon width
        // checks that the bitmap made by AppInfoDaoTest.app survives the round trip.
        assertEquals(0, two.isEnable());
        assertEquals(4, two.getAppIcon().getWidth());
    }

    @Test
    public void importWithoutAnExportReportsFailure() {
        // No export runs in this test, so the import is expected to find nothing and report
        // import_failed.
        click(open(SettingActivity.class), R.string.key_import_from_sdcard);
        assertEquals(app.getString(R.string.import_failed), ShadowToast.getTextOfLatestToast());
    }
}

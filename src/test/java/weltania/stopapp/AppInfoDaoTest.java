/*
 * Tests AppInfoDao on the Robolectric application: insert, findAll order, updateEnable,
 * findAppInfo, contains and deleteByPackageName. The static app() builder is also used by other
 * tests to seed the store.
 */
package weltania.stopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import weltania.stopapp.bean.AppInfo;

/**
 * The store of chosen apps that the home grid lists: apps keep their frozen state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppInfoDaoTest {

    /**
     * Uses pkg as both the package name and the display name, with a 4x4 bitmap as the icon;
     * enabled false marks the app as frozen.
     */
    public static AppInfo app(String pkg, boolean enabled) {
        AppInfo app = new AppInfo();
        app.setAppPackageName(pkg);
        app.setAppName(pkg);
        app.setAppIcon(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        app.setEnable(enabled);
        return app;
    }

    @Test
    public void storedAppsKeepTheirFrozenState() {
        AppInfoDao dao = new AppInfoDao(RuntimeEnvironment.getApplication());
        dao.insert(app("com.example.one", true));
        dao.insert(app("com.example.two", false));

        List<AppInfo> apps = dao.findAll();
        assertEquals(2, apps.size());
        // newest first
        assertEquals("com.example.two", apps.get(0).getAppPackageName());
        assertFalse(apps.get(0).enable());
        assertTrue(apps.get(1).enable());

        // Passing 1 makes enable() report true for that app.
        dao.updateEnable("com.example.two", 1);
        assertTrue(dao.findAppInfo("com.example.two").enable());
        assertTrue(dao.contains("com.example.one"));
        // After deletion, contains no longer finds the package.
        dao.deleteByPackageName("com.example.one");
        assertFalse(dao.contains("com.example.one"));
    }
}

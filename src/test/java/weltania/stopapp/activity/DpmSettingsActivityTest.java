package weltania.stopapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import weltania.stopapp.FreezeController;
import weltania.stopapp.ModeManager;
import weltania.stopapp.R;
import weltania.stopapp.StartApp;
import weltania.stopapp.adapter.DpmSettingsAdapter;
import weltania.stopapp.bean.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class DpmSettingsActivityTest {

    public final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheAppsWithASwitchForTheirState() throws InterruptedException {
        ModeManager.setMode(app, "fast", false);
        FreezeController.init(app);
        StartApp.install("com.example.one", "One");
        StartApp.install("com.example.two", "Two");
        app.getPackageManager().setApplicationEnabledSetting("com.example.two",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

        DpmSettingsActivity activity = Robolectric.buildActivity(DpmSettingsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        DpmSettingsAdapter adapter = (DpmSettingsAdapter) list.getAdapter();
        // the apps are loaded off the main thread
        for (int i = 0; i < 100 && adapter.getItems().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<AppInfo> apps = adapter.getItems();
        int found = 0;
        for (int i = 0; i < apps.size(); i++) {
            String pkg = apps.get(i).getAppPackageName();
            if (!pkg.startsWith("com.example.")) continue;
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            assertNotNull(pkg, row);
            SwitchCompat appSwitch = row.itemView.findViewById(R.id.sw_select_apps);
            assertEquals(pkg, pkg.equals("com.example.one"), appSwitch.isChecked());
            found++;
        }
        assertEquals(2, found);
    }
}

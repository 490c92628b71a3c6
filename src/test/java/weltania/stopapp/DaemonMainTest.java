package weltania.stopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.IActivityManager;
import android.content.pm.IPackageManager;
import android.os.Binder;

import com.weltania.maxwell.IMaxwellService;
import com.weltania.maxwell.provider.MaxwellBinderProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The daemon hands its binder to the app through the app's provider, and the app's calls come
 * back answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaemonMainTest {

    @Test
    public void appGetsTheDaemonsBinderAndItsAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install("package", IPackageManager.class,
                new DeviceStandIns.PackageManagerStandIn("weltania.stopapp", android.os.Process.myUid()));
        DeviceStandIns.install("activity", IActivityManager.class, new DeviceStandIns.ActivityManagerStandIn(
                Robolectric.setupContentProvider(MaxwellBinderProvider.class, "weltania.stopapp.maxwell"), null));

        // The provider must already be installed here, because start sends the binder while it
        // runs.
        DaemonMain.start("weltania.stopapp", System.currentTimeMillis());

        IMaxwellService service = MaxwellBinderHelper.getMaxwellService(app);
        // Version 6 and the echoed output show that calls made by the app reach the daemon and
        // return its answers.
        assertEquals(6, service.getVersion());
        assertEquals("hello maxwell", service.execShell("echo hello maxwell"));
    }

    @Test
    public void withoutTheAppsProviderNoBinderIsSent() {
        DeviceStandIns.install("activity", IActivityManager.class, new DeviceStandIns.ActivityManagerStandIn(null, null));
        DaemonMain.sendBinder("weltania.stopapp", new Binder());
        // The authority looked up is the package name followed by .maxwell.
        assertTrue(ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.equals("provider not found: weltania.stopapp.maxwell")));
    }
}

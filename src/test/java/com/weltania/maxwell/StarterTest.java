package com.weltania.maxwell;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.IPackageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import weltania.stopapp.DeviceStandIns;

/**
 * The starter, as adb shell or root runs it with the app's APK as CLASSPATH.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StarterTest {

    /**
     * Kept so tearDown can put stdout back; without it, later tests would keep printing into this
     * buffer.
     */
    private final PrintStream console = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        DeviceStandIns.install("package", IPackageManager.class,
                new DeviceStandIns.PackageManagerStandIn("weltania.stopapp", 10123));
        DeviceStandIns.setEnv("CLASSPATH", "/data/app/weltania.stopapp-1/base.apk");
        ShadowProcess.setUid(2000);
        // autoflush is on, so each println reaches the buffer before the assertions read it.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void tearDown() throws Exception {
        System.setOut(console);
        DeviceStandIns.setEnv("CLASSPATH", null);
    }

    @Test
    public void startRunsToItsExitCode() {
        // exit holds the code Starter.main ends with, read through DeviceStandIns.catchExit.
        Integer exit = DeviceStandIns.catchExit(() -> Starter.main(new String[0]));

        // app_process is the phone's: here the daemon does not come up, and the starter says so
        assertEquals(Integer.valueOf(1), exit);
        assertThat(out.toString(), containsString("Package: weltania.stopapp"));
        assertThat(out.toString(), containsString("uid="));
        assertThat(out.toString(), containsString("Implementation Timeout."));
        assertThat(out.toString(), containsString("--- logcat end ---"));
    }

    @Test
    public void onlyShellOrRootMayStart() {
        // The checks run in order: uid 2000 passes, root uid 0 passes, and the app's own uid 10123
        // fails and prints a message that names it.
        assertTrue(new Starter().checkUid());
        ShadowProcess.setUid(0);
        assertTrue(new Starter().checkUid());
        ShadowProcess.setUid(10123);
        assertFalse(new Starter().checkUid());
        assertThat(out.toString(), containsString("Cannot Running As Uid 10123"));
    }

    @Test
    public void needsClasspath() throws Exception {
        DeviceStandIns.setEnv("CLASSPATH", null);

        // With CLASSPATH unset, initPackageName returns false and prints the error even though a
        // null manager is passed.
        assertFalse(new Starter().initPackageName(IPackageManager.Stub.asInterface(null)));
        assertThat(out.toString(), containsString("Cannnot Get CLASSPATH"));
    }

    @Test
    public void killsAnOldDaemon() throws Exception {
        // exec -a names the sleep process weltania.stopapp:maxwell, the name isDaemonRunning finds
        // once packageName is set; the 300 ms pause lets the process come up first.
        Process old = new ProcessBuilder("bash", "-c", "exec -a weltania.stopapp:maxwell sleep 30").start();
        Thread.sleep(300);
        // Set directly because initPackageName is not called here.
        Starter.packageName = "weltania.stopapp";
        assertTrue(Starter.isDaemonRunning());

        new Starter().killOldProcess();

        assertFalse(Starter.isDaemonRunning());
        assertThat(out.toString(), containsString("Killed Old Process."));
        // Destroys the child in any case, so the 30 second sleep does not outlive the test.
        old.destroy();
    }
}

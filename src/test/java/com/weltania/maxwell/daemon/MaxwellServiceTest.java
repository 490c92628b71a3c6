package com.weltania.maxwell.daemon;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.app.IActivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import com.weltania.maxwell.IMaxwellService;
import com.weltania.maxwell.IShellProcess;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import weltania.stopapp.Daemon;
import weltania.stopapp.DeviceStandIns;
import weltania.stopapp.ShellResult;

/**
 * The daemon's binder, called the way the app calls it: every transaction through a proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaxwellServiceTest {

    private IMaxwellService service;

    @Before
    public void setUp() {
        DeviceStandIns.install("activity", IActivityManager.class,
                new DeviceStandIns.ActivityManagerStandIn(null, "android.permission.WRITE_SECURE_SETTINGS"));
        // In-process binder calls report this process's uid as the caller, so matching it here
        // lets every call through; refusesAnUnregisteredCaller moves it by one.
        Daemon.appUid = Process.myUid();
        service = new IMaxwellService.Stub.Proxy(new MaxwellService(new Daemon()));
    }

    @Test
    public void answersEachCall() throws Exception {
        assertEquals(6, service.getVersion());
        assertEquals(Process.myUid(), service.getUid());
        assertEquals(Process.myPid(), service.getPid());
        assertEquals("hello", service.execShell("echo hello"));
        // The failing command's error text comes back in the returned string.
        assertThat(service.execShell("ls /no/such/dir"), containsString("No such file"));
        // Daemon.exec is overridden to return the command it was given, so saveLog can be checked
        // for the exact logcat command without running it.
        MaxwellService logged = new MaxwellService(new Daemon() {
            @Override
            public ShellResult exec(String command) {
                return new ShellResult(0, Collections.singletonList("ran " + command), null);
            }
        });
        // the phone's logcat, for the daemon's own tag
        assertEquals("ran logcat -d -b main -s MaxWellDaemon", logged.saveLog());
        assertTrue(service.checkShellPermission("android.permission.WRITE_SECURE_SETTINGS"));
        assertFalse(service.checkShellPermission("android.permission.INSTALL_PACKAGES"));

        // getBinder finds a third-app binder by class name: null before it is registered, the same
        // instance after.
        Binder third = new Binder();
        assertNull(service.getBinder(Binder.class.getName()));
        MaxwellService.putThirdAppBinder(third);
        assertSame(third, service.getBinder(Binder.class.getName()));
        // The set is static, so the binder is removed to keep it from reaching other tests.
        MaxwellService.sThirdAppBinders.remove(third);

        // terminate ends the process with code 0, which catchExit captures; RemoteException is
        // rethrown unchecked because the lambda cannot throw it.
        Integer exit = DeviceStandIns.catchExit(() -> {
            try {
                service.terminate();
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(Integer.valueOf(0), exit);
    }

    @Test
    public void runsAProcess() throws Exception {
        // The shell exits with 3, so waitThread and exitValue both report 3 and the process is no
        // longer alive.
        IShellProcess process = service.exec(new String[]{"sh", "-c", "exit 3"}, null);

        assertEquals(3, process.waitThread());
        assertEquals(3, process.exitValue());
        assertFalse(process.isAlive());
    }

    @Test
    public void forwardsCode9016ToTheBinderItCarries() throws Exception {
        String[] received = new String[1];
        IBinder target = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                received[0] = code + " " + data.readString();
                reply.writeString("answered");
                return true;
            }
        };
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The token must come first, ahead of the binder, inner code and argument, in the order
        // the service reads them.
        data.writeInterfaceToken("maxwell_binder_descriptor");
        data.writeStrongBinder(target);
        data.writeInt(42);
        data.writeString("payload");

        service.asBinder().transact(9016, data, reply, 0);

        assertEquals("42 payload", received[0]);
        assertEquals("answered", reply.readString());
    }

    @Test
    public void refusesAnUnregisteredCaller() throws Exception {
        // With appUid one above the caller's uid, the first call is rejected with a
        // SecurityException before it is answered.
        Daemon.appUid = Process.myUid() + 1;
        service = new IMaxwellService.Stub.Proxy(new MaxwellService(new Daemon()));
        try {
            service.getVersion();
            fail();
        } catch (SecurityException e) {
            assertEquals("unregistered app calling.", e.getMessage());
        }
    }
}

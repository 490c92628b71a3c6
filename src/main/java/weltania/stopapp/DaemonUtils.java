/*
 * Static helpers shared by the starter and the daemon. They check or kill a process by name
 * through pidof, look up the package, build the start command line, format logcat times and log
 * under TAG.
 */
package weltania.stopapp;

import android.app.IActivityManager;
import android.content.pm.IPackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the Maxwell starter and daemon, which run under app_process as shell or root.
 */
public class DaemonUtils {

    /** The daemon's log tag; the starter picks the daemon's lines out of logcat by it. */
    public static final String TAG = "MaxWellDaemon";

    /** The app the daemon serves. */
    public static final String PACKAGE_NAME = "weltania.stopapp";

    public static boolean isProcessRunning(DaemonProcess process) {
        // pidof prints nothing when no process has that name, so any output line means the daemon
        // is running.
        return !ShellRunner.instance.run("pidof " + process.niceName).lines.isEmpty();
    }

    public static void killProcess(DaemonProcess process) {
        // With no such process, $(pidof) expands to nothing and kill fails only inside the shell;
        // nothing is thrown here.
        ShellRunner.instance.run("kill $(pidof " + process.niceName + ")");
    }

    /** The app's package if it is installed, else null. */
    public static String findPackageName(IPackageManager pm) {
        try {
            // A remote failure is treated the same as the package not being installed.
            return pm.isPackageAvailable(PACKAGE_NAME, 0) ? PACKAGE_NAME : null;
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * The command line that starts main under app_process in the background, named after the
     * package's daemon process, with the package and the start time as its arguments. Its output
     * goes nowhere, so the shell that runs it returns at once.
     */
    public static String buildStartCommand(String classpath, String packageName, Class<?> main, long start) {
        // Example: classpath a.apk, package weltania.stopapp and start 1000 give "CLASSPATH=a.apk
        // app_process /system/bin --nice-name=weltania.stopapp:maxwell", then the main class name,
        // "weltania.stopapp 1000" and the redirection.
        return String.format(Locale.ENGLISH,
                "CLASSPATH=%s app_process /system/bin --nice-name=%s %s %s %d > /dev/null 2>&1 &",
                classpath, DaemonProcess.of(packageName).niceName, main.getName(), packageName, start);
    }

    /** A time as {@code logcat -t} takes it. */
    public static String formatLogcatTime(long millis) {
        // A new SimpleDateFormat is made for each call because that class is not thread-safe; the
        // device's local time zone applies.
        return new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date(millis));
    }

    public static IActivityManager wrapActivityManager(IBinder binder) {
        return IActivityManager.Stub.asInterface(binder);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    /** Ends the daemon's process. */
    public static void exitDaemon() {
        log("exit");
        // Logged first because System.exit ends the process at once.
        System.exit(0);
    }
}

/*
 * A command-line entry point that starts the app's background daemon process and reports progress
 * to the console. run() resolves the package manager, then returns early on a wrong uid or a
 * missing CLASSPATH or package name. Otherwise it kills any daemon already running, launches a new
 * one with a shell command built from CLASSPATH, polls for it, and prints logcat lines since the
 * start time. It exits with 0 if the daemon is running and 1 if not. The static packageName is set
 * by initPackageName, and the daemon helpers read it, so that call must come first.
 */
package com.weltania.maxwell;

import android.content.pm.IPackageManager;
import android.os.Build;
import android.os.ServiceManager;

import java.io.File;

import weltania.stopapp.ConsoleLog;
import weltania.stopapp.DaemonMain;
import weltania.stopapp.DaemonProcess;
import weltania.stopapp.DaemonUtils;
import weltania.stopapp.ShellRunner;

/**
 * 启动守护进程
 */
public class Starter {

    /**
     * Null until initPackageName sets it; isDaemonRunning, killDaemon, startDaemon and dumpLogcat
     * all build on its value.
     */
    public static String packageName;

    public static void main(String[] args) {
        new Starter().run();
    }

    public static boolean isDaemonRunning() {
        return DaemonUtils.isProcessRunning(DaemonProcess.of(packageName));
    }

    public static void killDaemon() {
        DaemonUtils.killProcess(DaemonProcess.of(packageName));
    }

    /**
     * For the directory /data/local/tmp, this yields "sh /data/local/tmp/starter.sh".
     */
    public static String getShellCommand(File dir) {
        return "sh " + new File(dir, "starter.sh").getPath();
    }

    public final boolean checkUid() {
        int uid = android.os.Process.myUid();
        // only root (0) or shell (2000) may start the daemon
        if (uid != 0 && uid != 2000) {
            ConsoleLog.error("Maxwell Starter Cannot Running As Uid %d, Exit...", uid);
            return false;
        } else {
            if (uid == 0)
                ConsoleLog.info("root start daemon may not update automatically.");
            return true;
        }
    }

    public final boolean initPackageName(IPackageManager pm) {
        String env = System.getenv("CLASSPATH");
        if (env == null) {
            ConsoleLog.error("Cannnot Get CLASSPATH, Exit...");
            return false;
        }

        packageName = DaemonUtils.findPackageName(pm);
        if (packageName == null) {
            ConsoleLog.error("Cannnot Get PackageName, Exit...");
            return false;
        } else {
            ConsoleLog.info("Package: " + packageName);
            return true;
        }
    }

    /**
     * The second check only decides whether to log success; if the old process survives, nothing
     * is logged and startup continues.
     */
    public final void killOldProcess() {
        if (isDaemonRunning()) {
            ConsoleLog.error("Found Old Process, Starter Will Kill It...");
            killDaemon();

            if (!isDaemonRunning())
                ConsoleLog.info("Killed Old Process.");
        }
    }

    public final void printUserId() {
        for (String line : ShellRunner.instance.run("id").lines)
            ConsoleLog.info(line);
    }

    public final void startDaemon(long start) {
        ConsoleLog.info("Try To Start Daemon Process...");
        String env = System.getenv("CLASSPATH");
        for (String line : ShellRunner.instance.run(DaemonUtils.buildStartCommand(env, packageName, DaemonMain.class, start)).lines)
            ConsoleLog.info(line);
    }

    /**
     * Polls three times, 400 ms apart, for about 1.2 s in all. A hit sets isStarted and prints a
     * progress marker, and a miss after a hit means the daemon died, which ends the loop early.
     * Only the final check sets the result, 0 if the daemon is running and 1 otherwise, and run()
     * passes it to System.exit.
     */
    public final int waitForDaemonStart() {
        int result = 1;
        int times = 3;
        boolean isStarted = false;

        for (int i = 0; i < times; i++) {
            if (isDaemonRunning()) {
                if (!isStarted) isStarted = true;
                ConsoleLog.print("::::");
            } else {
                if (isStarted) {
                    ConsoleLog.error("Daemon Process Exit Unexpectedly.");
                    break;
                }
            }
            try {
                Thread.sleep(400);
            } catch (InterruptedException ignore) {
            }
        }

        ConsoleLog.print(">> ok\n");
        if (isDaemonRunning()) {
            result = 0;
            ConsoleLog.info("Daemon Process Started.");
        } else
            ConsoleLog.error("Implementation Timeout.");

        return result;
    }

    public final void dumpLogcat(long start) {
        ConsoleLog.print("\n");
        ConsoleLog.info("--- logcat start ---");

        String time = DaemonUtils.formatLogcatTime(start);
        // The -t time limits output to entries from the start time onward, and grep keeps only
        // lines matching the daemon tag or the package name.
        String command = String.format("logcat -b main -t '%s' | grep -E '%s|%s'", time, "MaxWellDaemon", packageName);
        for (String line : ShellRunner.instance.run(command).lines)
            ConsoleLog.print(line + "\n");

        ConsoleLog.info("--- logcat end ---");
        ConsoleLog.info("if daemon exit unexpectedly, please copy logcat and report.");
    }

    public final void run() {
        IPackageManager pm = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
        // Taken before any other step, so both the start command and the logcat filter cover
        // everything from this run.
        long start = System.currentTimeMillis();
        ConsoleLog.print("Maxwell\n");
        ConsoleLog.info("Maxwell Daemon %d With SDK %d, %s.", 6, Build.VERSION.SDK_INT, Build.FINGERPRINT);

        // Each check logs its own error, so returning here ends main without calling System.exit
        // and without further steps.
        if (!checkUid()) return;

        if (!initPackageName(pm)) return;

        killOldProcess();

        printUserId();

        startDaemon(start);

        int daemonStart = waitForDaemonStart();

        dumpLogcat(start);

        System.exit(daemonStart);
    }

}

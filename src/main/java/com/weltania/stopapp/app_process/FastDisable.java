/*
 * Runs as a separate root process started through app_process and serves the app's freeze calls
 * over binder. The app builds the launch script with startRootDaemon and runs it through su. main
 * then parses the package name and uid, sends a FastDisable in a broadcast to that package and
 * user, and keeps the process alive with a looper. Calls that arrive on the binder change an app's
 * enabled state through the package manager service or press a key through the input command.
 */
package com.weltania.stopapp.app_process;

import android.app.IActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;

import java.io.IOException;
import java.util.List;

import weltania.stopapp.RootShell;
import weltania.stopapp.ServiceConnector;

/**
 * The root daemon of the "fast" mode. {@link #startRootDaemon} gives the su script that starts
 * {@link #main} under app_process in the background; the daemon then serves {@link IDisable} as
 * root and broadcasts its binder to the app, where a {@link ServiceConnector} receives it.
 */
public class FastDisable extends IDisable.Stub {

    /** Process name of the daemon (ShellActivity restarts it with {@code kill -HUP `pidof ...`}). */
    public static final String NICE_NAME = "stopapp_root_daemon";
    /** Code of the ServiceConnector the binder is meant for. */
    public static final int CODE = 0;

    public final int appUid;
    public final IPackageManager packageManager;

    public FastDisable(int appUid) {
        this.appUid = appUid;
        // The package manager binder is taken straight from the service manager, since this
        // process has no app Context to ask.
        this.packageManager = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
    }

    /**
     * The lines to run as root that start the daemon for this app; the daemon's output goes to
     * /dev/null and it runs on after the shell ends. The script fails unless the daemon is still
     * running a second after its start.
     */
    public static List<String> startRootDaemon(Context context) {
        List<String> script = RootShell.buildLaunchArgs(context, FastDisable.class, null, null,
                new String[]{
                        context.getPackageName(),
                        String.valueOf(context.getApplicationInfo().uid),
                        ">/dev/null", "2>&1", "&"
                }, NICE_NAME);
        // $! is the pid of the backgrounded daemon and kill -0 only checks that it exists, so the
        // script's exit status is nonzero if the daemon died within its first second.
        script.add("sleep 1 && kill -0 $!");
        return script;
    }

    /**
     * Daemon entry, run as root by app_process. args: the app's package name and uid.
     */
    public static void main(String[] args) {
        RootShell.init();
        Looper.prepareMainLooper();
        String packageName = args[0];
        // args[1] must be a decimal uid; a malformed value throws before any broadcast is sent.
        int appUid = Integer.parseInt(args[1]);
        FastDisable service = new FastDisable(appUid);

        Intent intent = new Intent(ServiceConnector.ACTION_BINDER);
        intent.setPackage(packageName);
        // Root sends it as the shell would, so the system does not treat it as its own.
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_RECEIVER_FROM_SHELL);
        Bundle bundle = new Bundle();
        bundle.putBinder(ServiceConnector.KEY_BINDER, service);
        intent.putExtra(ServiceConnector.EXTRA_BUNDLE, bundle);
        intent.putExtra(ServiceConnector.EXTRA_CODE, CODE);
        try {
            IActivityManager activityManager =
                    IActivityManager.Stub.asInterface(ServiceManager.getService("activity"));
            // getUserId maps the uid to its user, e.g. uid 1010123 gives user 10, so the binder
            // reaches the app in the profile it runs in.
            activityManager.broadcastIntent(null, intent, null, null, 0, null, null, null, -1, null,
                    false, false, UserHandle.getUserId(appUid));
        } catch (RemoteException e) {
            e.printStackTrace();
            // With no binder delivered, nothing could reach the daemon, so it exits instead of
            // looping.
            System.exit(1);
        }
        // Binder calls are served on the binder threads; the main thread just stays alive.
        Looper.loop();
    }

    @Override
    public void setApplicationEnabledSetting(String packageName, int newState, int flags, int userId)
            throws RemoteException {
        // The last argument names the caller to the package manager; run as root, it reads
        // "shell:0".
        packageManager.setApplicationEnabledSetting(packageName, newState, flags, userId,
                "shell:" + Process.myUid());
    }

    @Override
    public void inputKeyCode(int keyCode) throws RemoteException {
        try {
            // Blocks until the input command ends; an I/O or interrupt failure goes back to the
            // caller as a RemoteException carrying the error's text.
            new ProcessBuilder("input", "keyevent", String.valueOf(keyCode)).start().waitFor();
        } catch (IOException | InterruptedException e) {
            throw new RemoteException(e.toString());
        }
    }
}

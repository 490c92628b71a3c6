package com.weltania.maxwell.daemon;

import android.app.IActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.weltania.maxwell.IMaxwellService;
import com.weltania.maxwell.IShellProcess;
import com.weltania.maxwell.util.TransferShellProcess;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import weltania.stopapp.Daemon;
import weltania.stopapp.DaemonUtils;
import weltania.stopapp.ShellResult;

public class MaxwellService extends IMaxwellService.Stub {

    public static List<IBinder> sThirdAppBinders = new ArrayList<>();

    public final Daemon daemon;

    public final int packageUid;
    public final IActivityManager activityManager;

    public MaxwellService(Daemon daemon) {
        this.daemon = daemon;
        packageUid = Daemon.appUid;
        activityManager = DaemonUtils.wrapActivityManager(ServiceManager.getService(Context.ACTIVITY_SERVICE));
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        enforceCallingPermission();
        switch (code) {
            case 9016: {
                data.enforceInterface("maxwell_binder_descriptor");
                transactRemote(data, reply, flags);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private void enforceCallingPermission() {
        if (Binder.getCallingUid() != packageUid) {
            throw new SecurityException("unregistered app calling.");
        }
    }

    public static void putThirdAppBinder(IBinder binder) {
        sThirdAppBinders.add(binder);
        DaemonUtils.log("binder: " + binder.getClass().toString() + " " + binder.toString() + " saved.");
    }

    // forwards the rest of the parcel to the binder it carries, using this process's identity
    public static void transactRemote(Parcel data, Parcel reply, int flags) throws RemoteException {
        IBinder binder = data.readStrongBinder();
        int code = data.readInt();
        Parcel newData = Parcel.obtain();
        try {
            newData.appendFrom(data, data.dataPosition(), data.dataAvail());
        } catch (Throwable t) {
            newData.recycle();
            throw new IllegalStateException("cannot copy the transaction's data", t);
        }
        try {
            long origId = Binder.clearCallingIdentity();
            binder.transact(code, newData, reply, flags);
            Binder.restoreCallingIdentity(origId);
        } finally {
            newData.recycle();
        }
    }

    @Override
    public int getUid() {
        return android.os.Process.myUid();
    }

    @Override
    public int getVersion() {
        return 6;
    }

    @Override
    public int getPid() {
        return android.os.Process.myPid();
    }

    @Override
    public boolean checkShellPermission(String permission) throws RemoteException {
        int result = activityManager.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void terminate() {
        DaemonUtils.exitDaemon();
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println("Maxwell\n");
    }

    @Override
    public IShellProcess exec(String[] cmdArray, String[] envp) throws RemoteException {
        try {
            Process process = Runtime.getRuntime().exec(cmdArray, envp);
            return new TransferShellProcess(process);
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public String saveLog() {
        return daemon.getLog();
    }

    @Override
    public String execShell(String cmd) {
        ShellResult result = daemon.exec(cmd);
        return result.getError() == null && result.getOutput() != null
                ? result.getOutput() : result.getError();
    }

    @Override
    public IBinder getBinder(String className) {
        // find wanted binder in sThirdAppBinders
        for (IBinder binder : sThirdAppBinders) {
            if (binder.getClass().getName().equals(className)) {
                return binder;
            }
        }

        DaemonUtils.log("binder not found: " + className);
        return null;
    }

}

package com.weltania.maxwell.util;

import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import com.weltania.maxwell.IShellProcess;

import java.io.InputStream;
import java.io.OutputStream;

public class ShellProcess extends Process implements Parcelable {

    public final IShellProcess remoteProcess;

    public ShellProcess(Parcel in) {
        final IBinder binder = in.readStrongBinder();
        remoteProcess = IShellProcess.Stub.asInterface(binder);
    }

    @Override
    public OutputStream getOutputStream() {
        try {
            return new ParcelFileDescriptor.AutoCloseOutputStream(remoteProcess.getOutputStream());
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public InputStream getInputStream() {
        try {
            return new ParcelFileDescriptor.AutoCloseInputStream(remoteProcess.getInputStream());
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public InputStream getErrorStream() {
        try {
            return new ParcelFileDescriptor.AutoCloseInputStream(remoteProcess.getErrorStream());
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int waitFor() {
        try {
            return remoteProcess.waitThread();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int exitValue() {
        try {
            return remoteProcess.exitValue();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void destroy() {
        try {
            remoteProcess.destroy();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(remoteProcess.asBinder());
    }

    public static final Creator<ShellProcess> CREATOR = new Creator<ShellProcess>() {
        @Override
        public ShellProcess createFromParcel(Parcel in) {
            return new ShellProcess(in);
        }

        @Override
        public ShellProcess[] newArray(int size) {
            return new ShellProcess[size];
        }
    };

}

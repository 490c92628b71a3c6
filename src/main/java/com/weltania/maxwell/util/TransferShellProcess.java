package com.weltania.maxwell.util;

import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.weltania.maxwell.IShellProcess;

import java.io.IOException;

import weltania.stopapp.ParcelPipe;

public class TransferShellProcess extends IShellProcess.Stub {

    public final Process process;

    public TransferShellProcess(Process process) {
        this.process = process;
    }

    @Override
    public ParcelFileDescriptor getOutputStream() {
        try {
            ParcelPipe pipe = new ParcelPipe(process.getOutputStream());
            return pipe.getWriteFd();

        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public ParcelFileDescriptor getInputStream() {
        try {
            ParcelPipe pipe = new ParcelPipe(process.getInputStream());
            return pipe.getReadFd();

        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public ParcelFileDescriptor getErrorStream() {
        try {
            ParcelPipe pipe = new ParcelPipe(process.getErrorStream());
            return pipe.getReadFd();

        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int waitThread() {
        try {
            return process.waitFor();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int exitValue() {
        return process.exitValue();
    }

    @Override
    public void destroy() {
        process.destroy();
    }

    @Override
    public boolean isAlive() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? process.isAlive() : isAliveLessThanO();
    }

    private boolean isAliveLessThanO() {
        try {
            exitValue();
            return false;
        } catch (IllegalThreadStateException e) {
            return true;
        }
    }

}

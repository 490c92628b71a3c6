/*
 * Defines a handle to a process owned by another side of a binder connection, in the same Stub and
 * Proxy shape as IMaxwellService. Proxy turns each call into a Parcel transaction on the remote
 * binder, and Stub's onTransact unpacks it and calls the implementation. The three streams cross
 * as ParcelFileDescriptors, so the caller gets file descriptors it reads and writes directly, with
 * no data passing through further calls. The other calls carry no arguments and exchange only an
 * int, a boolean or nothing. IMaxwellService.exec is where a client obtains one of these handles.
 */
package com.weltania.maxwell;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IShellProcess extends IInterface {

    /**
     * Returns a descriptor or null; a descriptor received through Proxy belongs to the caller, who
     * must close it.
     */
    ParcelFileDescriptor getOutputStream() throws RemoteException;

    ParcelFileDescriptor getInputStream() throws RemoteException;

    ParcelFileDescriptor getErrorStream() throws RemoteException;

    int waitThread() throws RemoteException;

    int exitValue() throws RemoteException;

    void destroy() throws RemoteException;

    boolean isAlive() throws RemoteException;

    abstract class Stub extends Binder implements IShellProcess {

        /**
         * Each Proxy call writes this token and each Stub case checks it. It differs from
         * IMaxwellService's token, so calling one interface's methods on the other's binder fails
         * the enforceInterface check.
         */
        public static final String DESCRIPTOR = "com.weltania.maxwell.IShellProcess";

        /**
         * These codes overlap IMaxwellService's values, so only the descriptor tells the two
         * interfaces apart. Both sides must list the codes in the same order.
         */
        public static final int TRANSACTION_getOutputStream = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_getInputStream = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_getErrorStream = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_waitThread = (IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_exitValue = (IBinder.FIRST_CALL_TRANSACTION + 4);
        public static final int TRANSACTION_destroy = (IBinder.FIRST_CALL_TRANSACTION + 5);
        public static final int TRANSACTION_isAlive = (IBinder.FIRST_CALL_TRANSACTION + 6);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null, the local object when the binder is in this process, and
         * otherwise a new Proxy.
         */
        public static IShellProcess asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IShellProcess))) {
                return ((IShellProcess) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Follows the same dispatch rules as IMaxwellService.Stub. Here each case has its own
         * braces, so every case can declare its own _result.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getOutputStream: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor _result = this.getOutputStream();
                    reply.writeNoException();
                    // A nullable Parcelable is framed by a presence int: 1 followed by the object,
                    // or 0 alone. Proxy reads this int back before deciding whether to call
                    // createFromParcel.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE makes writeToParcel close this side's
                        // descriptor after writing it, so the service does not keep it open; the
                        // receiver gets its own descriptor.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getInputStream: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor _result = this.getInputStream();
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getErrorStream: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor _result = this.getErrorStream();
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_waitThread: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.waitThread();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_exitValue: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.exitValue();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_destroy: {
                    data.enforceInterface(DESCRIPTOR);
                    this.destroy();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isAlive: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isAlive();
                    reply.writeNoException();
                    // Booleans cross as 1 or 0; Proxy treats any nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of the process handle. Every call transacts with flags 0 and so blocks until
         * the reply arrives, and both Parcels are recycled in finally even when the call fails.
         */
        public static class Proxy implements IShellProcess {

            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public ParcelFileDescriptor getOutputStream() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ParcelFileDescriptor result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getOutputStream, _data, _reply, 0);
                    _reply.readException();
                    // The presence int must be read before the descriptor; skipping it would
                    // misalign the reply so the descriptor could not be read.
                    if ((0 != _reply.readInt())) {
                        // The new descriptor is independent of the reply Parcel recycled below,
                        // and the caller must close it.
                        result = ParcelFileDescriptor.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public ParcelFileDescriptor getInputStream() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ParcelFileDescriptor result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getInputStream, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        result = ParcelFileDescriptor.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public ParcelFileDescriptor getErrorStream() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ParcelFileDescriptor result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getErrorStream, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        result = ParcelFileDescriptor.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public int waitThread() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // With flags 0 this blocks the calling thread until the service's waitThread
                    // returns, however long that takes.
                    mRemote.transact(TRANSACTION_waitThread, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public int exitValue() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_exitValue, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public void destroy() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_destroy, _data, _reply, 0);
                    // No value comes back, but readException still runs so that a failure in the
                    // service surfaces here as an exception.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isAlive() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isAlive, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero reply int means true.
                    result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }
        }
    }
}

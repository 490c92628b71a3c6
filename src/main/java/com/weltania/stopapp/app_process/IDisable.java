/*
 * Defines the two calls the root daemon answers and carries them across processes by hand. A
 * caller wraps the daemon's binder with Stub.asInterface and gets a Proxy, which writes the
 * interface token and the arguments into a Parcel and transacts. In the daemon, Stub.onTransact
 * checks the token, reads the arguments in the same order and calls the real method. Both sides
 * must agree on the transaction codes and the argument order, or a call reads the wrong fields.
 */
package com.weltania.stopapp.app_process;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The root daemon's binder interface (FastDisable serves it), written out as the aidl tool would
 * generate it.
 */
public interface IDisable extends IInterface {

    void setApplicationEnabledSetting(String packageName, int newState, int flags, int userId)
            throws RemoteException;

    void inputKeyCode(int keyCode) throws RemoteException;

    abstract class Stub extends Binder implements IDisable {

        public static final String DESCRIPTOR = "com.weltania.stopapp.app_process.IDisable";

        /**
         * FIRST_CALL_TRANSACTION is 1, so these calls are codes 1 and 2 on both sides.
         */
        static final int TRANSACTION_setApplicationEnabledSetting = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_inputKeyCode = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface finds it for callers
            // in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDisable asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the daemon's own process this returns the object itself and calls skip parceling;
            // from another process it is null and a Proxy is built.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDisable) {
                return (IDisable) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // The framework's request for the interface name is answered with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setApplicationEnabledSetting: {
                    // Throws SecurityException when the parcel's token is not DESCRIPTOR, so a
                    // parcel meant for another interface is never read as arguments.
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int newState = data.readInt();
                    int enableFlags = data.readInt();
                    int userId = data.readInt();
                    setApplicationEnabledSetting(packageName, newState, enableFlags, userId);
                    // Written only after the call returns normally; the Proxy's readException then
                    // sees no error.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_inputKeyCode: {
                    data.enforceInterface(DESCRIPTOR);
                    inputKeyCode(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDisable {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setApplicationEnabledSetting(String packageName, int newState, int flags,
                                                     int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(newState);
                    data.writeInt(flags);
                    data.writeInt(userId);
                    // Flag 0 makes the call synchronous: transact waits until the daemon has
                    // filled reply.
                    remote.transact(TRANSACTION_setApplicationEnabledSetting, data, reply, 0);
                    // Rethrows on the caller's side any exception the daemon wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels come from a shared pool and go back to it even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void inputKeyCode(int keyCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keyCode);
                    remote.transact(TRANSACTION_inputKeyCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

/*
 * Defines a cross-process service contract over Android binder, where each method call travels as
 * a Parcel transaction. Stub is the service side: a server subclasses it to implement the methods,
 * and its onTransact reads the arguments, invokes the method and writes the reply. Proxy is the
 * client side: it writes the interface token and arguments, transacts on the remote binder,
 * rethrows any reported exception and reads the result. asInterface picks between the two. Both
 * sides must agree on the descriptor, the transaction codes and the exact order in which values
 * are written and read.
 */
package com.weltania.maxwell;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMaxwellService extends IInterface {

    void terminate() throws RemoteException;

    int getVersion() throws RemoteException;

    boolean checkShellPermission(String permission) throws RemoteException;

    /**
     * Takes one command string and returns one string in a single blocking round trip; what runs
     * it is decided by the Stub implementation.
     */
    String execShell(String command) throws RemoteException;

    String saveLog() throws RemoteException;

    int getUid() throws RemoteException;

    int getPid() throws RemoteException;

    /**
     * Returns a raw binder selected by a type string; a null result crosses as a null binder and
     * arrives as null.
     */
    IBinder getBinder(String type) throws RemoteException;

    /**
     * Unlike execShell, this returns a process handle as a binder, so the caller can use it after
     * the call returns. Either array may be null, since writeStringArray and createStringArray
     * carry null through.
     */
    IShellProcess exec(String[] cmd, String[] envp) throws RemoteException;

    abstract class Stub extends Binder implements IMaxwellService {

        /**
         * Every Proxy call writes this token and every Stub case checks it with enforceInterface,
         * so a change made on only one side makes every call fail.
         */
        public static final String DESCRIPTOR = "com.weltania.maxwell.IMaxwellService";

        /**
         * Each code is FIRST_CALL_TRANSACTION plus an index, and both sides must use identical
         * values. Reordering or inserting one shifts every later code, so a peer built with the
         * earlier numbering would dispatch to the wrong method.
         */
        public static final int TRANSACTION_terminate = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_checkShellPermission = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_execShell = (IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_saveLog = (IBinder.FIRST_CALL_TRANSACTION + 4);
        public static final int TRANSACTION_getUid = (IBinder.FIRST_CALL_TRANSACTION + 5);
        public static final int TRANSACTION_getPid = (IBinder.FIRST_CALL_TRANSACTION + 6);
        public static final int TRANSACTION_getBinder = (IBinder.FIRST_CALL_TRANSACTION + 7);
        public static final int TRANSACTION_exec = (IBinder.FIRST_CALL_TRANSACTION + 8);

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface in the same process
         * returns it directly and calls skip marshalling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the Stub itself when the binder lives in this
         * process, and otherwise a new Proxy that marshals each call. With a remote binder, every
         * call to this method creates a fresh Proxy.
         */
        public static IMaxwellService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMaxwellService))) {
                return ((IMaxwellService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches on the transaction code. Each case checks the interface token, reads the
         * arguments in the order Proxy wrote them, calls the implementation, writes the
         * no-exception marker and then the result. Codes not listed go to Binder's own onTransact.
         * If the implementation throws, nothing more is written here and the exception leaves this
         * method.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // A descriptor query is answered with the name alone, without a token check,
                // because the caller does not send a token for it.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_terminate:
                    data.enforceInterface(DESCRIPTOR);
                    this.terminate();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getVersion:
                    data.enforceInterface(DESCRIPTOR);
                    // All cases share one switch scope, so the int declared here is reused by the
                    // getUid and getPid cases below.
                    int result = this.getVersion();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_checkShellPermission:
                    data.enforceInterface(DESCRIPTOR);
                    // _arg0 is declared here and reused by the execShell and getBinder cases,
                    // again because of the shared switch scope.
                    String _arg0 = data.readString();
                    boolean _result = this.checkShellPermission(_arg0);
                    reply.writeNoException();
                    // Booleans cross as an int, 1 for true and 0 for false; Proxy treats any
                    // nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                case TRANSACTION_execShell:
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = data.readString();
                    String _result2 = this.execShell(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                case TRANSACTION_saveLog:
                    data.enforceInterface(DESCRIPTOR);
                    String _result3 = this.saveLog();
                    reply.writeNoException();
                    reply.writeString(_result3);
                    return true;
                case TRANSACTION_getUid:
                    data.enforceInterface(DESCRIPTOR);
                    result = this.getUid();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_getPid:
                    data.enforceInterface(DESCRIPTOR);
                    result = this.getPid();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_getBinder:
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = data.readString();
                    IBinder _result4 = this.getBinder(_arg0);
                    reply.writeNoException();
                    // writeStrongBinder passes the binder object itself, so the client gets a
                    // working reference rather than a copy of any data.
                    reply.writeStrongBinder(_result4);
                    return true;
                case TRANSACTION_exec:
                    data.enforceInterface(DESCRIPTOR);
                    String[] _arg02 = data.createStringArray();
                    String[] _arg1 = data.createStringArray();
                    IShellProcess _result5 = this.exec(_arg02, _arg1);
                    reply.writeNoException();
                    // A null process is sent as a null binder, which Proxy turns back into null
                    // through IShellProcess.Stub.asInterface.
                    reply.writeStrongBinder((((_result5 != null)) ? (_result5.asBinder()) : (null)));
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation holding the remote binder. Each method obtains two Parcels
         * and transacts with flags 0, so the call blocks until the reply arrives. It recycles both
         * Parcels in finally, even when transact or readException throws.
         */
        public static class Proxy implements IMaxwellService {

            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of the interface; returns the same token that each call writes first.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void terminate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_terminate, data, reply, 0);
                    // Rethrows an exception the service reported in the reply. Methods that return
                    // a value must call it before reading the result, because onTransact writes
                    // the marker first.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getVersion, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean checkShellPermission(String permission) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // The result is held in a local so both Parcels are recycled in finally before the
                // value is returned.
                boolean result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(permission);
                    mRemote.transact(TRANSACTION_checkShellPermission, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int becomes true, matching the 1 or 0 the Stub writes.
                    result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public String execShell(String command) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(command);
                    mRemote.transact(TRANSACTION_execShell, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public String saveLog() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_saveLog, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public int getUid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getUid, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public int getPid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPid, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public IBinder getBinder(String type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBinder result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(type);
                    mRemote.transact(TRANSACTION_getBinder, _data, _reply, 0);
                    _reply.readException();
                    // The reply holds only the marker and the binder; a null binder is returned as
                    // null without error.
                    result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public IShellProcess exec(String[] cmd, String[] envp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IShellProcess result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(cmd);
                    _data.writeStringArray(envp);
                    mRemote.transact(TRANSACTION_exec, _data, _reply, 0);
                    _reply.readException();
                    // Wraps the returned binder. A null binder yields null, a binder from this
                    // same process yields the local object, and any other binder yields a new
                    // IShellProcess.Proxy.
                    result = IShellProcess.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }
        }
    }
}

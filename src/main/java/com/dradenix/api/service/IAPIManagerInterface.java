/*
 * Binder interface for the name registry that APIBGService implements. A caller gets an
 * IAPIManagerInterface from asInterface: inside the same process that is the Stub itself and calls
 * are direct, otherwise it is a Proxy that writes the interface token and string arguments into a
 * Parcel, sends them with a transaction code and reads the reply. On the service side onTransact
 * checks the token, reads the arguments in the same order, calls the abstract method and writes a
 * no-exception marker followed by the result.
 */
package com.dradenix.api.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAPIManagerInterface extends IInterface {

    abstract class Stub extends Binder implements IAPIManagerInterface {

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object when caller and
            // service share a process.
            this.attachInterface(this, "com.dradenix.api.service.IAPIManagerInterface");
        }

        public static IAPIManagerInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null local interface means the binder lives in this process, so no Proxy or
            // parceling is needed.
            android.os.IInterface iin = obj.queryLocalInterface("com.dradenix.api.service.IAPIManagerInterface");
            if (((iin != null) && (iin instanceof IAPIManagerInterface))) {
                return ((IAPIManagerInterface) iin);
            }
            // Each call wraps the binder in a new Proxy, which holds no state besides that binder.
            return new IAPIManagerInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Standard descriptor query from the binder framework, answered with the same
                // descriptor string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.dradenix.api.service.IAPIManagerInterface");
                    return true;
                }
                case TRANSACTION_getRemoteAPI: {
                    // Throws SecurityException if the token the Proxy wrote does not match this
                    // descriptor.
                    data.enforceInterface("com.dradenix.api.service.IAPIManagerInterface");
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _result = this.getRemoteAPI(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_registerRemoteAPI: {
                    data.enforceInterface("com.dradenix.api.service.IAPIManagerInterface");
                    java.lang.String _arg0;
                    // Reads must follow the Proxy's write order: API name first, then service
                    // name.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    boolean _result = this.registerRemoteAPI(_arg0, _arg1);
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; the Proxy treats any
                    // non-zero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_unregisterRemoteAPI: {
                    data.enforceInterface("com.dradenix.api.service.IAPIManagerInterface");
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.unregisterRemoteAPI(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Unrecognised codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAPIManagerInterface {

            @Override
            public String getRemoteAPI(java.lang.String apiName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken("com.dradenix.api.service.IAPIManagerInterface");
                    _data.writeString(apiName);
                    // Flag 0 makes the call synchronous: this thread waits until the service's
                    // onTransact has written the reply.
                    mRemote.transact(Stub.TRANSACTION_getRemoteAPI, _data, _reply, 0);
                    // Rethrows an exception the service side recorded in the reply, before any
                    // result is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Parcels come from a pool, so both are returned in finally even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * The remote binder every call is sent through; asBinder also returns it.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean registerRemoteAPI(java.lang.String apiName, java.lang.String serviceName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.dradenix.api.service.IAPIManagerInterface");
                    _data.writeString(apiName);
                    _data.writeString(serviceName);
                    mRemote.transact(Stub.TRANSACTION_registerRemoteAPI, _data, _reply, 0);
                    _reply.readException();
                    _result = ((0 != _reply.readInt()));
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean unregisterRemoteAPI(java.lang.String apiName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.dradenix.api.service.IAPIManagerInterface");
                    _data.writeString(apiName);
                    mRemote.transact(Stub.TRANSACTION_unregisterRemoteAPI, _data, _reply, 0);
                    _reply.readException();
                    _result = ((0 != _reply.readInt()));
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and must match on both sides; reordering them
         * would route a call to the wrong case in onTransact.
         */
        static final int TRANSACTION_getRemoteAPI = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_registerRemoteAPI = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterRemoteAPI = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    public String getRemoteAPI(String apiName) throws android.os.RemoteException;

    public boolean registerRemoteAPI(String apiName, String serviceName) throws android.os.RemoteException;

    public boolean unregisterRemoteAPI(String apiName) throws android.os.RemoteException;
}

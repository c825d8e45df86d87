/*
 * Binder interface with one call, invoke, that carries an API class, method and parameter set to a
 * BaseAPIService and returns an APIResult. asInterface yields the Stub itself inside the service's
 * process and a Proxy elsewhere. Each Parcelable argument, and the result, is preceded by an int
 * flag, 1 when an object follows and 0 for null, so null can cross the process boundary; Stub and
 * Proxy must agree on that layout and on the argument order.
 */
package com.dradenix.api.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dradenix.api.ipc.APIClass;
import com.dradenix.api.ipc.APIMethod;
import com.dradenix.api.ipc.APIParameter;
import com.dradenix.api.ipc.APIResult;

public interface IAPInterface extends IInterface {


    abstract static class Stub extends Binder implements IAPInterface {


        public Stub() {
            // Lets queryLocalInterface return this Stub to same-process callers, which then call
            // invoke directly on their own thread.
            this.attachInterface(this, "com.dradenix.api.service.IAPInterface");
        }


        public static IAPInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.dradenix.api.service.IAPInterface");
            if (((iin != null) && (iin instanceof IAPInterface))) {
                return ((IAPInterface) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.dradenix.api.service.IAPInterface");
                    return true;
                }
                case TRANSACTION_invoke: {
                    data.enforceInterface("com.dradenix.api.service.IAPInterface");
                    APIClass _arg0;
                    // A 0 flag means the Proxy sent null; BaseAPIService answers null arguments
                    // with code 3.
                    if ((0 != data.readInt())) {
                        // Each CREATOR must read exactly what writeToParcel wrote, or every later
                        // field is read from the wrong position.
                        _arg0 = APIClass.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    APIMethod _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = APIMethod.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    APIParameter _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = APIParameter.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    // Runs invoke on the binder thread handling this transaction; BaseAPIService
                    // may block it until the main thread finishes the method.
                    APIResult _result = this.invoke(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value,
                        // letting its writeToParcel release resources it no longer needs.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);

        }

        /**
         * The Proxy sends this code and onTransact's case matches it.
         */
        static final int TRANSACTION_invoke = (IBinder.FIRST_CALL_TRANSACTION);

        private static class Proxy implements com.dradenix.api.service.IAPInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public APIResult invoke(APIClass serviceName, APIMethod apiMethod, APIParameter apiParameter) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                APIResult _result;
                try {
                    _data.writeInterfaceToken("com.dradenix.api.service.IAPInterface");
                    // serviceName is the APIClass argument; the order class, method, parameter
                    // must match the reads in onTransact.
                    if ((serviceName != null)) {
                        _data.writeInt(1);
                        serviceName.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((apiMethod != null)) {
                        _data.writeInt(1);
                        apiMethod.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((apiParameter != null)) {
                        _data.writeInt(1);
                        apiParameter.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Synchronous transaction: this thread waits for the whole remote invocation,
                    // including any wait on the service's main thread.
                    mRemote.transact(Stub.TRANSACTION_invoke, _data, _reply, 0);
                    _reply.readException();
                    // A 0 flag means the service returned null, and null is passed on to the
                    // caller.
                    if ((0 != _reply.readInt())) {
                        _result = APIResult.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Both Parcels go back to the pool even if transact or reading the reply
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

    }

    public com.dradenix.api.ipc.APIResult invoke(com.dradenix.api.ipc.APIClass apiClass, com.dradenix.api.ipc.APIMethod apiMethod, com.dradenix.api.ipc.APIParameter apiParameter) throws android.os.RemoteException;

}

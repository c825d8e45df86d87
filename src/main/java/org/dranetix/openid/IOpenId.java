/*
 * Binder interface that queries an identity string from another process. Stub.asInterface returns
 * the local object when the binder lives in-process, and otherwise wraps it in a Proxy. The
 * proxy's queryIdentity writes three strings into a Parcel, performs transaction 1 and reads back
 * a string.
 */
package org.dranetix.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface IOpenId extends IInterface {
  public abstract static class Stub extends Binder implements IOpenId {

    public static IOpenId asInterface(IBinder binder) {
      if (binder == null) return null;
      // This descriptor must match the interface token that the proxy writes in queryIdentity.
      IInterface iInterface = binder.queryLocalInterface("com.heytap.openid.IOpenID");
      if (iInterface != null && iInterface instanceof IOpenId) return (IOpenId) iInterface;
      return new Proxy(binder);
    }

    public static class Proxy implements IOpenId {
      public IBinder remote;

      public Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      public String queryIdentity(String pkgName, String serviceName, String actionName) {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.heytap.openid.IOpenID");
            data.writeString(pkgName);
            data.writeString(serviceName);
            data.writeString(actionName);
            this.remote.transact(1, data, reply, 0);
            // Rethrows any exception the remote side reported before the result string is read.
            reply.readException();
            return reply.readString();
          } finally {
            // Both parcels come from a pool and are recycled even when the transaction throws.
            reply.recycle();
            data.recycle();
          }
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      }

      // Rethrows checked exceptions without declaring them
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
      }
    }
  }
}

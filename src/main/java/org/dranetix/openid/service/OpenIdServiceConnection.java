/*
 * Connects Android's bind callbacks to a shared ServiceHolder. On connect it stores the wrapped
 * interface and wakes a thread waiting on holder.lock; on disconnect it clears the stored
 * interface.
 */
package org.dranetix.openid.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.dranetix.openid.IOpenId;

public class OpenIdServiceConnection implements ServiceConnection {
    
    public final ServiceHolder holder;
    public OpenIdServiceConnection(ServiceHolder holder) {
        this.holder = holder;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        holder.openIdService = IOpenId.Stub.asInterface(service);
        synchronized (holder.lock) {
            // notify wakes only one thread waiting on the lock.
            holder.lock.notify();
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
        holder.openIdService = null;
    }
}

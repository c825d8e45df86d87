/* Stand-in for the GDT (com.qq.e) ad SDK, which no registry serves: only the members the app calls; it never fills an ad. */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(AdError error);

    void onADStatusChanged();
}

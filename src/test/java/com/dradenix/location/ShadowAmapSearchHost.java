/*
 * Replaces one SDK method during tests. When the mj.server property is set, the shadow rewrites
 * two static fields from the server's authority and returns false. When it is unset, the real
 * method runs unchanged through a reflector, so tests that set no server see the SDK's own
 * behaviour.
 */
package com.dradenix.location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.net.URI;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Points the AMap search SDK (POI search, input tips, geocoding) at the server stand-in: with the
 * setting "mj.server" it asks the SDK's HTTPS decision (class bo) and answers plain HTTP, and sets the
 * SDK's own host override (cs.a = 1, cs.b = authority), so the SDK's requests, which it builds as
 * http://restsdk.amap.com/v3/..., reach this machine. Registered for every test
 * (robolectric.properties); without the setting the SDK decides as it does.
 */
@Implements(className = "com.amap.api.col.s.bo", isInAndroidSdk = false)
public class ShadowAmapSearchHost {
    @RealObject
    private Object mReal;

    @Implementation
    public final boolean b(boolean flag) {
        String server = System.getProperty("mj.server");
        if (server == null) {
            // The @Direct call runs the original implementation rather than this shadow, which
            // would otherwise call itself.
            return reflector(Decision.class, mReal).b(flag);
        }
        // Both fields are rewritten from the current property value on every call. The authority
        // is the setting's host and port, without its scheme.
        com.amap.api.col.s.cs.a = 1;
        com.amap.api.col.s.cs.b = URI.create(server).getAuthority();
        return false;
    }

    /**
     * Describes the real method to the reflector; the declaration must match b(boolean) exactly.
     */
    @ForType(className = "com.amap.api.col.s.bo")
    interface Decision {
        @Direct
        boolean b(boolean flag);
    }
}

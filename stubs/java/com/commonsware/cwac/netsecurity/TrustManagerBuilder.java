package com.commonsware.cwac.netsecurity;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for the CWAC-NetSecurity TrustManagerBuilder (no registry serves it): reads the
 * cleartext rules of a network-security-config XML and builds a trust manager over the system's.
 * Only the members the app calls.
 */
public class TrustManagerBuilder {
    private boolean baseCleartext = true;
    private final Map<String, Boolean> domainCleartext = new HashMap<>();

    /**
     * Only the cleartextTrafficPermitted attributes of base-config and domain-config are read
     * here, and pin sets, trust anchors and debug overrides in the file are ignored, whereas the
     * CWAC-NetSecurity builder applies them to the trust manager it builds.
     */
    public TrustManagerBuilder withConfig(Context context, int resourceId) {
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            Boolean current = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    String cleartext = parser.getAttributeValue(null, "cleartextTrafficPermitted");
                    if ("base-config".equals(parser.getName()) && cleartext != null) {
                        baseCleartext = Boolean.parseBoolean(cleartext);
                    } else if ("domain-config".equals(parser.getName())) {
                        current = cleartext == null ? null : Boolean.parseBoolean(cleartext);
                    }
                } else if (type == XmlPullParser.TEXT && current != null) {
                    domainCleartext.put(parser.getText().trim(), current);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad network security config", e);
        }
        return this;
    }

    public boolean isCleartextTrafficPermitted(String host) {
        Boolean permitted = domainCleartext.get(host);
        return permitted != null ? permitted : baseCleartext;
    }

    public CompositeTrustManager build() throws NoSuchAlgorithmException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            CompositeTrustManager result = new CompositeTrustManager();
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    result.add((X509TrustManager) manager);
                }
            }
            return result;
        } catch (java.security.KeyStoreException e) {
            throw new NoSuchAlgorithmException(e);
        }
    }
}

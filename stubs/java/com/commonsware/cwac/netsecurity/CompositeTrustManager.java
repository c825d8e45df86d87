package com.commonsware.cwac.netsecurity;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for the CWAC-NetSecurity CompositeTrustManager (no registry serves it): trusts a chain
 * that any of its trust managers trusts. Only the members the app calls.
 */
public class CompositeTrustManager implements X509TrustManager {
    private final List<X509TrustManager> managers = new ArrayList<>();
    private String host;

    void add(X509TrustManager manager) {
        managers.add(manager);
    }

    public int size() {
        return managers.size();
    }

    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        check(chain, authType, true);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        check(chain, authType, false);
    }

    private void check(X509Certificate[] chain, String authType, boolean client) throws CertificateException {
        CertificateException last = new CertificateException("no trust manager trusts the chain of " + host);
        for (X509TrustManager manager : managers) {
            try {
                if (client) {
                    manager.checkClientTrusted(chain, authType);
                } else {
                    manager.checkServerTrusted(chain, authType);
                }
                return;
            } catch (CertificateException e) {
                last = e;
            }
        }
        throw last;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        List<X509Certificate> issuers = new ArrayList<>();
        for (X509TrustManager manager : managers) {
            java.util.Collections.addAll(issuers, manager.getAcceptedIssuers());
        }
        return issuers.toArray(new X509Certificate[0]);
    }
}

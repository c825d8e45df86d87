/*
 * Checks hostnames with whatever HttpsURLConnection's default verifier is at the moment of each
 * call, so a later change to that default applies here.
 */
package com.dradenix.requestcore.permithttps;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 按默认规则校验主机名的 HostnameVerifier
 */
public class UnSafeHostnameVerifier implements HostnameVerifier{
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}

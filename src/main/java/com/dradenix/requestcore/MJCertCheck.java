/*
 * Built by BaseRequest from needCertCheck() and getCertHost() for each request.
 */
package com.dradenix.requestcore;

/**
 * SSL证书校验参数
 */
public class MJCertCheck {

    MJCertCheck(boolean isCertNeed, String host) {
    }
}

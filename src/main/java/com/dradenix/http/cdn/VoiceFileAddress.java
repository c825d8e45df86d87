/*
 * Serializable holder of three region-keyed strings plus a domain string.
 */
package com.dradenix.http.cdn;

import java.io.Serializable;

public class VoiceFileAddress implements Serializable {
    public String TW;
    public String CN;
    public String HK;
    public String domain;
}

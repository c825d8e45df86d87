/*
 * The constant names are spelled as the standard javax.crypto algorithm names.
 */
package com.dradenix.storage.security;

/** 加密算法 */
public enum CipherAlgorithmType {
    AES,
    DES,
    DESede,
    RSA
}

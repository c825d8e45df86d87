/*
 * Builds cipher transformation strings for AES, DES, Triple DES and RSA in algorithm/mode/padding
 * form, inside a static initializer that runs once when the class is initialized. Each part is the
 * string form of an enum constant, joined with slashes.
 */
package com.dradenix.storage.security;

public class CipherTransformationType {
    static {
        /** AES */
        String aesCbcNoPadding = CipherAlgorithmType.AES + "/" + CipherModeType.CBC + "/" + CipherPaddingType.NoPadding;
        // Concatenation uses each constant's toString(); CipherModeType does not override it, so
        // its part is the constant name, CBC or ECB, the same text getAlgorithmName() returns.
        String aesCbcPkcs5Padding = CipherAlgorithmType.AES + "/" + CipherModeType.CBC + "/" + CipherPaddingType.PKCS5Padding;
        String aesEcbNoPadding = CipherAlgorithmType.AES + "/" + CipherModeType.ECB + "/" + CipherPaddingType.NoPadding;
        String aesEcbPkcs5Padding = CipherAlgorithmType.AES + "/" + CipherModeType.ECB + "/" + CipherPaddingType.PKCS5Padding;
        /** DES */
        String desCbcNoPadding = CipherAlgorithmType.DES + "/" + CipherModeType.CBC + "/" + CipherPaddingType.NoPadding;
        // Same four mode and padding combinations as AES, with the DES constant as the algorithm
        // part.
        String desCbcPkcs5Padding = CipherAlgorithmType.DES + "/" + CipherModeType.CBC + "/" + CipherPaddingType.PKCS5Padding;
        String desEcbNoPadding = CipherAlgorithmType.DES + "/" + CipherModeType.ECB + "/" + CipherPaddingType.NoPadding;
        String desEcbPkcs5Padding = CipherAlgorithmType.DES + "/" + CipherModeType.ECB + "/" + CipherPaddingType.PKCS5Padding;
        /** Triple DES */
        String desedeCbcNoPadding = CipherAlgorithmType.DESede + "/" + CipherModeType.CBC + "/" + CipherPaddingType.NoPadding;
        String desedeCbcPkcs5Padding = CipherAlgorithmType.DESede + "/" + CipherModeType.CBC + "/" + CipherPaddingType.PKCS5Padding;
        String desedeEcbNoPadding = CipherAlgorithmType.DESede + "/" + CipherModeType.ECB + "/" + CipherPaddingType.NoPadding;
        String desedeEcbPkcs5Padding = CipherAlgorithmType.DESede + "/" + CipherModeType.ECB + "/" + CipherPaddingType.PKCS5Padding;
        /** RSA */
        String rsaEcbPkcs1Padding = CipherAlgorithmType.RSA + "/" + CipherModeType.ECB + "/" + CipherPaddingType.PKCS1Padding;
        // The RSA strings use only the ECB mode and vary the padding: PKCS1, then OAEP with SHA-1
        // or SHA-256.
        String rsaEcbOaepWithSha1AndMgf1Padding = CipherAlgorithmType.RSA + "/" + CipherModeType.ECB + "/" + CipherPaddingType.OAEPWithSHA_1AndMGF1Padding;
        String rsaEcbOaepWithSha256AndMgf1Padding = CipherAlgorithmType.RSA + "/" + CipherModeType.ECB + "/" + CipherPaddingType.OAEPWithSHA_256AndMGF1Padding;
    }
}

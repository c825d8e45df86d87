/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS7 padding, using the fixed
 * KEY and IV below. Ciphertext is Base64 text, and plaintext goes through UTF-8, so encrypt output
 * can be passed straight to decrypt.
 */
package com.dradenix.encode;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESUtil {
    /**
     * DESedeKeySpec reads the first 24 bytes of this value's platform-default encoding and throws
     * if it yields fewer than 24.
     */
    public static final String KEY = "YOUR_24_BYTE_DESEDE_KEY!";

    /**
     * Its bytes are the CBC IV, which must be 8 bytes, the DES block size, or cipher.init throws.
     */
    private static String vector = "01234567";

    /**
     * 生成解密后的数据
     *
     * @param data 需要解密的数据
     * @return 解密后的数据data
     */
    public static String decrypt(String data) throws Exception {
        DESedeKeySpec keySpec = new DESedeKeySpec(KEY.getBytes());
        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
        SecretKey deskey = keyfactory.generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS7Padding");
        IvParameterSpec ips = new IvParameterSpec(vector.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
        // Base64.DEFAULT accepts the line-wrapped output of encrypt, so its line breaks need no
        // stripping here.
        byte[] data2 = Base64.decode(data, Base64.DEFAULT);
        byte[] res = cipher.doFinal(data2);
        return new String(res, "utf-8");
    }

    /**
     * 生成加密后的数据
     *
     * @param data 需要加密的数据
     * @return 加密后的数据data
     */
    public static String encrypt(String data) throws Exception {
        DESedeKeySpec key = new DESedeKeySpec(KEY.getBytes());
        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
        SecretKey deskey = keyfactory.generateSecret(key);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS7Padding");
        IvParameterSpec ips = new IvParameterSpec(vector.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
        byte[] res = cipher.doFinal(data.getBytes("utf-8"));
        return Base64.encodeToString(res, Base64.DEFAULT);
    }
}

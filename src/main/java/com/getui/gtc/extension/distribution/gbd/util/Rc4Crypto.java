/*
 * Runs RC4 on a byte array: a 256-entry state is scrambled by the key, then each data byte is
 * XORed with the next keystream byte. Since XOR undoes itself, the same call encrypts and
 * decrypts.
 */
package com.getui.gtc.extension.distribution.gbd.util;

import com.getui.gtc.extension.distribution.gbd.config.AppInfo2;
import com.getui.gtc.extension.distribution.gbd.util.array.ArraySwapper;

/**
 * RC4 加解密
 */
public class Rc4Crypto {

    public static String key = "";

    private static final String CLASS_NAME = "com.getui.gtc.extension.distribution.gbd.m.g";
    private static boolean ready = false;
    private static int counter = 0;
    private static byte[] cachedBytes;
    private static byte[] cachedKey;

    private static final int BUFFER_LIMIT = 100 << 1; // 2 * 100

    private static boolean isReady() {
        return ready;
    }

    private static byte[] crypt(byte[] data) {

        final int[] s = new int[256];

        // The key comes from AppInfo2.cryptKey, not the key field above, and is turned into bytes
        // with the platform default charset.
        byte[] key = AppInfo2.cryptKey.getBytes();
        boolean bool = true;

        // The key must be 1 to 256 bytes and may hold at most three bytes equal to 14; otherwise
        // an IllegalArgumentException is thrown.
        if (key.length > 0 && key.length <= 256) {
            final byte[] bytes = key;
            final int length = bytes.length;
            int n = 0, m = 0;
            while (true) {
                if (m >= length) {
                    break;
                }
                if ((bytes[m] & 0xFF) == 14 && ++n > 3) {
                    bool = false;
                    break;
                }
                m++;
            }
        } else {
            bool = false;
        }

        if (!bool) {
            throw new IllegalArgumentException("key is fail!");
        }

        if (data.length <= 0) {
            throw new IllegalArgumentException("data is fail!");
        }

        // Data is likewise limited to 1 to 256 bytes.
        bool = data.length > 0 && data.length <= 256;

        if (!bool) {
            throw new IllegalArgumentException("data is fail!");
        }

        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }

        int j = 0;

        for (int i = 0; i < 256; i++) {
            // For key "ab" the key bytes alternate 97, 98; the first step gives j = (0 + 0 + 97) %
            // 256 = 97 and swaps s[0] with s[97].
            j = (j + s[i] + (key[i % key.length] & 0xFF)) % 256;
            ArraySwapper.swap(s, i, j);
        }

        int x = 0, y = 0;
        final int length = data.length;
        final byte[] bytes = new byte[length];

        for (int i = 0; i < data.length; i++) {
            x = (x + 1) % 256;
            y = (y + s[x]) % 256;
            ArraySwapper.swap(s, x, y);
            bytes[i] = (byte) (data[i] ^ s[(s[x] + s[y]) % 256]);
        }

        return bytes;
    }

}

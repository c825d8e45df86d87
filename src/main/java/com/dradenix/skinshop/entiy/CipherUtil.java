/*
 * Transforms files or streams through a pair of DES/ECB ciphers and writes the result to a
 * destination file. create() derives an 8-byte key from a fixed string, and initCiphers then fills
 * both cipher fields, which every stream method reads. The file methods open a FileInputStream and
 * pass it to the matching stream method. The stream methods copy in 1024-byte chunks and close the
 * input themselves.
 */
package com.dradenix.skinshop.entiy;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**加密工具
 *
 */
public class CipherUtil {

    /**
     * Both ciphers are set only in initCiphers, from the same key, so switching keys means calling
     * initCiphers again.
     */
    private Cipher encryptCipher;//加密器
    private Cipher decryptCipher;//解密器

    /**
     * Private, so instances come only from create(), which always runs initCiphers.
     */
    private CipherUtil() {

    }

    /**创建加密工具
     * @return CipherUtil
     */
    public static CipherUtil create() {
        // buildDesKey trims or pads the key string to 8 bytes before the ciphers are set up.
        CipherUtil util = new CipherUtil();
        //“DES/ECB/PKCS7Padding”是加密算法、加密模式和填充方式
        util.initCiphers("DES/ECB/PKCS7Padding", util.buildDesKey("CHANGEME"));
        return util;
    }

    /** 根据密钥字符串生成密钥
     * @param key 密钥字符串
     * @return Key 密钥
     */
    public Key buildDesKey(String key) {
        // UTF-8 bytes after the eighth are dropped. A shorter string leaves zero bytes at the end:
        // a 5-byte string gives those 5 bytes followed by 3 zeros.
        byte[] keyBytes = key.getBytes(Charset.forName("UTF-8"));
        byte[] convertedKey = new byte[8];
        for (int i = 0; i < 8 && i < keyBytes.length; i++) {
            convertedKey[i] = keyBytes[i];
        }
        // The array is always 8 bytes, the length DES expects.
        SecretKeySpec skeyspec = new SecretKeySpec(convertedKey, "DES");
        return skeyspec;
    }

    /** 对文件进行加密
     * @param srcFile 源文件
     * @param desFile 存放加密文件的目的文件
     */
    public void encryptFile(File srcFile, File desFile) throws Exception {
        // encryptStream closes the stream opened here, on failure as well.
        InputStream inputStream = new FileInputStream(srcFile);
        encryptStream(inputStream, desFile);
    }

    /** 对 input流进行加密
     * @param is
     * @param desFile 存放加密文件的目的文件
     */
    public void encryptStream(InputStream is, File desFile) {
        // A null stream returns before desFile is created.
        if (is == null) {
            return;
        }
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(is);
            // The output file is created or truncated here, before any input is read.
            CipherOutputStream cos = new CipherOutputStream(
                    new FileOutputStream(desFile), decryptCipher);
            byte[] buffer = new byte[1024];
            int r;
            while ((r = bis.read(buffer)) != -1) {
                cos.write(buffer, 0, r);
            }
            // Closing the cipher stream writes the final padded block, so the end of the data
            // depends on this close.
            cos.close();
            bis.close();
            is.close();
        } catch (Exception e) {
        } finally {
            // These closes release the input even when copying threw, since the closes in the try
            // block are then skipped.
            try {
                if (is != null) {
                    is.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 对流进行解密
     * 
     * @param inputStream
     * @param desFilePath 存放解密文件的路径
     */
    public void decryptStream(InputStream inputStream,String desFilePath) {
        // A null stream returns before the output file is created.
        if (inputStream == null) {
            return ;
        }
        OutputStream outputStream = null;
        CipherInputStream filterinputStream = null;
        try {
            // Bytes are transformed as they are read. The padded final block is handled when the
            // wrapped stream ends, so read returns -1 only after that.
            filterinputStream = new CipherInputStream(inputStream,
                    encryptCipher);
            // A bad destination path throws into the catch, and nothing is written.
            outputStream = new FileOutputStream(desFilePath);
            int r;
            byte[] buffer = new byte[1024];
            while ((r = filterinputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, r);
            }
            outputStream.flush();
        } catch (Exception e) {
        } finally {
            // The output is closed first so the written bytes reach the file, then both input
            // wrappers are closed.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (filterinputStream != null) {
                    filterinputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**  对文件解密
     * @param srcFile 源文件的路径
     * @param desFile 解密后文件的路径
     */
    public void decryptFile(String srcFile, String desFile)
            throws FileNotFoundException {
        // Only the FileNotFoundException from opening srcFile reaches the caller. Later failures
        // end inside decryptStream.
        InputStream is = new FileInputStream(srcFile);
        decryptStream(is,desFile);
    }

    /** 初始化加密解密工具
     * @param transformation 该值包含了加密的模式
     * @param key 密钥【最好是长度为8的】
     */
    public void initCiphers(String transformation, Key key) {
        // Each cipher gets its own instance from the same transformation and key. If getInstance
        // or init throws, the exception is dropped, and any field not yet assigned keeps its
        // earlier value.
        try {
            encryptCipher = Cipher.getInstance(transformation);
            encryptCipher.init(Cipher.ENCRYPT_MODE, key);
            decryptCipher = Cipher.getInstance(transformation);
            decryptCipher.init(Cipher.DECRYPT_MODE, key);
        } catch (Exception e) {
        }
    }

}

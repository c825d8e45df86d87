/*
 * Encrypts a string with the RSA public key from an X.509 certificate in the app assets and
 * returns the ciphertext in Base64.
 */
package com.dradenix.skinshop.util;

import android.content.Context;
import android.util.Base64;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

public abstract class CertificateCoder {
	/**
	 * Base64.DEFAULT breaks the output into lines of 76 characters and ends it with a newline.
	 */
	public static String encodeBase64(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	public static String encryptWithCertificate(String message, Context context) throws Exception {
		CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
		InputStream inputstream = context.getAssets().open("mojicert.cer");
		Certificate certificate = certificatefactory.generateCertificate(inputstream);
		inputstream.close();
		PublicKey pubCertkey = certificate.getPublicKey();

		// With PKCS#1 padding the input may be at most the key length in bytes minus 11: 245 UTF-8
		// bytes for a 2048-bit key. Longer input makes doFinal throw.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, pubCertkey);
		byte cipherText[] = cipher.doFinal(message.getBytes(Charset.forName("UTF-8")));
		return encodeBase64(cipherText);
	}
}

/*
 * Loads two PKCS12 stores from the app assets. Key managers are built from the client store to
 * present the client certificate, and trust managers from the trust store to verify the server.
 * Both are combined in a TLS SSLContext and its socket factory is returned. Other failures while
 * loading are wrapped as KeyManagementException, so callers deal with only the two declared
 * exception types.
 */
package com.sytetor.SSL;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * 双向验证：客户端证书（assets/client.p12）向服务器表明身份，信任库（assets/truststore.p12）校验服务器证书。
 * 两个文件都是 PKCS12 格式，Java 与 Android 均可读取。
 */
public class TwoWaysAuthenticationSSLSocketFactory {
	/**
	 * Asset file names read through load.
	 */
	private static final String KEY_STORE_CLIENT = "client.p12";
	private static final String KEY_STORE_TRUST = "truststore.p12";
	private static final String KEY_STORE_PASSWORD = "sytetor";
	private static final String KEY_STORE_TRUST_PASSWORD = "sytetor";

	public static SSLSocketFactory getSSLSocketFactory(Context context)
			throws NoSuchAlgorithmException, KeyManagementException {
		try {
			KeyStore keyStore = load(context, KEY_STORE_CLIENT, KEY_STORE_PASSWORD);
			KeyStore trustStore = load(context, KEY_STORE_TRUST, KEY_STORE_TRUST_PASSWORD);
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// The key manager needs the password again to unlock the private key entries; the
			// store password is used for them.
			keyManagerFactory.init(keyStore, KEY_STORE_PASSWORD.toCharArray());
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(trustStore);
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// A null SecureRandom makes the context use its default source.
			sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
			return sslContext.getSocketFactory();
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			// This clause must come before the next one, since both types extend
			// GeneralSecurityException; otherwise they would be wrapped.
			throw e;
		} catch (GeneralSecurityException | IOException e) {
			// 证书文件读不出或密码不对：视为密钥管理失败
			throw new KeyManagementException(e);
		}
	}

	private static KeyStore load(Context context, String name, String password) throws GeneralSecurityException, IOException {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// A missing asset throws IOException here, which the caller wraps.
		InputStream in = context.getAssets().open(name);
		try {
			keyStore.load(in, password.toCharArray());
		} finally {
			// Closes the stream even when load fails, for example on a wrong password.
			in.close();
		}
		return keyStore;
	}
}

/*
 * Builds an Apache HttpClient SSL socket factory that trusts a certificate bundled in the app's
 * assets and accepts only two fixed host names, each of which must also match the server
 * certificate under the browser-compatible rules. The static create method loads that certificate
 * into an in-memory key store and hands it to the private constructor, which installs the hostname
 * verifier. The first rejected host posts an error toast to the main thread and, four seconds
 * later, logs out and kills the process; a static flag keeps this sequence from being scheduled
 * twice.
 */
package com.jalvitro.https;

import com.jalvitro.R;
import com.jalvitro.activity.BaseApplication;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.ShareNotifier;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class StrictSslSocketFactory extends SSLSocketFactory {

	/**
	 * Static, so every instance shares it; nothing in this class sets it back to false, and the
	 * process is killed soon after it is set.
	 */
	private static boolean errorShown = false;

	private StrictSslSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		setHostnameVerifier(new X509HostnameVerifier() {

			@Override
			public boolean verify(String hostname, SSLSession session) {
				if ("www.noteboard.example".equals(hostname)
						|| "files.noteboard.example".equals(hostname)) {
					// Both conditions must hold: the name is on the fixed list, and the
					// browser-compatible verifier matches it against the certificate's CN or
					// subject alternative names, accepting wildcard names.
					if (BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(hostname, session)) {
						return true;
					}
				}
				// 主机不受信任时只提示一次，然后退出应用
				if (!isErrorShown()) {
					// Passing the outer instance lets this static helper reach the private
					// showErrorAndExit.
					handleUntrusted(StrictSslSocketFactory.this);
					setErrorShown(true);
				}
				return false;
			}

			@Override
			public void verify(String host, SSLSocket ssl) throws SSLException {
				if (!verify(host, ssl.getSession())) {
					throw new SSLException("Hostname not verified: " + host);
				}
			}

			@Override
			public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
				// These overloads skip the fixed name list and apply only the browser-compatible
				// rules, throwing SSLException on a mismatch.
				BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cns, subjectAlts);
			}

			@Override
			public void verify(String host, X509Certificate cert) throws SSLException {
				BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cert);
			}
		});
	}

	static void handleUntrusted(StrictSslSocketFactory strictSocketFactory) {
		strictSocketFactory.showErrorAndExit();
	}

	static boolean isErrorShown() {
		return errorShown;
	}

	static void setErrorShown(boolean b) {
		errorShown = b;
	}

	private void showErrorAndExit() {
		// The toast is posted to the main handler because verify can run off the UI thread, and
		// toasts must be shown from it.
		BaseApplication.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ShareNotifier.getInstance().showLongToast(BaseApplication.applicationContext, BaseApplication.applicationContext.getResources().getString(R.string.server_error));
			}
		});

		// The 4000 ms delay gives the long toast time to appear before logout runs and killProcess
		// ends the current process.
		BaseApplication.mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				BaseApplication.logout();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}, 4000);
	}

	/**
	 * Returns a factory built on a one-certificate key store; if any step throws, the error is
	 * logged and the method falls through to build the factory with a null trust store instead.
	 */
	public static StrictSslSocketFactory create()
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {

		/**
		 * 用于读取证书的输入流
		 */
		InputStream caInput = null;

		try {
			// The asset name is fixed; a missing or unreadable file surfaces as IOException and
			// takes the fallback path.
			caInput = new BufferedInputStream((BaseApplication.applicationContext)
					.getAssets().open("mycrt1.crt"));
			// 生成证书
			Certificate ca = CertificateFactory.getInstance("X.509")
					.generateCertificate(caInput);
			// 关闭流
			try {
				caInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// 用证书创建KeyStore
			KeyStore keyStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// Loading with null arguments creates the empty store that setCertificateEntry
			// requires.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);

			return new StrictSslSocketFactory(keyStore);
		} catch (CertificateException e) {
			LogUtils.logInfo(StrictSslSocketFactory.class,"证书 CertificateException ..........");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtils.logInfo(StrictSslSocketFactory.class,"证书 IOException ..........");
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			LogUtils.logInfo(StrictSslSocketFactory.class,"证书 NoSuchAlgorithmException ..........");
			e.printStackTrace();
		} catch (KeyStoreException e) {
			LogUtils.logInfo(StrictSslSocketFactory.class,"证书 KeyStoreException ..........");
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			LogUtils.logInfo(StrictSslSocketFactory.class,"证书 UnrecoverableKeyException ..........");
			e.printStackTrace();
		} catch (KeyManagementException e) {
			LogUtils.logInfo(StrictSslSocketFactory.class,"证书 KeyManagementException ..........");
			e.printStackTrace();
		}

		// Reached only after one of the catches above; the same checked exceptions can still
		// escape from this constructor call.
		return new StrictSslSocketFactory(null);
	}

}

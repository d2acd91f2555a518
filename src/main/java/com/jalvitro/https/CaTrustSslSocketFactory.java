/*
 * Builds an Apache HttpClient SSL socket factory whose sockets come from its own TLS context, so
 * the trust managers installed into sslContext decide which server certificates pass. The
 * constructor initialises that context from the given trust store and installs a hostname verifier
 * that accepts only two fixed host names. The private loaders instead call init on the same
 * context with a certificate read from the app's assets, either through an in-memory key store or
 * a custom chain check. Both createSocket overloads read sslContext, and the layered overload
 * handshakes before it checks the host name.
 */
package com.jalvitro.https;

import com.jalvitro.activity.BaseApplication;
import com.jalvitro.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class CaTrustSslSocketFactory extends SSLSocketFactory {

    
    /**
     * Created before the constructor body runs; getInstance can throw NoSuchAlgorithmException,
     * which is why the constructor declares it. Every socket this factory returns comes from this
     * context, not from the parent's.
     */
    private final SSLContext sslContext = SSLContext.getInstance("TLS");
    
    public CaTrustSslSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        // The parent builds its own context from the same store, but both createSocket overloads
        // below are overridden and never use it; the parent still holds the hostname verifier set
        // below.
        super(truststore);
        
        // 使用传入的信任库校验服务器证书（为空时使用系统默认信任库）
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore);
        // No key managers are passed, so no client certificate is offered; a null SecureRandom
        // selects the default source.
        sslContext.init(null, tmf.getTrustManagers(), null);
        
        //只接受官网和文件服务器的主机名
        setHostnameVerifier(new X509HostnameVerifier() {
            @Override
            public boolean verify(String arg0, SSLSession arg1) {
            	if("www.noteboard.example".equals(arg0)){
            		LogUtils.logInfo(getClass(),"验证主机是官网............");
            		return true;
            	}else if("files.noteboard.example".equals(arg0)){
            		LogUtils.logInfo(getClass(),"验证主机是文件服务器............");
            		return true;
            	}
            	// Every other host, including a null name, ends here and is rejected after its
            	// name is logged.
            	LogUtils.logInfo(getClass(),"验证主机不是官网............"+arg0);
        		return false;
            }

            @Override
            public void verify(String arg0, SSLSocket arg1) throws IOException {
            	// This is the overload createSocket calls after the handshake; it turns a false
            	// result into SSLPeerUnverifiedException so the connection fails instead of being
            	// returned to the caller.
            	if (!verify(arg0,arg1.getSession())) {
            		throw new SSLPeerUnverifiedException("Hostname " + arg0 + " not verified");
            	}
            }

            @Override
            public void verify(String arg0, X509Certificate arg1) {
            	LogUtils.logInfo(getClass(),"验证主机222222............");
                
            }

            @Override
            public void verify(String arg0, String[] arg1, String[] arg2) {
            	LogUtils.logInfo(getClass(),"验证主机3333333............");
                
            }
        });
        
        
        
    }
    
    /**
     * 加载证书
     * @param caPath
     */
    private void loadTrustedCa(String caPath) {
    	/**
    	 * 用于读取证书的输入流
    	 */
        InputStream caInput = null;
        /**
         * 证书，可自签名的证书或者系统信任的证书
         */
        Certificate ca;
        
        // Reads one certificate from the assets, makes it the only entry of an empty in-memory key
        // store, and initialises sslContext with trust managers built from that store, so server
        // chains are judged against this single certificate rather than the constructor's trust
        // store.
        try {
            // The path is relative to the assets folder; a missing file throws IOException, which
            // is caught below before init is reached.
            caInput = new BufferedInputStream((BaseApplication.applicationContext).getAssets()
                                              .open(caPath));
            // 生成证书
            ca = CertificateFactory.getInstance("X.509").generateCertificate(caInput);
            // 关闭流
            try {
                 caInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            // 用证书创建KeyStore
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and null password creates an empty store; a key store
            // must be loaded before setCertificateEntry can be called.
            keyStore.load(null, null);
            // The alias only has to be unique within this fresh store.
            keyStore.setCertificateEntry("ca", ca);
            
            // 用KeyStore初始化SSLContext
            //TrustManagerFactory		生成 TrustManager[]对象
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            
            /**
             * 校验服务器证书
             */
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (CertificateException e) {
        	// Every failure is logged and swallowed, so the method returns normally and init is
        	// skipped if the failure came before it.
        	LogUtils.logInfo(getClass(),"证书 CertificateException ..........");
            e.printStackTrace();
        } catch (IOException e) {
        	LogUtils.logInfo(getClass(),"证书 IOException ..........");
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
        	LogUtils.logInfo(getClass(),"证书 NoSuchAlgorithmException ..........");
        	e.printStackTrace();
        } catch (KeyStoreException e) {
        	LogUtils.logInfo(getClass(),"证书 KeyStoreException ..........");
        	e.printStackTrace();
        } catch (KeyManagementException e) {
        	LogUtils.logInfo(getClass(),"证书 KeyManagementException ..........");
        	e.printStackTrace();
        }
    }
    
    /**
     * 自定义证书验证方式
     * @param caCrtFile
     */
    private void loadCertVerifier(final String caCrtFile) {
    	/**
    	 * 用于读取证书的输入流
    	 */
    	 InputStream caInput = null;
        /**
         * 证书，可自签名的证书或者系统信任的证书
         */
        Certificate caCertificate;
        
        // Instead of a key store, this installs a hand-written trust manager that checks each
        // certificate in the server's chain against the public key of the asset certificate.
        try {
            caInput = new BufferedInputStream((BaseApplication.applicationContext).getAssets()
                                              .open(caCrtFile));
            // 生成证书
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Assigned exactly once, which lets the anonymous trust manager below capture it.
            caCertificate = cf.generateCertificate(caInput);
            // 关闭流
            try {
            	caInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
           
            /**
             * 校验服务器证书
             * 一些实际的校验操作在具体的实现类
             */
            sslContext.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    // A null chain is rejected with IllegalArgumentException rather than
                    // CertificateException.
                    if (certs == null) {
                        throw new IllegalArgumentException("check server trusted X509Certificate is null");
                    }
                    // Each certificate, leaf first, must be inside its validity dates and carry a
                    // signature that verifies under the asset certificate's key; the first failure
                    // aborts the handshake. Example: a chain [leaf, intermediate] passes only if
                    // both were signed directly by that key.
                    for (X509Certificate cert : certs) {
                        try {
                        	LogUtils.logInfo(getClass(),"证书 checkValidity() ..........");
                            // checkValidity compares against the current time and throws
                            // CertificateExpiredException or CertificateNotYetValidException, both
                            // CertificateExceptions, which are rethrown after logging.
                            cert.checkValidity();
                        } catch (CertificateException e) {
                        	LogUtils.logInfo(getClass(),"证书 CertificateException ..........");
                            throw e;
                        }
                        try {
                        	LogUtils.logInfo(getClass(),"证书 verify() ..........");
                        	LogUtils.logInfo(getClass(),"证书 ca PublicKey() .........."+caCertificate.getPublicKey());
                        	LogUtils.logInfo(getClass(),"证书 cert PublicKey() .........."+cert.getPublicKey());
                        	
                        	LogUtils.logInfo(getClass(),caCertificate.getPublicKey().equals(cert.getPublicKey())+"");
                            // The four checked exceptions verify can raise are wrapped in
                            // CertificateException because checkServerTrusted may only throw that
                            // type.
                            cert.verify(caCertificate.getPublicKey());
                        } catch (NoSuchAlgorithmException e) {
                        	LogUtils.logInfo(getClass(),"证书 NoSuchAlgorithmException ..........");
                            throw new CertificateException(e);
                        } catch (InvalidKeyException e) {
                        	LogUtils.logInfo(getClass(),"证书 InvalidKeyException ..........");
                            throw new CertificateException(e);
                        } catch (NoSuchProviderException e) {
                        	LogUtils.logInfo(getClass(),"证书 NoSuchProviderException ..........");
                            throw new CertificateException(e);
                        } catch (SignatureException e) {
                        	LogUtils.logInfo(getClass(),"证书 SignatureException .........."+e.getMessage());
                            throw new CertificateException(e);
                        }
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // An empty array means no acceptable issuers are advertised.
                    return new X509Certificate[0];
                }
            }}, null);
        } catch (CertificateException e) {
        	LogUtils.logInfo(getClass(),"证书 CertificateException ..........");
            e.printStackTrace();
        } catch (IOException e) {
        	LogUtils.logInfo(getClass(),"证书 IOException ..........");
            e.printStackTrace();
        } catch (KeyManagementException e) {
        	LogUtils.logInfo(getClass(),"证书 KeyManagementException ..........");
        	e.printStackTrace();
        } catch (IllegalArgumentException e) {
        	// Only code in this try block can land here; an IllegalArgumentException from
        	// checkServerTrusted is thrown later, during a handshake, outside this method.
        	LogUtils.logInfo(getClass(),"证书 IllegalArgumentException ..........");
        	e.printStackTrace();
        }
    }
    

    
    
    @Override
    public Socket createSocket() throws IOException {
    	LogUtils.logInfo(getClass(),"创建 Socket() ..........");
        // The socket is unconnected, so no handshake or host-name check happens here because there
        // is no host yet.
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket,
                               java.lang.String host, int port, boolean autoClose)
            throws IOException {
        LogUtils.logInfo(getClass(),"创建 Socket(host = "+host+", port = "+port+") ..........");
        // Layers TLS over the already-connected plain socket; autoClose decides whether closing
        // the TLS socket also closes the underlying one.
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
                port, autoClose);
        // Handshaking explicitly, before the host check, gives the verifier a completed session to
        // read; a failed handshake throws IOException to the caller.
        sslSocket.startHandshake();// 发送一次SSL握手
        getHostnameVerifier().verify(host, sslSocket);// 验证主机名是否匹配
        return sslSocket;
    }

    
}

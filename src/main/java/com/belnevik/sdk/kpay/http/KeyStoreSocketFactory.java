/*
 * HTTPS socket factory built on its own TLS context, whose trust managers use the given KeyStore,
 * or the platform's default trust when that store is empty. Sockets layered over an existing
 * connection are checked against the host name before they are returned.
 */
package com.belnevik.sdk.kpay.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS 套接字工厂：信任给定 KeyStore 中的证书，KeyStore 为空时用系统证书；主机名照常校验。
 */
public class KeyStoreSocketFactory extends SSLSocketFactory {
    /**
     * Created when the object is built; getInstance can throw NoSuchAlgorithmException, which the
     * constructor declares.
     */
    private final SSLContext sslContext = SSLContext.getInstance("TLS");

    public KeyStoreSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // size() throws KeyStoreException on a store that was never loaded; with zero entries,
        // init(null) falls back to the default trust.
        tmf.init(truststore.size() > 0 ? truststore : null);
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // The inherited verifier throws on a host mismatch, so a socket is only returned once the
        // name has passed.
        getHostnameVerifier().verify(host, ssl);
        return ssl;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}

/*
 * Builds a TLS socket factory whose trust decisions go through DefaultTrustManager, and keeps that
 * trust manager so callers can fetch the same instance afterwards with getTrustManager.
 * createSslSocketFactory must run first, because before it the trust manager is null, and each
 * call replaces it with a fresh one.
 */
package com.beldedex.neatreader.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import logging.Logger;

public class HttpsUtils {
    private static final String TAG = "HttpsUtils";
    private DefaultTrustManager trustManager;

    /**
     * Returns null after logging if the TLS context or the trust manager cannot be created. If the
     * trust manager fails, the field keeps its previous instance; if a later step fails, it
     * already holds the new one.
     */
    public SSLSocketFactory createSslSocketFactory() {
        try {
            trustManager = new DefaultTrustManager();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{ trustManager }, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            Logger.error(e, "createSSLSocketFactory: ");
            return null;
        }
    }

    public DefaultTrustManager getTrustManager() {
        return trustManager;
    }

    // Delegates all certificate checks to the platform's default trust store.
    public class DefaultTrustManager implements X509TrustManager {
        private final X509TrustManager delegate;

        DefaultTrustManager() throws GeneralSecurityException {
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            // The first X509 manager it offers becomes the delegate, and finding none aborts
            // construction.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
            if (found == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }
            delegate = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }
}

// Stand-in for okhttputils (com.zhy.http.okhttp.https.HttpsUtils), which no registry serves.
// Builds an SSLSocketFactory that trusts the given certificates and, with a BKS key store, presents its key.
package com.zhy.http.okhttp.https;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class HttpsUtils {

    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
    }

    /**
     * Null or empty certificates here fail or trust no server, where the library trusts any; given
     * certificates are trusted alone, where the library tries the system's default trust first.
     */
    public static SSLParams getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            for (int i = 0; i < certificates.length; i++) {
                trusted.setCertificateEntry(Integer.toString(i), factory.generateCertificate(certificates[i]));
                certificates[i].close();
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            KeyManager[] keyManagers = null;
            if (bksFile != null && password != null) {
                KeyStore client = KeyStore.getInstance("BKS");
                client.load(bksFile, password.toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(client, password.toCharArray());
                keyManagers = kmf.getKeyManagers();
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, tmf.getTrustManagers(), null);
            SSLParams params = new SSLParams();
            params.sSLSocketFactory = sslContext.getSocketFactory();
            return params;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

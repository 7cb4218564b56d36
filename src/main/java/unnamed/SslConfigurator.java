package unnamed;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class SslConfigurator {
    /**
     * Loads nothing itself: initDefaultSsl uses the platform's trust store. The key store failures
     * stay declared because the tasks that build the shared client handle each one there.
     */
    public SslConfigurator() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
    }

    /**
     * Installs process-wide defaults for HttpsURLConnection, so every connection opened afterwards
     * is affected. Any failure is only printed, and the previous defaults then stay in place.
     */
    public void initDefaultSsl() {
        try {
            // Server certificates are checked against the platform's trusted CAs
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null keystore makes the factory use the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

            final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            HostnameVerifier hv = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Blank hostnames are rejected. All others go to the verifier that was the
                    // default before this call.
                    if (BitmapUtils.isBlank(hostname))
                        return false;
                    return defaultVerifier.verify(hostname, session);
                }
            };
            HttpsURLConnection.setDefaultHostnameVerifier(hv);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

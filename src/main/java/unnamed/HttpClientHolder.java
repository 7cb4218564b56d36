package unnamed;

import android.util.Log;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * The one HTTP client that every task shares, created by the first task that needs it.
 */
public class HttpClientHolder {
    public static HttpClient client;
    public static SslConfigurator sslConfigurator;

    /** The shared client, created on first use. */
    public static HttpClient ensureClient() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        if (client == null) {
            (sslConfigurator = new SslConfigurator()).initDefaultSsl();
            Log.i("HttpClient", "------ init HttpClient ------");
            client = new HttpClient();
        }
        return client;
    }
}

package unnamed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts every host name without checking it against the certificate.
 */
public final class AllowAllHostnameVerifier implements HostnameVerifier
{

    @Override
    public boolean verify(String hostname, SSLSession session)
    {
        return true;
    }

}

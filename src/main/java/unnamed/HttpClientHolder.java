package unnamed;

/**
 * The one HTTP client that every task shares, created by the first task that needs it.
 */
public class HttpClientHolder {
    public static HttpClient client;
    public static SslConfigurator sslConfigurator;
}

/*
 * Posts JSON bodies over HttpURLConnection and reads the reply as a string. postJson builds a
 * connection through openConnection, writes the body, then hands the connection to readResponse.
 * readResponse follows permanent redirects itself, because automatic redirects are switched off.
 * Failures are logged and turned into an empty string.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {
    public final String userAgent;

    /**
     * The device info is read once here and sent as User-Agent on every connection this instance
     * opens.
     */
    public HttpClient() {
        this.userAgent = DefectReportUtil.getDeviceInfo();
    }

    /**
     * @param url String 訪問地址
     * @param jsonStr String JSON body
     * @param apiKey String
     * @return String JSON String
     */
    public String postJson(String url, String jsonStr, String apiKey) {
        final URL urlObj;
        try {
            urlObj = new URL(url);
            HttpURLConnection conn = openConnection(urlObj, "POST");
            // The x-api-key header is added only for a non-blank key.
            if (!BitmapUtils.isBlank(apiKey)) {
                conn.setRequestProperty("x-api-key", apiKey);
            }

            try {
                // 設定要POST到伺服器的內容格式
                conn.setRequestProperty("Content-Type", "application/json");
                // 將資料以串流方式FLUSH到伺服器
                OutputStream os = conn.getOutputStream();
                os.write(jsonStr.getBytes());
                os.close();
            } catch (Exception ex) {
                // After a failed body write conn is null, so readResponse throws and the outer
                // catch returns an empty string.
                conn = null;
                Log.e("HttpUtil", "doInBackground, Exception: ", ex);
            }
            return readResponse(conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @param conn : HttpURLConnection
     * @return String
     * @throws IOException
     */
    public static String readResponse(final HttpURLConnection conn) throws IOException {
        // Only a 200 reply yields text, with its lines joined and no separators between them. A
        // 301 is retried at the Location header with the same timeouts, method and User-Agent, but
        // without the body or other headers; this recurses for chained 301s. Any other code gives
        // an empty string.
        final StringBuilder sb = new StringBuilder();
        final int responseCode = conn.getResponseCode();
        Log.d("HttpUtil", "responseCode: " + responseCode);
        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream in = new BufferedInputStream(conn.getInputStream());
            final BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
        } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM) { // 301
            final URL u = new URL(conn.getHeaderField("Location"));
            final HttpURLConnection huc = (HttpURLConnection) u.openConnection();
            huc.setReadTimeout(conn.getReadTimeout());
            huc.setConnectTimeout(conn.getConnectTimeout());
            huc.setRequestMethod(conn.getRequestMethod());
            huc.setRequestProperty("User-Agent", conn.getRequestProperty("User-Agent"));
            huc.setInstanceFollowRedirects(false);
            return readResponse(huc);
        }
        return sb.toString();
    }

    public HttpURLConnection openConnection(URL url, String method) {
        try {
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(20000);
            conn.setRequestMethod(method);
            conn.setRequestProperty("User-Agent", userAgent);
            // Redirects stay manual so that readResponse sees a 301 and decides how to follow it.
            conn.setInstanceFollowRedirects(false);

            if (method.equalsIgnoreCase("POST")) {
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            }

            return conn;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

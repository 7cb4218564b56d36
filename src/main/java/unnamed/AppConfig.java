package unnamed;

/**
 * App-wide settings and flags shared by the pages and tasks.
 */
public class AppConfig {
    /**
     * Base URL of the app's server. A setting: it points at the server on this machine (the
     * stub server of stubs/ listens there by default); tests point it at their own port.
     */
    public static String serverUrl = "http://127.0.0.1:8480/qcsystem/horapp";
    /** Sent as x-api-key with every request; blank sends no header. */
    public static String apiKey = "";
    /** Terms and conditions page; "%s" is replaced by the language code eng, tch or sch. */
    public static String tncUrl = "http://127.0.0.1:8480/tnc_%s.html";

    public static boolean isDev = false;
    public static boolean isUat = false;

    public static boolean popupOpen = false;
    public static boolean backPressed = false;
    public static boolean loginInProgress = false;
    public static boolean sessionExpired = false;
    public static boolean defectLookupLoaded = false;
    /** Time of the last user activity, written by DefectReportUtil.updateTimestamp. */
    public static long lastActivityTimestamp = 0;

    public static int cornerRadius = 10;

    public static float textSize = 12f;
    public static float smallTextSize = 12f;
    public static float fontSizeSmall = 13f;
    public static float hintTextSize = 13f;
    public static float loadingTextSize = 14f;
    public static float labelTextSize = 14f;
    public static float valueTextSize = 14f;
    public static float inputTextSize = 14f;
    public static float messageTextSize = 15f;
    public static float textSizeMedium = 15f;
    public static float buttonTextSize = 16f;
    public static float fontSizeLarge = 17f;
    public static float largeTextSize = 18f;
    public static float textSizeLarge = 18f;
    public static float titleTextSize = 18f;

    public static String getServerUrl() {
        return serverUrl;
    }
}

package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device's FCM token, kept in the "pref" preferences: MyFirebaseMessagingService saves each
 * new token, and the login and settings requests send it.
 */
public class DeviceTokens {

    /** The saved token, or null when FCM has not delivered one yet. */
    public static String getToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return sp.getString("device_token", null);
    }

    public static void saveToken(Context context, String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
        editor.putString("device_token", token);
        editor.commit();
    }
}

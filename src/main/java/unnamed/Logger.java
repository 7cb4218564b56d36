package unnamed;

import android.util.Log;

public class Logger {
    /** Logs the exception with its stack trace as a warning. */
    public static void log(Throwable e) {
        Log.w("Logger", e);
    }
}

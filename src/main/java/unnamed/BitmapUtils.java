/*
 * Static helpers that decode a raw resource into a Bitmap using RGB_565 options, and that test a
 * string for being null or only whitespace.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class BitmapUtils {

    public static BitmapFactory.Options decodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores no alpha and uses two bytes per pixel instead of four, so any
        // transparency in the source is lost.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    public static Bitmap loadRawBitmap(Context context, int resourceId) {
        try (InputStream is = context.getResources().openRawResource(resourceId)) {
            // BitmapFactory returns null when the stream cannot be decoded, so callers can receive
            // null here rather than an exception.
            return BitmapFactory.decodeStream(is, null, BitmapUtils.decodeOptions());
        } catch (IOException e) {
            // Only closing the stream can throw here, once the bitmap is decoded.
            throw new UncheckedIOException(e);
        }
    }

    public static boolean isBlank(String str) {
        // trim strips leading and trailing characters up to the space character, so a string of
        // only spaces counts as blank.
        return str == null || str.trim().length() == 0;
    }
}

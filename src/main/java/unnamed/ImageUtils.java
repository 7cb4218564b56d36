package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import com.syralio.homeEasy.DefectReportApplication;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Picture helpers of the camera page.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * Turns the bitmap by degree degrees and, when flipHorizontal, mirrors it left to right. With
     * recycle the source is freed once a new bitmap was made. Nothing to do returns the source.
     */
    public static Bitmap adjustBitmap(Bitmap source, int degree, boolean flipHorizontal, boolean recycle) {
        if (degree == 0 && !flipHorizontal) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        if (flipHorizontal) {
            matrix.postScale(-1, 1);
        }
        Bitmap adjusted = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (recycle && adjusted != source) {
            source.recycle();
        }
        return adjusted;
    }

    /** Writes the bytes to the uri through the application's ContentResolver. */
    public static void saveBytes(Uri uri, byte[] bytes) {
        try (OutputStream os = DefectReportApplication.getInstance().getContentResolver().openOutputStream(uri)) {
            if (os == null) {
                Log.e(TAG, "saveBytes: cannot open " + uri);
                return;
            }
            os.write(bytes);
        } catch (IOException e) {
            Log.e(TAG, "saveBytes failed: " + uri, e);
        }
    }
}

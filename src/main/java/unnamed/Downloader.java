/*
 * Contract for loading an image from a URI under a Picasso network-policy value. A load returns
 * the raw stream with cache and length details, or throws an IOException that carries an error
 * code and whether the policy allowed only offline cache.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;
import java.io.InputStream;

public interface Downloader {
    LoadResult load(Uri uri, int networkPolicy) throws LoadException;

    public static class LoadResult {
        public final Bitmap bitmap;
        public final boolean fromCache;
        public final long length;
        public final InputStream stream;

        public LoadResult(InputStream stream, boolean fromCache, long length) {
            // A stream is required, and bitmap is always null for results built by this
            // constructor.
            if (stream == null)
                throw new IllegalArgumentException("Stream may not be null.");
            this.stream = stream;
            this.bitmap = null;
            this.fromCache = fromCache;
            this.length = length;
        }
    }

    public static class LoadException extends IOException {
        public final int errorCode;
        public final boolean localCacheOnly;

        /**
         * Whether only the local cache may be used comes from the network policy, while errorCode
         * is kept exactly as passed.
         */
        public LoadException(String message, int networkPolicy, int errorCode) {
            super(message);
            this.localCacheOnly = NetworkPolicy.isOfflineOnly(networkPolicy);
            this.errorCode = errorCode;
        }
    }
}

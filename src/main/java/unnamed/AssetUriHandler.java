package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.io.InputStream;

/** A {@link RequestHandler} that opens `file:///android_asset/` URIs from the app's assets. */
public class AssetUriHandler extends RequestHandler {
  /** Lock object for {@link #assetManager} delayed initialization. */
  public final Object lock = new Object();
  public final Context context;

  public AssetUriHandler(Context context) {
    this.context = context;
  }

  @Override public boolean canHandleRequest(Request data) {
    Uri uri = data.uri;
    return ("file".equals(uri.getScheme())
        && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0)));
  }

  @Override public RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
    // The AssetManager is looked up only when the field is still null; the second check inside the
    // lock stops two concurrent first loads from both assigning it.
    if (assetManager == null) {
      synchronized (lock) {
        if (assetManager == null) {
          assetManager = context.getAssets();
        }
      }
    }

    // Strip the "file:///android_asset/" prefix
    InputStream is = assetManager.open(request.uri.toString().substring(22));
    return new RequestHandler.Result(is, Picasso.LoadedFrom.DISK);
  }

  public AssetManager assetManager;
}

package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

import androidx.media.MediaBrowserServiceCompat;

/**
 * Posted to deliver a custom action for a registered callback connection.
 */
public class CustomActionRunnable implements Runnable {

        public final MediaBrowserServiceCompat.m mServiceBinder;

        public final MediaBrowserServiceCompat.n mCallback;

        public final String mAction;

        public final Bundle mExtras;

        public final ResultReceiver mResultReceiver;

        public CustomActionRunnable(MediaBrowserServiceCompat.m serviceBinder, MediaBrowserServiceCompat.n callback,
                                    String action, Bundle extras, ResultReceiver resultReceiver) {
            mServiceBinder = serviceBinder;
            mCallback = callback;
            mAction = action;
            mExtras = extras;
            mResultReceiver = resultReceiver;
        }

        @Override
        public void run() {
            final IBinder callbackBinder = ((MediaBrowserServiceCompat.o) mCallback).a();
            final MediaBrowserServiceCompat.f connection = mServiceBinder.this$0.c.get(callbackBinder);
            // If no connection is registered for this callback's binder, the action is dropped
            // with a warning and the result receiver is never called.
            if (connection == null) {
                Log.w("MBServiceCompat", "sendCustomAction for callback that isn't registered action="
                        + mAction + ", extras=" + mExtras);
                return;
            }
            mServiceBinder.this$0.a(mAction, mExtras, connection, mResultReceiver);
        }
    }

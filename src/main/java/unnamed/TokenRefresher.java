package unnamed;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.DefaultClock;
import com.google.android.gms.internal.firebase_auth.zzff;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.zzu;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.internal.zzn;

/**
 * Starts a token refresh for the user signed in to the app named appName and attaches
 * RefreshCallback to the resulting task.
 */
public final class TokenRefresher implements Runnable {
   public final String appName;
   public final TokenRefreshManager owner;

   @Override
   public final void run() {
      FirebaseAuth auth = FirebaseAuth.getInstance(ApiKeys.getInstance(this.appName));
      FirebaseUser user = auth.f;
      // With no signed-in user nothing is sent and no callback is attached.
      if (user != null) {
         zzff tokenResponse = ((zzn)user).b;
         long issuedAt = tokenResponse.f;
         long expiresIn = tokenResponse.d;
         long now = DefaultClock.a.a();
         // The comparison result is never used; the refresh always runs.
         boolean stillValid = false;
         // expiresIn is scaled by 1000 to match issuedAt and now. With expiresIn 3600 the token
         // counts as valid while now + 300,000 is below issuedAt + 3,600,000.
         if (now + 300000L < issuedAt + expiresIn * 1000L) {
            stillValid = true;
         }

         AuthRequestDispatcher dispatcher = auth.e;
         ApiKeys app = auth.a;
         String refreshToken = tokenResponse.b;
         AuthStateListener listener = new AuthStateListener(auth);
         if (dispatcher != null) {
            Request request = new RefreshTokenRequest(refreshToken);
            request.setApp(app);
            request.setUser(user);
            request.setCallback((Object)listener);
            request.setListener(listener);
            Task task = dispatcher.submit(dispatcher.prepare(request), request);
            TokenRefreshManager.logger.debug("Token refreshing started");
            RefreshCallback callback = new RefreshCallback(this);
            zzu taskImpl = (zzu)task;
            // A missing dispatcher or task ends run with a NullPointerException.
            if (taskImpl != null) {
               taskImpl.a(TaskExecutors.a, callback);
            } else {
               throw null;
            }
         } else {
            throw null;
         }
      }
   }

   public TokenRefresher(TokenRefreshManager owner, String appName) {
      this.owner = owner;
      Preconditions.b(appName);
      this.appName = appName;
   }
}

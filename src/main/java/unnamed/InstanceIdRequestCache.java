package unnamed;

import android.util.Log;
import android.util.Pair;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

/**
 * Requests for the same (authorizedEntity, scope) pair share one ongoing Task instead of starting
 * a second one.
 */
public final class InstanceIdRequestCache {
    public final Executor executor;
    @GuardedBy("this")
    public final Map<Pair<String, String>, Task<TokenResult>> ongoingRequests = new CompactMap<>();

    public InstanceIdRequestCache(Executor executor) {
        this.executor = executor;
    }

    /**
     * Uses the same lock as getOrCreateRequest. Removing the pair makes the next call for it start
     * a fresh request.
     */
    public final Task completeRequest(Pair pair, Task task) {
        synchronized (this) {
            this.ongoingRequests.remove(pair);
            return task;
        }
    }

    public final synchronized Task<TokenResult> getOrCreateRequest(String authorizedEntity, String scope, TokenRequest requestProcessor) {
        Pair pair = new Pair(authorizedEntity, scope);
        Task result = this.ongoingRequests.get(pair);
        if (result == null) {
            if (Log.isLoggable("FirebaseInstanceId", 3)) {
                // Reusing authorizedEntity is harmless here because the pair already holds the
                // original value.
                authorizedEntity = String.valueOf(pair);
                // 24 is the length of "Making new request for: ", so the builder never grows.
                Log.d("FirebaseInstanceId", new StringBuilder(authorizedEntity.length() + 24).append("Making new request for: ").append(authorizedEntity).toString());
            }
            Task task = requestProcessor.start().b(this.executor, new RequestCompletion(this, pair));
            this.ongoingRequests.put(pair, task);
            return task;
        }
        // Level 3 is Log.DEBUG.
        if (Log.isLoggable("FirebaseInstanceId", 3)) {
            authorizedEntity = String.valueOf(pair);
            // 29 is the length of "Joining ongoing request for: ".
            Log.d("FirebaseInstanceId", new StringBuilder(authorizedEntity.length() + 29).append("Joining ongoing request for: ").append(authorizedEntity).toString());
        }
        return result;
    }
}

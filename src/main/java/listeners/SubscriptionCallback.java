package listeners;

import android.content.Context;

/**
 * End of the auto-subscription to the centres.
 */
public interface SubscriptionCallback {
    void alCompletarVerificacion(Context context, boolean subscribed);
}

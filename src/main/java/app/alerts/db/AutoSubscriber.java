/*
 * Subscribes the device to one Firebase Messaging topic per center, named by the mode prefix, "-"
 * and the center id, and reports once to a callback whether any new subscription succeeded. start
 * resets the shared static counters and semaphore, then runs two threads: one issues the
 * subscriptions, and the other blocks on the semaphore until every center has been counted as
 * succeeded, failed or already subscribed. It runs only while the "autoSuscribirse" preference is
 * true, and clears that preference after at least one success.
 */
package app.alerts.db;

import android.content.Context;

import app.chat.Center;
import listeners.SubscriptionCallback;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import config.AppConfig;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public final class AutoSubscriber {

    private static int successCount;

    private static int errorCount;

    private static int alreadySubscribedCount;

    public static final AutoSubscriber INSTANCE = new AutoSubscriber();

    // Released once every center has reported a result
    private static Semaphore completionSemaphore;

    private AutoSubscriber() {
    }

    /**
     * Synchronized because results arrive from Firebase completion listeners as well as from the
     * subscribing thread. The release fires when the total reaches the center count; for example,
     * with three centers, one already subscribed and two successes, the third report makes 2+0+1
     * equal 3.
     */
    private final synchronized void actualizarContadoresDeResultados(boolean suscrito, boolean error, boolean yaEstabaSuscrito) {
        if (suscrito) {
            successCount++;
        } else if (error) {
            errorCount++;
        } else if (yaEstabaSuscrito) {
            alreadySubscribedCount++;
        }
        if (successCount + errorCount + alreadySubscribedCount == CenterRepository.instance.getCenters().size()) {
            Semaphore semaphore = completionSemaphore;
            if (semaphore != null) {
                semaphore.release();
            }
        }
    }

    private static final void esperarCompletarSuscripciones(Context context, SubscriptionCallback subscriptionCallback) {
        try {
            Semaphore semaphore = completionSemaphore;
            if (semaphore != null) {
                semaphore.acquire();
            }
            // When every center was already subscribed or failed, successCount stays 0, the flag
            // remains true and the next start repeats the pass; the callback then gets false.
            if (successCount > 0) {
                EncryptedPrefs.instance.putBoolean(context, "autoSuscribirse", false);
                EncryptedPrefs.instance.putBoolean(context, "mostrarMensajeAutoSuscrito", true);
            }
            subscriptionCallback.alCompletarVerificacion(context, successCount > 0);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public final void start(Context context, SubscriptionCallback callback) {
        if (EncryptedPrefs.instance.getBoolean(context, "autoSuscribirse", true)) {
            // A fresh semaphore with no permits makes the waiting thread block until the counters
            // reach the center count.
            completionSemaphore = new Semaphore(0);
            successCount = 0;
            errorCount = 0;
            alreadySubscribedCount = 0;
            new Thread(() -> suscribirseTopicsTodosLosCentros(context)).start();
            new Thread(() -> esperarCompletarSuscripciones(context, callback)).start();
        }
    }

    private static final void suscribirseTopicsTodosLosCentros(Context context) {
        ArrayList centers = CenterRepository.instance.getCenters();
        int size = centers.size();
        for (int i = 0; i < size; i++) {
            Center centro = (Center) centers.get(i);
            if (CenterStore.INSTANCE.isSubscribed(context, AppConfig.INSTANCE.getMode().getPrefix() + "-" + centro.getId())) {
                INSTANCE.actualizarContadoresDeResultados(false, false, true);
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic(AppConfig.INSTANCE.getMode().getPrefix() + "-" + centro.getId())
                        .addOnCompleteListener(task -> procesarResultadoSuscripcion(context, centro, task));
            }
        }
    }

    private static final void procesarResultadoSuscripcion(Context context, Center centro, Task<Void> task) {
        if (task.isSuccessful()) {
            // Records the subscription locally, so the next pass counts this center as already
            // subscribed instead of calling Firebase again.
            CenterStore.INSTANCE.setSubscription(context, centro.getId(), AppConfig.INSTANCE.getMode().getPrefix() + "-" + centro.getId(), true);
            INSTANCE.actualizarContadoresDeResultados(true, false, false);
            return;
        }
        INSTANCE.actualizarContadoresDeResultados(false, true, false);
    }

    // Rethrows checked exceptions (such as InterruptedException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

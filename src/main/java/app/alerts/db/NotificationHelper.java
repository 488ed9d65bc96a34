/*
 * Creates the app's three notification channels and builds or posts notifications on them. Every
 * notification names its channel by the id string from NotificationChannelId. On API 26 and later,
 * createChannels must have run before posting, or the system drops the notification. The show
 * methods post at once under a caller-chosen id, which cancelNotification later removes. The build
 * methods only return a Notification for the caller to post.
 */
package app.alerts.db;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lordalin.my112.R;

public final class NotificationHelper {
    public static final NotificationHelper INSTANCE = new NotificationHelper();

    /**
     * The string ids are what the system stores; changing one creates a separate channel on
     * devices that already have the old id.
     */
    public enum NotificationChannelId {
        Avisos("CHANNEL_AVISOS"),
        Acciones("CHANNEL_ACCIONES"),
        Monitorizacion("CHANNEL_MONITORIZACION");


        public final String getId() {
            return this.channelId;
        }

        private final String channelId;

        private NotificationChannelId(String channelId){
            this.channelId = channelId;
        }
    }


    private NotificationHelper() {

    }

    public final void cancelNotification(Context context, int id) {
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        nm.cancel(id);
    }


    public final void createChannels(Context context) {
        // Channels exist only from API 26; on older versions nothing is created and the compat
        // builder ignores the channel id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Importance is high for Avisos, default for Acciones and minimum for Monitorizacion;
            // once a channel exists, the app cannot raise its importance by creating it again.
            NotificationChannel avisos = new NotificationChannel(NotificationChannelId.Avisos.getId(), context.getString(R.string.avisos), NotificationManager.IMPORTANCE_HIGH);
            avisos.setDescription(context.getString(R.string.avisos_descripcion));
            NotificationChannel acciones = new NotificationChannel(NotificationChannelId.Acciones.getId(), context.getString(R.string.acciones_automaticas), NotificationManager.IMPORTANCE_DEFAULT);
            // Only the Avisos channel is given a description.
            NotificationChannel monitorizacion = new NotificationChannel(NotificationChannelId.Monitorizacion.getId(), context.getString(R.string.monitorizando_avisos), NotificationManager.IMPORTANCE_MIN);
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            // Creating an id that already exists updates its name and description instead of
            // adding a duplicate, so repeat calls leave three channels.
            nm.createNotificationChannel(avisos);
            nm.createNotificationChannel(acciones);
            nm.createNotificationChannel(monitorizacion);
        }
    }


    /**
     * Posting again with the same id replaces the earlier notification; auto-cancel dismisses it
     * when tapped.
     */
    public final void showNotification(Context context, String titulo, String mensaje, String canal, int id) {
        NotificationCompat.Builder builder = (new NotificationCompat.Builder(context, canal)).setSmallIcon(R.drawable.ic_notificacion).setContentTitle(titulo).setContentText(mensaje).setAutoCancel(true);
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        nm.notify(id, builder.build());
    }

    /**
     * Same as showNotification, but tapping fires the given PendingIntent before the notification
     * auto-cancels.
     */
    public final void showNotificationWithIntent(Context context, String titulo, String mensaje, String canal, int id, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = (new NotificationCompat.Builder(context, canal)).setSmallIcon(R.drawable.ic_notificacion).setContentTitle(titulo).setContentText(mensaje).setAutoCancel(true).setContentIntent(pendingIntent);
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        nm.notify(id, builder.build());
    }

    /**
     * There is no auto-cancel here, so tapping opens the intent but leaves the notification in
     * place.
     */
    public final Notification buildMonitoringNotification(Context context, PendingIntent pendingIntent) {
        return (new NotificationCompat.Builder(context, NotificationChannelId.Monitorizacion.getId())).setSmallIcon(R.drawable.ic_notificacion).setContentTitle(context.getString(R.string.monitorizando_avisos)).setContentText(context.getString(R.string.monitorizando_avisos_mensaje)).setContentIntent(pendingIntent).build();
    }


    public final Notification buildEmergencyNotification(Context context, PendingIntent pendingIntent) {
        return (new NotificationCompat.Builder(context, NotificationChannelId.Acciones.getId())).setSmallIcon(R.drawable.ic_notificacion_tracking).setContentTitle(context.getString(R.string.emergencia)).setContentText(context.getString(R.string.monitorizando_gps)).setContentIntent(pendingIntent).build();
    }

    /**
     * Emergency and tracking share the Acciones channel and the tracking icon and differ only in
     * their title.
     */
    public final Notification buildTrackingNotification(Context context, PendingIntent pendingIntent) {
        return (new NotificationCompat.Builder(context, NotificationChannelId.Acciones.getId())).setSmallIcon(R.drawable.ic_notificacion_tracking).setContentTitle(context.getString(R.string.tracking)).setContentText(context.getString(R.string.monitorizando_gps)).setContentIntent(pendingIntent).build();
    }

}

/*
 * Handles the app's own package being replaced. It first recreates the notification channels. It
 * then posts an Acciones-channel prompt that opens SplashScreenActivity: either because the stored
 * environment code differs from the current build's, or, failing that, because the app is not yet
 * configured. If auto-subscription is enabled, it loads the centres and starts AutoSubscriber with
 * this receiver as the callback, and alCompletarVerificacion later posts a third notification when
 * a subscription was made. Last, it migrates settings into encrypted storage when the
 * "ajustes_cifrado" flag is still unset.
 */
package com.lordalin.my112.receivers;

import kotlin.jvm.internal.Intrinsics;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lordalin.my112.R;
import com.lordalin.my112.SplashScreenActivity;

import config.AppConfig;

import listeners.SubscriptionCallback;

import app.alerts.db.AutoSubscriber;
import app.alerts.db.CenterRepository;
import app.alerts.db.EncryptedPrefs;
import app.alerts.db.NotificationHelper;

/**
 * Receptor que se ejecuta cuando la aplicación se actualiza.
 * Crea los canales de notificación, comprueba la configuración y sugiere auto-suscripción.
 */
public final class UpdateAppReceiver extends BroadcastReceiver implements SubscriptionCallback {
    /**
     * Called back by AutoSubscriber once its check ends. With subscribed false nothing is shown;
     * with true it posts notification 19, whose tap opens SplashScreenActivity with
     * "desdeAutoSuscripcion" set to true.
     */
    @Override
    public void alCompletarVerificacion(Context context, boolean subscribed) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (subscribed) {
            Intent intent = new Intent(context, SplashScreenActivity.class);
            intent.putExtra("desdeAutoSuscripcion", true);

            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE exists only from API 23, hence the version split. With the fixed
            // request code 2100 and FLAG_UPDATE_CURRENT, a repeat reuses the existing
            // PendingIntent and replaces its extras rather than creating another.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(context, 2100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Intrinsics.checkNotNullExpressionValue(pendingIntent, "{\n                Pendin…TE_CURRENT)\n            }");
            } else {
                pendingIntent = PendingIntent.getActivity(context, 2100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Intrinsics.checkNotNullExpressionValue(pendingIntent, "{\n                Pendin…TE_CURRENT)\n            }");
            }

            NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
            String appName = context.getString(R.string.app_name);
            Intrinsics.checkNotNullExpressionValue(appName, "context.getString(R.string.app_name)");
            String message = context.getString(R.string.mensaje_notificacion_auto_suscribir);
            Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri…ificacion_auto_suscribir)");
            // The fixed id 19 means a later auto-subscription notice replaces an earlier one
            // instead of stacking.
            notificationHelper.showNotificationWithIntent(context,appName,message, NotificationHelper.NotificationChannelId.Acciones.getId(),19,pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Only MY_PACKAGE_REPLACED is handled; any other action leaves the receiver idle.
        if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED")) {
            NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
            // Channels must exist before the notifications below are posted on the Acciones
            // channel.
            notificationHelper.createChannels(context);
            EncryptedPrefs prefs = EncryptedPrefs.instance;
            AppConfig config = AppConfig.INSTANCE;

            // Si el entorno de la aplicación ha cambiado, notifica al usuario para reconfigurar.
            if (!Intrinsics.areEqual(prefs.getString2(context, "entorno", config.getEnvironment().getCode()), config.getEnvironment().getCode())) {
                PendingIntent pendingIntent;
                Intent configIntent = new Intent(context, SplashScreenActivity.class);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request codes 1900 here and 1700 below keep the two prompts' PendingIntents
                    // apart from each other and from 2100.
                    pendingIntent = PendingIntent.getActivity(context, 1900, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    Intrinsics.checkNotNullExpressionValue(pendingIntent, "{\n                    Pe…URRENT)\n                }");
                } else {
                    pendingIntent = PendingIntent.getActivity(context, 1900, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Intrinsics.checkNotNullExpressionValue(pendingIntent, "{\n                    Pe…URRENT)\n                }");
                }

                String appName = context.getString(R.string.app_name);
                Intrinsics.checkNotNullExpressionValue(appName, "context.getString(R.string.app_name)");
                String message = context.getString(R.string.mensaje_notificacion_configurar);
                Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri…_notificacion_configurar)");
                // Notification 18 asks the user to reconfigure. Because the branch below is an
                // else-if, the not-configured prompt 17 never appears in the same run.
                notificationHelper.showNotificationWithIntent(context, appName, message, NotificationHelper.NotificationChannelId.Acciones.getId(), 18, pendingIntent);

            } else if (!prefs.getBoolean2(context, "configurado", false)) {
                PendingIntent pendingIntent;
                Intent configIntent = new Intent(context, SplashScreenActivity.class);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntent = PendingIntent.getActivity(context, 1700, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    Intrinsics.checkNotNullExpressionValue(pendingIntent, "{\n                    Pe…URRENT)\n                }");
                } else {
                    pendingIntent = PendingIntent.getActivity(context, 1700, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Intrinsics.checkNotNullExpressionValue(pendingIntent, "{\n                    Pe…URRENT)\n                }");
                }

                String appName = context.getString(R.string.app_name);
                Intrinsics.checkNotNullExpressionValue(appName, "context.getString(R.string.app_name)");
                String message = context.getString(R.string.mensaje_notificacion_actualizar);
                Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri…_notificacion_actualizar)");
                notificationHelper.showNotificationWithIntent(context, appName, message, NotificationHelper.NotificationChannelId.Acciones.getId(), 17, pendingIntent);
            }

            // Lanza el proceso de auto-suscripción si está activado.
            if (prefs.getBoolean2(context, "autoSuscribirse", true)) {
                // Centres are loaded before AutoSubscriber starts; its result returns through
                // alCompletarVerificacion.
                CenterRepository.instance.load(context);
                AutoSubscriber.INSTANCE.start(context, this);
            }

            // Migra las preferencias al almacenamiento cifrado si no se había hecho todavía.
            if (prefs.canEncrypt()){
                if (!prefs.getBoolean2(context, "ajustes_cifrado", false)){
                    prefs.migrateSettings(context);
                }
            }
        }
    }
}

/*
 * Fills each home-screen widget instance with one button whose text, background and target depend
 * on the stored "configurado" flag. When the flag is set, the button shows the marcar_112 text in
 * red and opens EmergenciaActivity. Otherwise it shows the configurar text in grey and opens the
 * splash screen. onUpdate runs updateWidget for each id the system passes, and
 * Companion.requestUpdate reaches that same path by broadcasting an update for all placed widgets
 * of this provider.
 */
package com.lordalin.my112.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.lordalin.my112.EmergenciaActivity;
import com.lordalin.my112.R;
import com.lordalin.my112.SplashScreenActivity;

import app.alerts.db.EncryptedPrefs;

public final class EmergenciaWidgetProvider extends AppWidgetProvider
{
    public static final Companion Companion = new Companion();

    /**
     * Rebuilds the full RemoteViews for one widget id and pushes it; the flag is read again on
     * every update, so a change shows only after the next update.
     */
    private final void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_emergencia);
        EncryptedPrefs encryptedPrefs = EncryptedPrefs.INSTANCE;
        // A missing flag counts as false, so the widget shows the configure state until the flag
        // is stored.
        boolean isConfigured = encryptedPrefs.getBoolean2(context, "configurado", false);

        final Intent intent;
        final PendingIntent pendingIntent;
        if (isConfigured) {
            views.setTextViewText(R.id.tv_accion_widget, context.getResources().getString(R.string.marcar_112));
            // RemoteViews can only call setters by method name, so the background is set through
            // the named setter with a drawable id.
            views.setInt(R.id.ll_fondo_widget, "setBackgroundResource", R.drawable.boton_rojo_redondeado);
            intent = new Intent(context, EmergenciaActivity.class);
            intent.putExtra("SHOW_BACK_BUTTON", false);
            // The action is part of intent matching, so this intent stays distinct from other
            // PendingIntents for EmergenciaActivity.
            intent.setAction("EMERGENCIA_SHORTCUT");
            // FLAG_IMMUTABLE exists from API 23 on; FLAG_UPDATE_CURRENT replaces the extras of a
            // matching existing PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            views.setOnClickPendingIntent(R.id.ll_fondo_widget, pendingIntent);
        } else {
            views.setTextViewText(R.id.tv_accion_widget, context.getResources().getString(R.string.configurar));
            views.setInt(R.id.ll_fondo_widget, "setBackgroundResource", R.drawable.boton_gris_redondeado);
            intent = new Intent(context, SplashScreenActivity.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            views.setOnClickPendingIntent(R.id.ll_fondo_widget, pendingIntent);
        }
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // An empty id array leaves every widget unchanged.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final void requestUpdate(Context context) {
            Intent intent = new Intent(context, EmergenciaWidgetProvider.class);
            intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
            // Collects the ids of all instances of this provider that are currently placed.
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, EmergenciaWidgetProvider.class));
            // This key is the one AppWidgetProvider reads before calling onUpdate with those ids.
            intent.putExtra("appWidgetIds", ids);
            context.sendBroadcast(intent);
        }
    }
}

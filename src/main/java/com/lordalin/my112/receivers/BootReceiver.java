/*
 * Runs once the device has finished booting, and acts only on an install already marked as
 * configured. It re-arms the automatic request alarms through AlarmScheduler. It then asks
 * NoticeStore for recent notices outside the zone and, if there are any, starts
 * MonitorizacionAvisosService, so location monitoring resumes after a restart.
 */
package com.lordalin.my112.receivers;

import kotlin.jvm.internal.Intrinsics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lordalin.my112.services.MonitorizacionAvisosService;

import app.alerts.db.AlarmScheduler;
import app.alerts.db.EncryptedPrefs;
import app.alerts.db.NoticeStore;

/**
 * Receptor que se ejecuta al arrancar el dispositivo.
 * Rearma las alarmas de peticiones automáticas y el servicio de monitorización de avisos.
 */
public final class BootReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(intent, "intent");
      // Any other action does nothing, and so does a missing or false "configurado" flag (its
      // default is false).
      if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.BOOT_COMPLETED")
              && EncryptedPrefs.instance.getBoolean2(context, "configurado", false)) {
         AlarmScheduler alarmScheduler = AlarmScheduler.INSTANCE;
         Context applicationContext = context.getApplicationContext();
         Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
         alarmScheduler.scheduleAutomaticRequests(applicationContext);
         NoticeStore noticeStore = NoticeStore.INSTANCE;
         Context applicationContext2 = context.getApplicationContext();
         Intrinsics.checkNotNullExpressionValue(applicationContext2, "context.applicationContext");
         // An empty list means the monitoring service would have nothing to check, so it is not
         // started.
         if (!noticeStore.findRecentOutsideZone(applicationContext2).isEmpty()) {
            // From API 26 a background start must use startForegroundService; the service calls
            // startForeground in its onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               context.getApplicationContext().startForegroundService(new Intent(context.getApplicationContext(), MonitorizacionAvisosService.class));
            } else {
               context.getApplicationContext().startService(new Intent(context.getApplicationContext(), MonitorizacionAvisosService.class));
            }
         }
      }
   }
}

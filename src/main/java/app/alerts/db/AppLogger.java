/*
 * Writes tagged messages to Logcat under one shared tag. Whether a message is written depends on a
 * cached "mostrarLogs" flag read from EncryptedPrefs, or on the app mode set in AppConfig. Both
 * log methods need the application instance, and return without logging when it or its application
 * context is null.
 */
package app.alerts.db;

import android.content.Context;
import android.util.Log;

import com.lordalin.my112.util.application.My112Application;

import config.AppConfig;
import kotlin.jvm.internal.Intrinsics;

public final class AppLogger {

    public static final AppLogger INSTANCE = new AppLogger();

    // Cached "mostrarLogs" preference; read on first use
    private static Boolean esLog;

    private AppLogger() {
    }

    public final void logDebug(String tag, String text) {
        Context applicationContext;
        Context context = My112Application.Companion.getInstance();
        if (context != null && (applicationContext = context.getApplicationContext()) != null) {
            // The preference is read only while the cache is null, so later changes to the stored
            // value are seen only through setLogEnabled.
            if (esLog == null) {
                esLog = EncryptedPrefs.instance.getBooleanSafe(applicationContext, "mostrarLogs", false);
            }
            // Debug output also appears in CERTIFICACION mode, even when the flag is false.
            if (Intrinsics.areEqual(esLog, Boolean.TRUE) || AppConfig.INSTANCE.getMode() == AppConfig.AppMode.CERTIFICACION) {
                Log.d("My112-Debug", tag + " - " + text);
            }
        }
    }

    public final void logError(String tag, String text) {
        Context applicationContext;
        Context context = My112Application.Companion.getInstance();
        if (context != null && (applicationContext = context.getApplicationContext()) != null) {
            if (esLog == null) {
                esLog = EncryptedPrefs.instance.getBooleanSafe(applicationContext, "mostrarLogs", false);
            }
            // Errors bypass the flag in DESARROLLO mode instead.
            if (Intrinsics.areEqual(esLog, Boolean.TRUE) || AppConfig.INSTANCE.getMode() == AppConfig.AppMode.DESARROLLO) {
                Log.e("My112-Debug", tag + " - " + text);
            }
        }
    }

    public final void setLogEnabled(Boolean enabled) {
        esLog = enabled;
    }
}

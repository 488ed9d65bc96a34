/*
 * Keeps per-SIM phone settings in the configuracion_sims table and mirrors the active SIM's IMSI,
 * prefix and number into EncryptedPrefs. saveSimConfig inserts a row and marks the app configured.
 * syncSimConfig looks the row up by IMSI and restores it into the preferences. Both ask the
 * emergency widget to refresh.
 */
package app.alerts.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordalin.my112.widget.EmergenciaWidgetProvider;

import database.DatabaseHelper;
import kotlin.jvm.internal.Intrinsics;

public final class SimConfigStore {

    public static final SimConfigStore INSTANCE = new SimConfigStore();

    private SimConfigStore() {
    }

    public final void saveSimConfig(Context context, String imsi, String prefijo, String numTelefono) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("imsi", imsi);
        contentValues.put("prefijoTelefono", prefijo);
        contentValues.put("numTelefono", numTelefono);
        SQLiteOpenHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getWritableDatabase();
        sqdb.insert("configuracion_sims", null, contentValues);
        EncryptedPrefs.instance.putString(context, "aniPrefijo", prefijo);
        EncryptedPrefs.instance.putString(context, "ani", numTelefono);
        EncryptedPrefs.instance.putString(context, "imsi", imsi);
        EncryptedPrefs.instance.putBoolean(context, "configurado", true);
        EmergenciaWidgetProvider.Companion.requestUpdate(context);
        sqdb.close();
        sqh.close();
    }

    public final boolean syncSimConfig(Context context, String imsi) {
        String aniPrefijo;
        String ani;
        boolean encontrado;
        SQLiteOpenHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase sqdb = sqh.getReadableDatabase();
        Cursor cursor = sqdb.query("configuracion_sims", null, "imsi=?", new String[]{imsi}, null, null, null);
        if (cursor.moveToNext()) {
            // Columns are read by position, 2 for the prefix and 3 for the number, so they depend
            // on the table's column order, since the query selects all columns; only the first
            // matching row is used.
            aniPrefijo = cursor.getString(2);
            ani = cursor.getString(3);
            encontrado = true;
        } else {
            // No stored configuration for this SIM: nothing is copied to the preferences
            encontrado = false;
            aniPrefijo = "";
            // Setting imsi to "0" is the marker that skips the preference writes below, leaving
            // the previous SIM's values in place; the widget is still refreshed and false is
            // returned.
            imsi = "0";
            ani = "0";
        }
        cursor.close();
        sqdb.close();
        sqh.close();
        if (!Intrinsics.areEqual(imsi, "0")) {
            EncryptedPrefs.instance.putString(context, "aniPrefijo", aniPrefijo);
            EncryptedPrefs.instance.putString(context, "ani", ani);
            EncryptedPrefs.instance.putString(context, "imsi", imsi);
            EncryptedPrefs.instance.putBoolean(context, "configurado", encontrado);
        }
        EmergenciaWidgetProvider.Companion.requestUpdate(context);
        return encontrado;
    }
}

/*
 * Holds one centre warning, filled by one of two constructors that map the same keys or columns
 * onto the same fields; until filled, the dates sit at the epoch and the texts are empty.
 */
package app.chat

import android.database.Cursor
import org.json.JSONObject
import java.util.Date

/**
 * A warning of a centre: from the "warnings" of a centre server's answer (keys as the columns of
 * table avisos, dates in epoch milliseconds) or from a row of that table.
 */
class Aviso {
    var id = 0
    var centro = 0
    /** The warning's id within its centre. */
    var iden = 0
    var fechaInicio = Date(0)
    var fechaFin = Date(0)
    var fechaModificado = Date(0)
    var titulo = ""
    var texto = ""
    var textoFueraZona = ""
    var enlace = ""
    var latitud = 0.0
    var longitud = 0.0
    /** Metres around latitud/longitud. */
    var radio = 0
    /** The publication channel, "<prefix>-<centre>" or a test channel. */
    var channel = ""
    var isNotificado = false
    var isVisualizado = false
    var isDentroZona = false

    /**
     * getInt, getLong, getString and getDouble throw JSONException on a missing key, so only
     * textoFueraZona and enlace may be absent (optString gives "" then); id and the three flags
     * stay 0 and false on this path.
     */
    constructor(json: JSONObject) {
        centro = json.getInt("centro")
        iden = json.getInt("iden")
        fechaInicio = Date(json.getLong("fechaInicio"))
        fechaFin = Date(json.getLong("fechaFin"))
        fechaModificado = Date(json.getLong("fechaModificado"))
        titulo = json.getString("titulo")
        texto = json.getString("texto")
        textoFueraZona = json.optString("textoFueraZona")
        enlace = json.optString("enlace")
        latitud = json.getDouble("latitud")
        longitud = json.getDouble("longitud")
        radio = json.getInt("radio")
        channel = json.getString("canalPublicacion")
    }

    /**
     * Columns are looked up by name, so their order in the query does not matter;
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is missing.
     */
    constructor(c: Cursor) {
        id = c.getInt(c.getColumnIndexOrThrow("id"))
        centro = c.getInt(c.getColumnIndexOrThrow("centro"))
        iden = c.getInt(c.getColumnIndexOrThrow("iden"))
        fechaInicio = Date(c.getLong(c.getColumnIndexOrThrow("fechaInicio")))
        fechaFin = Date(c.getLong(c.getColumnIndexOrThrow("fechaFin")))
        fechaModificado = Date(c.getLong(c.getColumnIndexOrThrow("fechaModificado")))
        // A NULL text column becomes "" so these fields keep their non-null String type.
        titulo = c.getString(c.getColumnIndexOrThrow("titulo")) ?: ""
        texto = c.getString(c.getColumnIndexOrThrow("texto")) ?: ""
        textoFueraZona = c.getString(c.getColumnIndexOrThrow("textoFueraZona")) ?: ""
        enlace = c.getString(c.getColumnIndexOrThrow("enlace")) ?: ""
        latitud = c.getDouble(c.getColumnIndexOrThrow("latitud"))
        longitud = c.getDouble(c.getColumnIndexOrThrow("longitud"))
        radio = c.getInt(c.getColumnIndexOrThrow("radio"))
        channel = c.getString(c.getColumnIndexOrThrow("canalPublicacion")) ?: ""
        // The flags are stored as integers; only 1 reads as true, so 0 or any other value reads as
        // false.
        isNotificado = c.getInt(c.getColumnIndexOrThrow("notificado")) == 1
        isVisualizado = c.getInt(c.getColumnIndexOrThrow("visualizado")) == 1
        isDentroZona = c.getInt(c.getColumnIndexOrThrow("dentroZona")) == 1
    }
}

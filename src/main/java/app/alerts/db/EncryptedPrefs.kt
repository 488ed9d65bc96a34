package app.alerts.db

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.KeyStore
import java.util.Calendar

/**
 * The app's settings. The plain and the "2" forms of each method read and write the same store:
 * the plain file until migrateSettings has moved it into the encrypted one, the encrypted file after.
 */
object EncryptedPrefs {
    @JvmField
    val instance = this

    private var store: SharedPreferences? = null
    private var storeOwner: Context? = null

    private fun plain(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences("ajustes", Context.MODE_PRIVATE)

    private fun encrypted(context: Context): SharedPreferences {
        val key = MasterKey.Builder(context.applicationContext).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        return EncryptedSharedPreferences.create(context.applicationContext, "ajustes_cifrados", key,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
    }

    @Synchronized
    private fun prefs(context: Context): SharedPreferences {
        if (storeOwner === context.applicationContext) store?.let { return it }
        val p = plain(context)
        val s = if (canEncrypt() && p.getBoolean("ajustes_cifrado", false)) encrypted(context) else p
        store = s
        storeOwner = context.applicationContext
        return s
    }

    /** The encrypted store needs the device's key store, which some devices (and Robolectric) lack. */
    fun canEncrypt(): Boolean = try {
        KeyStore.getInstance("AndroidKeyStore").load(null)
        true
    } catch (e: Exception) {
        false
    }

    /** Moves every plain setting into the encrypted store once, and marks the move in both. */
    @Synchronized
    fun migrateSettings(context: Context) {
        val p = plain(context)
        val e = encrypted(context)
        val editor = e.edit()
        for ((k, v) in p.all) {
            when (v) {
                is Boolean -> editor.putBoolean(k, v)
                is Int -> editor.putInt(k, v)
                is Long -> editor.putLong(k, v)
                is Float -> editor.putFloat(k, v)
                is String -> editor.putString(k, v)
            }
        }
        editor.putBoolean("ajustes_cifrado", true).commit()
        p.edit().clear().putBoolean("ajustes_cifrado", true).commit()
        store = e
        storeOwner = context.applicationContext
    }

    fun hasKey(context: Context, key: String): Boolean = prefs(context).contains(key)

    fun getBoolean(context: Context, key: String, def: Boolean): Boolean = prefs(context).getBoolean(key, def)
    fun getBoolean2(context: Context, key: String, def: Boolean): Boolean = getBoolean(context, key, def)

    /** Read by the logger itself, so it never throws (and never logs). */
    fun getBooleanSafe(context: Context?, key: String, def: Boolean): Boolean =
        try { getBoolean(context!!, key, def) } catch (e: Exception) { def }

    fun putBoolean(context: Context, key: String, value: Boolean) { prefs(context).edit().putBoolean(key, value).apply() }
    fun putBoolean2(context: Context, key: String, value: Boolean) = putBoolean(context, key, value)

    fun getInt(context: Context, key: String, def: Int): Int = prefs(context).getInt(key, def)
    fun getInt2(context: Context, key: String, def: Int): Int = getInt(context, key, def)
    fun putInt2(context: Context, key: String, value: Int) { prefs(context).edit().putInt(key, value).apply() }

    fun getString(context: Context, key: String, def: String?): String? = prefs(context).getString(key, def)
    fun getString2(context: Context, key: String, def: String?): String? = getString(context, key, def)
    fun putString(context: Context, key: String, value: String?) { prefs(context).edit().putString(key, value).apply() }
    fun putString2(context: Context, key: String, value: String?) = putString(context, key, value)

    // The SMS sent this month: a count and the month (year*12+month) it belongs to.
    private fun thisMonth(): Int = Calendar.getInstance().let { it.get(Calendar.YEAR) * 12 + it.get(Calendar.MONTH) }

    fun getSmsSentThisMonth(context: Context): Int =
        if (getInt(context, "smsMes", -1) == thisMonth()) getInt(context, "smsEnviadosMes", 0) else 0

    fun resetSmsCount(context: Context) {
        prefs(context).edit().putInt("smsMes", thisMonth()).putInt("smsEnviadosMes", 0).apply()
    }

    /** Counts one SMS sent (SmsSender calls it after each send). */
    fun incrementSmsCount(context: Context) {
        prefs(context).edit().putInt("smsMes", thisMonth()).putInt("smsEnviadosMes", getSmsSentThisMonth(context) + 1).apply()
    }
}

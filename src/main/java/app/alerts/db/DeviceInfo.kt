/*
 * Gathers device and app facts: build and OS values, app version, battery percent, locale,
 * operator and network type. It also keeps process-wide state in this object. A phone-state
 * listener, registered by startSignalListening, stores the latest GSM signal strength for
 * getGsmSignal until stopSignalListening unregisters it. A connection start time, set once by
 * markConnectionStart, is what getConnectedMinutes counts whole minutes from.
 */
package app.alerts.db

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DeviceInfo {
    private var signalListener: PhoneStateListener? = null
    /**
     * Last GSM strength reported by SignalListener. It is 0 until the first callback and keeps its
     * last value after listening stops.
     */
    private var gsmSignal: Int = 0
    /**
     * Zero means no start has been recorded. It is set once and never reset in this object.
     */
    private var connectionStartMillis: Long = 0

    fun getZeroDeviceId(context: Context): String {
        return "0"
    }

    fun getDeviceIdOrEmpty(context: Context): String {
        return ""
    }

    fun getZeroSubscriberId(context: Context): String {
        return "0"
    }

    val osName: String
        get() = "android"

    val osVersion: String
        get() = Build.VERSION.SDK_INT.toString()

    /**
     * A new formatter is made on each read, so no instance is shared. The output is local time to
     * the millisecond followed by the zone offset, for example ending in ".123+0100".
     */
    val timestamp: String
        get() = SimpleDateFormat("yyyyMMddHHmmss.SSSZ", Locale.getDefault()).format(Date())

    val model: String
        get() = Build.MODEL

    val manufacturer: String
        get() = Build.MANUFACTURER

    fun getAppVersion(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }

    fun getBatteryLevel(context: Context): Int {
        val intent: Intent?
        intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // With a null receiver nothing is registered. The call just returns the last sticky
            // battery broadcast, or null.
            context.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                Context.RECEIVER_EXPORTED
            )
        } else {
            context.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )
        }
        if (intent != null) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            if (level != -1 && scale != -1) {
                // Converts the level to a truncated percentage: level 45 with scale 50 gives 0.9 *
                // 100 = 90. A missing intent or missing extras give -1.
                return (level.toFloat() / scale.toFloat() * 100.0).toInt()
            }
        }
        return -1
    }

    fun getLocale(context: Context): String {
        val locale =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On Android 7 and later the first entry of the locale list is used. toString
                // gives forms such as "es_ES".
                context.resources.configuration.locales[0]
            } else {
                context.resources.configuration.locale
            }
        return locale.toString()
    }

    fun getOperatorName(context: Context): String {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return manager.networkOperatorName
    }

    fun getNetworkTypeName(context: Context): String? {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Any network type not listed below, including newer ones, stays "UNKNOWN", so null is
        // never returned.
        var networkTypeName = "UNKNOWN"
        when (manager.networkType) {
            TelephonyManager.NETWORK_TYPE_CDMA -> networkTypeName = "CDMA"
            TelephonyManager.NETWORK_TYPE_EDGE -> networkTypeName = "EDGE"
            TelephonyManager.NETWORK_TYPE_EHRPD -> networkTypeName = "EHRPD"
            TelephonyManager.NETWORK_TYPE_EVDO_0 -> networkTypeName = "EVDO_0"
            TelephonyManager.NETWORK_TYPE_EVDO_A -> networkTypeName = "EVDO_A"
            TelephonyManager.NETWORK_TYPE_EVDO_B -> networkTypeName = "EVDO_B"
            TelephonyManager.NETWORK_TYPE_GPRS -> networkTypeName = "GPRS"
            TelephonyManager.NETWORK_TYPE_HSDPA -> networkTypeName = "HSDPA"
            TelephonyManager.NETWORK_TYPE_HSPA -> networkTypeName = "HSPA"
            TelephonyManager.NETWORK_TYPE_HSPAP -> networkTypeName = "HSPAP"
            TelephonyManager.NETWORK_TYPE_HSUPA -> networkTypeName = "HSUPA"
            TelephonyManager.NETWORK_TYPE_IDEN -> networkTypeName = "IDEN"
            TelephonyManager.NETWORK_TYPE_LTE -> networkTypeName = "LTE"
            TelephonyManager.NETWORK_TYPE_1xRTT -> networkTypeName = "1xRTT"
            TelephonyManager.NETWORK_TYPE_UMTS -> networkTypeName = "UMTS"
        }
        return networkTypeName
    }

    fun startSignalListening(context: Context) {
        signalListener = SignalListener()
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        manager.listen(signalListener!!, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
    }

    fun stopSignalListening(context: Context) {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (signalListener != null) {
            // LISTEN_NONE unregisters the listener. Calling this before start, or a second time,
            // does nothing.
            manager.listen(signalListener!!, PhoneStateListener.LISTEN_NONE)
            signalListener = null
        }
    }

    fun getGsmSignal(): Int {
        return gsmSignal
    }

    fun markConnectionStart() {
        // Only the first call records a time, and later calls keep the original start.
        if (connectionStartMillis == 0L) {
            connectionStartMillis = Calendar.getInstance().timeInMillis
        }
    }

    fun getConnectedMinutes(): Int {
        // Integer division truncates, so 150000 ms elapsed gives 2 minutes. With no recorded start
        // the result is 0.
        return if (connectionStartMillis > 0) {
            ((Calendar.getInstance().timeInMillis - connectionStartMillis) / 60000).toInt()
        } else {
            0
        }
    }

    class SignalListener : PhoneStateListener() {
        override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
            super.onSignalStrengthsChanged(signalStrength)
            if (signalStrength != null) {
                // Writes into the enclosing object's field, which getGsmSignal returns. Null
                // updates are ignored.
                gsmSignal = signalStrength.gsmSignalStrength
            }
        }
    }
}

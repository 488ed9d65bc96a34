package app.telephony

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import listeners.CallStateCallback

/**
 * Monitorea el estado de las llamadas telefónicas.
 *
 * Esta clase utiliza [TelephonyManager] y [PhoneStateListener] para escuchar cambios
 * en el estado de las llamadas y notifica al [callback] correspondiente.
 *
 * @property context Contexto de la aplicación.
 * @property callback Implementación de [CallStateCallback] para manejar los cambios de estado.
 */
class PhoneStateMonitor(
    private val context: Context,
    val callback: CallStateCallback
) {
    /**
     * Listener que escucha los cambios en el estado de las llamadas.
     */
    private val listener = object : PhoneStateListener() {
        // Only the call state reaches the callback; the phone number argument is dropped. The
        // monitor's callback is named in full: PhoneStateListener has a hidden field of that name.
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            this@PhoneStateMonitor.callback.onCallStateChanged(state)
        }
    }

    /**
     * Detiene la escucha de los cambios en el estado de las llamadas.
     */
    fun stopListening() {
        // Unregistering needs the same listener instance that was registered, so it is kept as a
        // property.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // TelephonyManager.listen is deprecated from API 31, hence the suppression.
        @Suppress("DEPRECATION")
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE)
    }

    /**
     * Inicia la escucha de los cambios en el estado de las llamadas.
     */
    fun startListening() {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        @Suppress("DEPRECATION")
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE)
    }
}

package app.alerts.db

import android.content.Context
import android.content.Intent
import app.chat.Aviso
import com.lordalin.my112.SplashScreenActivity
import com.lordalin.my112.services.MonitorizacionAvisosService
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * Stores warnings from a centre's server response and expires stored ones that the response no
 * longer contains.
 */
object WarningProcessor {

    private fun processWarnings(context: Context, centreId: Int, warnings: JSONArray, startActivity: Boolean) {
        val currentZoneWarnings = mutableListOf<Aviso>()
        (0 until warnings.length()).forEach { x ->
            currentZoneWarnings += Aviso(warnings.get(x) as JSONObject)
        }
        // A warning is kept only if its channel is subscribed. A stored match (same centre and
        // zone) is replaced only by a higher version; equal or lower versions are ignored.
        currentZoneWarnings.forEach { aviso ->
            // Test if the channel is active and if the warning isn't in the DB.
            if (CenterStore.INSTANCE.isSubscribed(context, aviso.channel)) {
                NoticeStore.INSTANCE.findByCenterAndId(context, aviso.centro, aviso.iden).let {
                    if (it != null) {
                        if (aviso.fechaModificado > it.fechaModificado) {
                            // Update warning in the DB
                            NoticeStore.INSTANCE.updateDetails(context, aviso)
                        }
                    } else {
                        // Save warning into the DB.
                        NoticeStore.INSTANCE.save(context, aviso)
                        if (startActivity) {
                            // The context may be the application's, so the screen opens in a task of its own.
                            context.startActivity(Intent(context, SplashScreenActivity::class.java)
                                .putExtra("from", aviso.channel).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        }
                    }
                }
            }
        }
        // Expire warnings not in the current zone.
        val expiredWarnings = mutableListOf<Int>()
        // A recent stored warning from this centre is expired when it is absent from the response
        // and its expiry is still in the future.
        NoticeStore.INSTANCE.findRecent(context).forEach { stored ->
            var inZone = false
            if (currentZoneWarnings.isNotEmpty()) {
                currentZoneWarnings.find { stored.iden == it.iden }?.let {
                    inZone = true
                }
            }
            if (!inZone && stored.centro == centreId && stored.fechaFin.after(Date())) {
                expiredWarnings += stored.id
            }
        }
        if (expiredWarnings.isNotEmpty()) {
            // List.toString gives "[3, 7]"; removing the brackets leaves "3, 7" for expireByIds.
            var ids = expiredWarnings.toString()
            ids = ids.replace("[", "")
            ids = ids.replace("]", "")
            NoticeStore.INSTANCE.expireByIds(context, ids)
        }
    }

    fun handleResponse(context: Context, respuesta: String, action: Int): Int {
        return handleResponseWithSync(context, respuesta, action, false)
    }

    /**
     * Returns "code", or -1 when it is absent. "centre" and "iden" are required, and the iden is
     * stored per centre as "iden:<centre>" whatever the code.
     */
    fun handleResponseWithSync(context: Context, respuesta: String, action: Int, startActivity: Boolean): Int {
        var result = -1
        val response = JSONObject(respuesta)
        if (response.has("code")) {
            result = response.getInt("code")
        }
        val centreId = response.getInt("centre")

        // Save the last centre iden.
        val iden = response.getInt("iden")
        EncryptedPrefs.instance.putInt2(context, "iden:$centreId", iden)

        // Process response.
        if (action == 65 && result == 0) {
            if (response.has("warnings")) {
                processWarnings(context, centreId, response.getJSONArray("warnings"), startActivity)
            } else {
                // Remove the last warnings from this centre if any.
                AlarmScheduler.cancelCentreAlerts(context, centreId)
            }
            // There are warnings saved out of the zone so start the monitor service or stop depending of the location.
            val allWarnings = NoticeStore.INSTANCE.findRecentOutsideZone(context.applicationContext)
            // The monitor service runs while any stored warning lies outside the zone, and is
            // stopped only if it is running.
            if (allWarnings.isNotEmpty()) {
                context.applicationContext.startService(Intent(context.applicationContext, MonitorizacionAvisosService::class.java))
            } else { // there aren't warnings so stop the monitor service if necessary.
                if (MonitorizacionAvisosService.isRunning()) {
                    context.applicationContext.stopService(Intent(context.applicationContext, MonitorizacionAvisosService::class.java))
                }
            }
        }
        return result
    }
}

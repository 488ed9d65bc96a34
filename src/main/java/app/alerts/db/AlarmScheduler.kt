package app.alerts.db

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.SystemClock
import listeners.ServerRequestCallbacks
import com.lordalin.my112.receivers.PeticionAutomaticaReceiver

object AlarmScheduler {

    /**
     * This marks the centre's stored warnings as expired and touches no system alarm.
     */
    fun cancelCentreAlerts(context: Context, centreId: Int){
        NoticeStore.INSTANCE.expireByCenter(context, centreId)
    }

    fun scheduleAutomaticRequests(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // First run about one second from now, then roughly every 8 hours. The device is woken,
        // and time asleep counts.
        val firstLaunchTime = SystemClock.elapsedRealtime() + 1000
        val intent = Intent(context, PeticionAutomaticaReceiver::class.java)
        // FLAG_IMMUTABLE exists from API 23. The same request code 88 and intent return the same
        // PendingIntent, so scheduling again replaces the earlier alarm.
        val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getBroadcast(context, 88, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getBroadcast(context, 88, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        alarmManager.setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP, firstLaunchTime,
            AlarmManager.INTERVAL_HOUR * 8, pendingIntent
        )
    }

    /**
     * Synchronized so that overlapping calls do not send interleaved request rounds.
     */
    @Synchronized
    fun notifyCentres(context: Context, deviceLocation: Location, requestReason: ServerRequestManager.RequestReason, callback: ServerRequestCallbacks, startActivity: Boolean): Int {
        // Transform list of relation channels per centre in a Map to query in the centres table the data for each registered center in the relation table.
        val subscribedCentres = CenterStore.INSTANCE.getSubscribed(context)
        // Groups channel names by centre, e.g. rows (5,"A"), (5,"B"), (9,"C") give {5: [A, B], 9:
        // [C]}.
        val requestSubscribedCentres = hashMapOf<Int, MutableList<String>>()
        subscribedCentres.forEach {
            if (!requestSubscribedCentres.containsKey(it.rowId)) {
                requestSubscribedCentres[it.rowId] = mutableListOf()
            }
            requestSubscribedCentres[it.rowId]!!.add(it.label)
        }
        requestSubscribedCentres.keys.forEach {
            // Build a string with the active channels for the centre separated with the character '¥'.
            var channels = ""
            requestSubscribedCentres[it]!!.forEach {
                // [A, B] becomes "A ¥ B".
                channels = if (channels == "") {
                    "$it"
                } else {
                    "$channels ¥ $it"
                }
            }
            // Send the automatic date request to the server for each of the registered centres.
            CenterRepository.instance.findCenterById(it).let { centre ->
                if (it != CenterRepository.CenterType.Default.code) {
                    ServerRequestManager.INSTANCE.sendWarning(context, centre, deviceLocation, requestReason, channels, callback, 65, startActivity)
                }
            }
        }
        // Return the number of centres to notify so it's possible to detect if the user has centres registered.
        return requestSubscribedCentres.size
    }

}

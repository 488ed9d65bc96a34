package listeners

import android.location.Location

/**
 * Location listener registered with LocationTracker; requestCode is its key there.
 */
interface LocationUpdateListener {
    val requestCode: Int

    fun onLocationChanged(location: Location)
}

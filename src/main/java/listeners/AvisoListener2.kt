package listeners

import android.location.Location

/**
 * Location listener registered with LocationTracker; requestCode is its key there.
 */
interface AvisoListener2 {
    val requestCode: Int

    fun onLocationChanged(location: Location)
}

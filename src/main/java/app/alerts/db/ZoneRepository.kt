package app.alerts.db

import android.content.Context
import com.lordalin.my112.R
import org.json.JSONArray

/** Each centre's zone, a latitude/longitude box, from the catalogue file (raw/centros). */
object ZoneRepository {
    @JvmField
    val instance = this

    // centre id -> {latMin, latMax, lonMin, lonMax}
    private var zones = HashMap<Int, DoubleArray>()

    fun load(context: Context) {
        val list = JSONArray(context.resources.openRawResource(R.raw.centros).bufferedReader().use { it.readText() })
        val loaded = HashMap<Int, DoubleArray>()
        for (i in 0 until list.length()) {
            val centre = list.getJSONObject(i)
            val zone = centre.optJSONObject("zona") ?: continue
            loaded[centre.getInt("id")] = doubleArrayOf(zone.getDouble("latMin"), zone.getDouble("latMax"),
                zone.getDouble("lonMin"), zone.getDouble("lonMax"))
        }
        zones = loaded
    }

    fun contains(centreId: Int, lat: Double, lon: Double): Boolean {
        val z = zones[centreId] ?: return false
        return lat >= z[0] && lat <= z[1] && lon >= z[2] && lon <= z[3]
    }

    /** Distance, in degrees, from the point to the middle of the centre's zone. */
    fun distance(centreId: Int, lat: Double, lon: Double): Double {
        val z = zones[centreId] ?: return Double.MAX_VALUE
        return Math.hypot(lat - (z[0] + z[1]) / 2, lon - (z[2] + z[3]) / 2)
    }
}

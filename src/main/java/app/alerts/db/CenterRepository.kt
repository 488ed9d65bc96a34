package app.alerts.db

import android.content.Context
import android.graphics.drawable.Drawable
import app.chat.Center
import com.lordalin.my112.R
import org.json.JSONArray

/**
 * The catalogue of centres (raw/centros). The Default centre stands for "no centre here": it is not
 * in getCenters, and it is what the lookups give outside every centre's zone.
 */
object CenterRepository {
    @JvmField
    val instance = this

    enum class CenterType(val code: Int) {
        Default(0),
        Catalunya(9)
    }

    var centers = ArrayList<Center>()
        private set
    private var defaultCenter = Center(CenterType.Default.code, "", null, null, "112", "112", false)

    fun load(context: Context) {
        val list = JSONArray(context.resources.openRawResource(R.raw.centros).bufferedReader().use { it.readText() })
        val loaded = ArrayList<Center>()
        for (i in 0 until list.length()) {
            val c = list.getJSONObject(i)
            val centre = Center(c.getInt("id"), c.getString("nombre"), drawable(context, c.optString("bandera")),
                drawable(context, c.optString("logo")), c.getString("telefono"), c.getString("sms"),
                c.getBoolean("seguimiento"))
            if (centre.id == CenterType.Default.code) defaultCenter = centre else loaded += centre
        }
        centers = loaded
    }

    private fun drawable(context: Context, name: String): Drawable? {
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        return if (id == 0) null else context.getDrawable(id)
    }

    /** Never null: an unknown id gives the Default centre. */
    fun findCenterById(id: Int): Center = centers.firstOrNull { it.id == id } ?: defaultCenter

    fun centersAt(lat: Double, lon: Double): ArrayList<Center> =
        centers.filterTo(ArrayList()) { ZoneRepository.contains(it.id, lat, lon) }

    /** The centre whose zone holds the point (the nearest middle where zones overlap), else Default; kept as "ultimoCentro". */
    fun nearestCenter(context: Context, lat: Double, lon: Double): Center {
        val centre = centersAt(lat, lon).minByOrNull { ZoneRepository.distance(it.id, lat, lon) } ?: defaultCenter
        EncryptedPrefs.putInt2(context, "ultimoCentro", centre.id)
        return centre
    }

    fun randomCenter(): Center = centers.random()

    fun isInCatalonia(code: Int): Boolean = code == CenterType.Catalunya.code

    /** Whether the centre takes tracking positions. */
    fun isEnabled(id: Int): Boolean = findCenterById(id).tracking
}

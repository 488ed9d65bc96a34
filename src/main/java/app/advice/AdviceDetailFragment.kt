/*
 * Shows one piece of advice chosen by the integer argument under ARGUMENT_ADVICE_TYPE.
 * KIT_DE_EMERGENCIA inflates a fixed layout, and every other value fills a text layout with a
 * title and an HTML-rendered message from string resources. The type is kept after onCreateView so
 * scrollToTop can pick the matching scroll view. scrollToTop finds that view through a view cache,
 * which onDestroyView empties. The arguments must be set before the view is created.
 */
package app.advice

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lordalin.my112.R

class AdviceDetailFragment : Fragment() {

    /**
     * Holds views from the current hierarchy, keyed by id. Only non-null results are stored, so a
     * miss is looked up again on the next call.
     */
    var viewCache: MutableMap<Int, View?> = mutableMapOf()
    /**
     * Stays -1 until onCreateView reads the argument, and scrollToTop treats -1 as no view yet.
     */
    private var adviceType = -1

    fun clearViewCache() {
        viewCache.clear()
    }

    // Looks up a view in the fragment's root view, caching the views found.
    fun findCachedView(resourceId: Int): View? {
        val viewFound = viewCache[resourceId]
        return if (viewFound == null) {
            val found = view?.findViewById<View>(resourceId)
            if (found != null) {
                viewCache[resourceId] = found
                found
            } else {
                null
            }
        } else {
            viewFound
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache drops views of the destroyed hierarchy, so a recreated view is looked
        // up afresh.
        clearViewCache()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Throws if the fragment has no arguments. A missing key reads as 0, which matches no type
        // and gives the text layout with empty title and message.
        adviceType = arguments!!.getInt(ARGUMENT_ADVICE_TYPE)
        return if (adviceType == KIT_DE_EMERGENCIA) {
            inflater.inflate(R.layout.fragment_detalle_consejo_kit_emergencia, container, false) as ViewGroup
        } else {
            val rootView = inflater.inflate(R.layout.fragment_detalle_consejo_texto, container, false) as ViewGroup
            val adviceTitle = rootView.findViewById<TextView>(R.id.tv_detalle_consejo_titulo)
            adviceTitle.text = titleFor(adviceType)
            val adviceMessage = rootView.findViewById<TextView>(R.id.tv_detalle_consejo_mensaje)
            adviceMessage.text = Html.fromHtml(messageFor(adviceType))
            // Only EN_CASA shows the second message. For other types it is INVISIBLE, which hides
            // it but keeps its space. For example, type 3 gets consejos_titulo_3 and
            // consejos_mensaje_3 with the second field hidden.
            if (adviceType == EN_CASA) {
                val adviceMessage2 = rootView.findViewById<TextView>(R.id.tv_detalle_consejo_mensaje2)
                adviceMessage2.text = Html.fromHtml(getString(R.string.consejos_mensaje_1_tab))
                adviceMessage2.visibility = View.VISIBLE
            } else {
                val adviceMessage2 = rootView.findViewById<TextView>(R.id.tv_detalle_consejo_mensaje2)
                adviceMessage2.visibility = View.INVISIBLE
            }
            rootView
        }
    }

    fun scrollToTop() {
        if (adviceType == -1) {
            return
        }
        if (adviceType == KIT_DE_EMERGENCIA) {
            // Must run while the view exists, because with no view the lookup returns null and the
            // non-null cast throws.
            val scrollView = findCachedView(R.id.sv_detalle_consejo_kit) as ScrollView
            scrollView.scrollTo(0, 0)
        } else {
            val scrollView = findCachedView(R.id.sv_detalle_consejo_texto) as ScrollView
            scrollView.scrollTo(0, 0)
        }
    }

    /**
     * Types 1 and 3 to 8 map to their title resource, and any other value maps to an empty string.
     * messageFor uses the same mapping for the message text.
     */
    private fun titleFor(type: Int): String {
        return when (type) {
            EN_CASA -> getString(R.string.consejos_titulo_1)
            EN_LA_CALLE -> getString(R.string.consejos_titulo_3)
            LLAMADAS -> getString(R.string.consejos_titulo_4)
            TELEFONO_PALABRA -> getString(R.string.consejos_titulo_5)
            VIDEOLLAMADA -> getString(R.string.consejos_titulo_6)
            ENVIO_VIDEO -> getString(R.string.consejos_titulo_7)
            REFERENCIA_CORDENADAS -> getString(R.string.consejos_titulo_8)
            else -> ""
        }
    }

    private fun messageFor(type: Int): String {
        return when (type) {
            EN_CASA -> getString(R.string.consejos_mensaje_1)
            EN_LA_CALLE -> getString(R.string.consejos_mensaje_3)
            LLAMADAS -> getString(R.string.consejos_mensaje_4)
            TELEFONO_PALABRA -> getString(R.string.consejos_mensaje_5)
            VIDEOLLAMADA -> getString(R.string.consejos_mensaje_6)
            ENVIO_VIDEO -> getString(R.string.consejos_mensaje_7)
            REFERENCIA_CORDENADAS -> getString(R.string.consejos_mensaje_8)
            else -> ""
        }
    }

    companion object {
        const val ARGUMENT_ADVICE_TYPE = "tipo_detalle_consejo"

        private const val EN_CASA = 1
        private const val EN_LA_CALLE = 3
        private const val LLAMADAS = 4
        private const val TELEFONO_PALABRA = 5
        private const val VIDEOLLAMADA = 6
        private const val ENVIO_VIDEO = 7
        private const val REFERENCIA_CORDENADAS = 8
        const val KIT_DE_EMERGENCIA = 2
    }
}

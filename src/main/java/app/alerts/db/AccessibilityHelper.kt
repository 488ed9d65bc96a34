/*
 * Opens the system accessibility settings and reports whether accessibility with touch exploration
 * is turned on.
 */
package app.alerts.db

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.accessibility.AccessibilityManager

object AccessibilityHelper {

    fun openAccessibilitySettings(context: Context){
        Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).let {
            context.startActivity(it)
        }
    }

    /**
     * True only when accessibility is enabled and touch exploration, as used by screen readers, is
     * also on.
     */
    fun isAccessibilityServiceActive(context: Context): Boolean {
        val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        return accessibilityManager.isEnabled && accessibilityManager.isTouchExplorationEnabled
    }
}

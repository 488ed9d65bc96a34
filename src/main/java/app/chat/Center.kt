package app.chat

import android.graphics.drawable.Drawable
import config.AppConfig

/** A centre of the catalogue (CenterRepository). Its id is also its CenterType code. */
class Center(
    val id: Int,
    val name: String,
    val flag: Drawable?,
    val icon: Drawable?,
    val dialNumber: String,
    val smsNumber: String,
    val tracking: Boolean
) {
    /** The centre's server, ending in "/". */
    val url: String get() = AppConfig.serverUrl + id + "/"
}

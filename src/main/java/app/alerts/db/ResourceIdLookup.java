/*
 * Turns a resource name into its generated drawable or string id by reading the static field of
 * that name from R.drawable or R.string through reflection. It returns -1 and logs an error when
 * no such field exists or it cannot be read.
 */
package app.alerts.db;

import com.lordalin.my112.R;

public final class ResourceIdLookup {

    public static final ResourceIdLookup INSTANCE = new ResourceIdLookup();

    private ResourceIdLookup() {
    }

    public final int getDrawableId(String nombre) {
        try {
            return R.drawable.class.getField(nombre).getInt(null);
        } catch (Exception e) {
            AppLogger.INSTANCE.logError("GestorResourceId", "getDrawableId(" + nombre + "): " + e);
            return -1;
        }
    }

    public final int getStringId(String nombre) {
        try {
            return R.string.class.getField(nombre).getInt(null);
        } catch (Exception e) {
            AppLogger.INSTANCE.logError("GestorResourceId", "getStringId(" + nombre + "): " + e);
            return -1;
        }
    }
}

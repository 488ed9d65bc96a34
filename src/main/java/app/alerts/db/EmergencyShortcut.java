package app.alerts.db;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.lordalin.my112.EmergenciaActivity;
import com.lordalin.my112.R;

import java.util.Collections;

/**
 * The launcher's dynamic emergency shortcut. It opens EmergenciaActivity with the same action and
 * extra as the home-screen widget.
 */
public final class EmergencyShortcut {

    public static final EmergencyShortcut instance = new EmergencyShortcut();

    private EmergencyShortcut() {
    }

    public void addEmergencyShortcut(Context context) {
        Intent intent = new Intent(context, EmergenciaActivity.class);
        intent.putExtra("SHOW_BACK_BUTTON", false);
        // EmergenciaActivity.handleShortcutIntent checks this action.
        intent.setAction("EMERGENCIA_SHORTCUT");
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "emergencia")
                .setShortLabel(context.getString(R.string.emergencia))
                .setLongLabel(context.getString(R.string.llamada_emergencia))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_shortcut_emergencia))
                .setIntent(intent)
                .build();
        // The same id replaces the earlier shortcut, so each start leaves one.
        ShortcutManagerCompat.addDynamicShortcuts(context, Collections.singletonList(shortcut));
    }
}

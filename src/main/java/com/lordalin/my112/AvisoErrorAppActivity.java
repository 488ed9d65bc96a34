/*
 * Shows a full-screen warning chosen by the integer "tipo" extra: 0 shows the root warning and 1
 * the integrity warning, while any other value, including the -1 used when the extra is missing,
 * leaves at once through the back action. Back never returns to an earlier screen; it always
 * starts ExitActivity.
 */
package com.lordalin.my112;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lordalin.my112.util.salida_rapida.ExitActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AvisoErrorAppActivity extends AppCompatActivity {
    public Map views = new LinkedHashMap();
    public static final Companion Companion = new Companion();

    /**
     * Looks up a view by resource id once and keeps it in the views map; a missing id returns null
     * and is not stored, so each later call searches again.
     */
    public View findCachedView(int i) {
        Map map = this.views;
        View viewFindViewById = (View) map.get(i);
        if (viewFindViewById == null) {
            viewFindViewById = findViewById(i);
            if (viewFindViewById == null) {
                return null;
            }
            map.put(i, viewFindViewById);
        }
        return viewFindViewById;
    }

    @Override
    public void onBackPressed() {
        ExitActivity.Companion.start(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aviso_error_app);
        setSupportActionBar((Toolbar) findCachedView(R.id.toolbar));
        int intExtra = getIntent().getIntExtra("tipo", -1);
        if (intExtra != 0) {
            if (intExtra != 1) {
                onBackPressed();
                return;
            } else {
                ((TextView) findCachedView(R.id.tv_aviso_error_mensaje)).setText(getString(R.string.aviso_integridad));
                return;
            }
        }
        ((TextView) findCachedView(R.id.tv_aviso_error_mensaje)).setText(getString(R.string.aviso_root));
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

/*
 * Shows the list of advice entries. Each entry's tag picks the detail shown by
 * DetallesConsejoActivity, and a quick-exit action hands off to ExitActivity.
 */
package com.lordalin.my112;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lordalin.my112.util.salida_rapida.ExitActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ConsejosActivity extends BaseActivity {

    public Map vistas = new LinkedHashMap();

    @Override
    public View obtenerVista(int i) {
        Map map = this.vistas;
        View view = (View) map.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = findViewById(i);
            if (findViewById == null) {
                return null;
            }
            map.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }

    /**
     * The clicked view's tag must hold an integer as text. A tag of "3" sends tag_consejo 3 to the
     * detail screen.
     */
    public final void mostrarConsejo(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intent intent = new Intent(this, DetallesConsejoActivity.class);
        intent.putExtra("tag_consejo", Integer.parseInt(view.getTag().toString()));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lordalin.my112.R.layout.activity_consejos);
        configurarToolbarSegunIntent();
    }

    /**
     * Starts ExitActivity through its companion start method.
     */
    public final void salidaRapida(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        ExitActivity.Companion.start(this);
    }
}

/*
 * Shows the same disclaimer raw resource as HTML-rendered text, read in onCreate once the layout
 * and toolbar are set up. Unlike AvisoLegalActivity, it reads on the UI thread and has no accept
 * step.
 */
package com.lordalin.my112;

import kotlin.io.TextStreamsKt;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AvisoLegalMenuActivity extends BaseActivity {
    public Map views = new LinkedHashMap();

    /**
     * Reads the whole resource on the calling thread, the UI thread when called from onCreate;
     * setContentView must run first or obtenerVista returns null. Read errors are rethrown
     * unwrapped.
     */
    private final void loadDisclaimer() {
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.disclaimer_2024)));
            String texto = TextStreamsKt.readText(bufferedReader);
            bufferedReader.close();
            ((TextView) obtenerVista(R.id.tv_aviso_legal)).setText(Html.fromHtml(texto));
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Per-id view cache; ids that are not found return null and stay uncached.
     */
    @Override
    public View obtenerVista(int i) {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aviso_legal_menu);
        configurarToolbarSegunIntent();
        loadDisclaimer();
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

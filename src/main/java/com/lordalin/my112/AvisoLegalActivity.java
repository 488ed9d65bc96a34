/*
 * Shows the legal disclaimer and records the user's acceptance of it. onCreate starts a background
 * thread that reads the disclaimer raw resource, then posts the text back to the UI thread to
 * render as HTML. Accepting only goes ahead when the terms switch is on: it stores
 * condicionesAceptadas as true in encrypted preferences, opens ConfiguracionAniActivity and
 * finishes; otherwise a message dialog asks the user to accept.
 */
package com.lordalin.my112;

import kotlin.io.TextStreamsKt;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import app.alerts.db.EncryptedPrefs;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

import app.dialogs.MessageDialog;

public final class AvisoLegalActivity extends BaseActivity {
    public Map views = new LinkedHashMap();

    /**
     * Runs on the worker thread started by loadDisclaimer; any read failure is rethrown there
     * unchanged through rethrow, so it never reaches the activity's own code.
     */
    private static final void readDisclaimer(final AvisoLegalActivity activity) {
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(activity.getResources().openRawResource(R.raw.disclaimer_2024)));
            final String texto = TextStreamsKt.readText(bufferedReader);
            bufferedReader.close();
            // The TextView may only be touched on the UI thread, so the text read here is handed
            // back through runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AvisoLegalActivity.showDisclaimer(activity, texto);
                }
            });
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private static final void showDisclaimer(AvisoLegalActivity activity, String texto) {
        ((TextView) activity.obtenerVista(R.id.tv_aviso_legal)).setText(Html.fromHtml(texto));
    }

    private final void loadDisclaimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AvisoLegalActivity.readDisclaimer(AvisoLegalActivity.this);
            }
        }).start();
    }

    public final void aceptarCondiciones(View view) {
        if (((com.google.android.material.switchmaterial.SwitchMaterial) obtenerVista(R.id.sw_terminos_condiciones)).isChecked()) {
            EncryptedPrefs.INSTANCE.putBoolean(this, "condicionesAceptadas", true);
            startActivity(new Intent(this, ConfiguracionAniActivity.class));
            // Finishing takes this screen off the back stack, so going back from the next screen
            // does not return to the disclaimer.
            finish();
            return;
        }
        String string = getString(R.string.atencion);
        String string2 = getString(R.string.debe_aceptar_condiciones);
        new MessageDialog(this, string, string2).show();
    }

    /**
     * Caches each found view by id in views; a null lookup is not cached and is retried on the
     * next call.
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
        setContentView(R.layout.activity_aviso_legal);
        configurarToolbar(false);
        loadDisclaimer();
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

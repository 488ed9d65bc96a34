/*
 * Initial-setup step for backup SMS. onCreate shows the tracking switch only for an enabled
 * centre, then fills the fields from EncryptedPrefs. finalizarConfiguracion saves both switches
 * and the monthly limit, marks "backupConfigurado", and moves on to centre subscription. Views
 * come through the id cache in obtenerVista.
 */
package com.lordalin.my112;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.switchmaterial.SwitchMaterial;

import app.alerts.db.CenterRepository;
import app.alerts.db.EncryptedPrefs;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ConfiguracionBackupActivity extends BaseActivity {

    public Map vistas = new LinkedHashMap();

    /**
     * The tracking switch is shown only when the saved centre (the default code if none is saved)
     * is enabled.
     */
    private final void actualizarVisibilidadTracking() {
        int centroGuardado = EncryptedPrefs.INSTANCE.getInt2(this, "ultimoCentro", CenterRepository.CenterType.Default.getCode());
        int idCentro = CenterRepository.INSTANCE.findCenterById(centroGuardado).getId();
        if (CenterRepository.INSTANCE.isEnabled(idCentro)) {
            ((SwitchMaterial) obtenerVista(com.lordalin.my112.R.id.sw_sms_tracking)).setVisibility(View.VISIBLE);
        } else {
            ((SwitchMaterial) obtenerVista(com.lordalin.my112.R.id.sw_sms_tracking)).setVisibility(View.GONE);
        }
    }

    private final void cargarValores() {
        EncryptedPrefs encryptedPrefs = EncryptedPrefs.INSTANCE;
        ((EditText) obtenerVista(com.lordalin.my112.R.id.et_sms_por_mes)).setText(String.valueOf(encryptedPrefs.getInt2(this, "backupLimiteSms", 30)));
        ((SwitchMaterial) obtenerVista(com.lordalin.my112.R.id.sw_sms_emergencia)).setChecked(encryptedPrefs.getBoolean2(this, "backupSmsEmergencia", false));
        ((SwitchMaterial) obtenerVista(com.lordalin.my112.R.id.sw_sms_tracking)).setChecked(encryptedPrefs.getBoolean2(this, "backupSmsTracking", false));
    }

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lordalin.my112.R.layout.activity_configuracion_backup);
        configurarToolbar(false);
        actualizarVisibilidadTracking();
        cargarValores();
    }

    /**
     * Saves the screen's values, marks backup setup as done and opens SuscripcionCentrosActivity
     * as part of initial setup with no back button. This screen is then finished, so back does not
     * return to it.
     */
    public final void finalizarConfiguracion(View view) {
        Intent intent;
        Intrinsics.checkNotNullParameter(view, "view");
        EncryptedPrefs encryptedPrefs = EncryptedPrefs.INSTANCE;
        encryptedPrefs.putBoolean2(this, "backupSmsEmergencia", ((SwitchMaterial) obtenerVista(com.lordalin.my112.R.id.sw_sms_emergencia)).isChecked());
        encryptedPrefs.putBoolean2(this, "backupSmsTracking", ((SwitchMaterial) obtenerVista(com.lordalin.my112.R.id.sw_sms_tracking)).isChecked());
        // An empty field stores 0; text "20" stores 20.
        encryptedPrefs.putInt2(this, "backupLimiteSms", !Intrinsics.areEqual(((EditText) obtenerVista(com.lordalin.my112.R.id.et_sms_por_mes)).getText().toString(), "") ? Integer.parseInt(((EditText) obtenerVista(com.lordalin.my112.R.id.et_sms_por_mes)).getText().toString()) : 0);
        encryptedPrefs.putBoolean2(this, "backupConfigurado", true);
        intent = new Intent(this, SuscripcionCentrosActivity.class);
        intent.putExtra("CONFIGURACION_INICIAL", true);
        intent.putExtra("SHOW_BACK_BUTTON", false);
        startActivity(intent);
        finish();
    }
}

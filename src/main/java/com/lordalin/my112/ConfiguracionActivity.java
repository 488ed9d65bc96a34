/*
 * Runs the settings screen. It fills in the number, the monthly SMS count and the switches from
 * EncryptedPrefs, and each switch writes its key back as soon as it changes; the monthly SMS limit
 * is written only in onPause. onCreate sets up the toolbar, shows or hides rows with
 * actualizarOpciones, then loads values and attaches listeners with cargarPreferencias.
 * cambiarNumero clears the setup: it resets the stored number, unsubscribes each saved centre and
 * restarts at ConfiguracionAniActivity, closing the home screen as well. Views are fetched through
 * obtenerVista, which caches them by id in vistas.
 */
package com.lordalin.my112;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.lordalin.my112.widget.EmergenciaWidgetProvider;

import app.alerts.db.AccessibilityHelper;
import app.alerts.db.AppLogger;
import app.alerts.db.CenterRepository;
import app.alerts.db.CenterStore;
import app.alerts.db.EncryptedPrefs;
import app.alerts.db.NoticeStore;
import app.alerts.db.PermissionManager;
import app.chat.RecordRow;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class ConfiguracionActivity extends BaseActivity {

    /**
     * Cache of views keyed by their Integer id, filled lazily by obtenerVista so each id is looked
     * up with findViewById once.
     */
    public Map vistas = new LinkedHashMap();

    /**
     * Wipes the stored number and subscriptions so setup starts again. The preferences are reset
     * first, then the centres are unsubscribed, "configurado" is cleared and the widget is
     * refreshed before any screen changes.
     */
    public final void cambiarNumero(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        final EncryptedPrefs encryptedPrefs = EncryptedPrefs.INSTANCE;
        // Restores the defaults the setup screens read: prefix "+34", country "espana", both backup
        // SMS switches off, and the month's SMS count reset.
        encryptedPrefs.putString2(this, "aniPrefijo", "+34");
        encryptedPrefs.putString2(this, "ani", "0");
        encryptedPrefs.putString2(this, "paisSeleccionado", "espana");
        encryptedPrefs.putBoolean2(this, "backupSmsTracking", false);
        encryptedPrefs.putBoolean2(this, "backupSmsEmergencia", false);
        encryptedPrefs.resetSmsCount(this);

        // Desuscribirse de todos los centros
        ArrayList<RecordRow> centrosSuscritos = CenterStore.INSTANCE.getSubscribed(this);
        // For each centre the label is used to unsubscribe its topic, mark it unsubscribed and
        // delete its notices. An empty list goes straight on.
        for (final RecordRow center : centrosSuscritos) {
            // Cancelar el registro del centro suscrito
            FirebaseMessaging.getInstance().unsubscribeFromTopic(center.getLabel());
            
            // Marcar el centro como no suscrito
            CenterStore.INSTANCE.setSubscription(this, center.getRowId(), center.getLabel(), false);
            
            // Eliminar historial de avisos del centro
            NoticeStore.INSTANCE.removeByChannel(this, center.getLabel());
        }
        // Cleared only after the centres are gone, so the stored state never reads as configured
        // while subscriptions are still being removed.
        EncryptedPrefs.INSTANCE.putBoolean2(this, "configurado", false);
        
        // Actualizar widget tras desuscribir los centros
        EmergenciaWidgetProvider.Companion.requestUpdate(this);
        
        // The setup screen is started before the home screen and this one are finished, so there
        // is still a screen to show once both close.
        startActivity(new Intent(this, ConfiguracionAniActivity.class));

        // HomeActivity.Companion.getCurrent may be null when no home screen is open, and then only
        // this screen is finished.
        HomeActivity.Companion companion = HomeActivity.Companion;
        if (companion.getCurrent() != null) {
            Activity current = companion.getCurrent();
            Intrinsics.checkNotNull(current);
            current.finish();
        }
        finish();
    }

    /**
     * The SMS tracking switch is shown only when the saved centre is enabled. The log controls are
     * shown only when "menuLogActivado" is set. Hidden rows are GONE, so
     * they take no space.
     */
    private final void actualizarOpciones() {
        // With no "ultimoCentro" saved, the Default centre type's code is used. That code is
        // mapped to a centre record, and its id decides whether the tracking switch appears.
        int centroGuardado = EncryptedPrefs.INSTANCE.getInt2(this, "ultimoCentro", CenterRepository.CenterType.Default.getCode());
        int idCentro = CenterRepository.INSTANCE.findCenterById(centroGuardado).getId();
        if (CenterRepository.INSTANCE.isEnabled(idCentro)) {
            ((SwitchMaterial) obtenerVista(com.lordalin.my112.R.id.sw_sms_tracking_configuracion)).setVisibility(View.VISIBLE);
        } else {
            ((SwitchMaterial) obtenerVista(com.lordalin.my112.R.id.sw_sms_tracking_configuracion)).setVisibility(View.GONE);
        }
        
        // Mostrar opción de logs solo si está activado el menú de logs
        boolean menuLogActivado = EncryptedPrefs.INSTANCE.getBoolean2(this, "menuLogActivado", false);
        if (menuLogActivado) {
            obtenerVista(com.lordalin.my112.R.id.div_logs).setVisibility(View.VISIBLE);
            ((android.widget.TextView)obtenerVista(com.lordalin.my112.R.id.tv_configuracion_logs)).setVisibility(View.VISIBLE);
            ((SwitchMaterial)obtenerVista(com.lordalin.my112.R.id.sw_configuracion_logs)).setVisibility(View.VISIBLE);
        } else {
            obtenerVista(com.lordalin.my112.R.id.div_logs).setVisibility(View.GONE);
            ((android.widget.TextView)obtenerVista(com.lordalin.my112.R.id.tv_configuracion_logs)).setVisibility(View.GONE);
            ((SwitchMaterial)obtenerVista(com.lordalin.my112.R.id.sw_configuracion_logs)).setVisibility(View.GONE);
        }
    }

    private final void cargarPreferencias() {
        EncryptedPrefs encryptedPrefs = EncryptedPrefs.INSTANCE;
        // Missing keys fall back to "+34" for the prefix and to an empty number.
        String prefijo = encryptedPrefs.getString2(this, "aniPrefijo", "+34");
        String numero = encryptedPrefs.getString2(this, "ani", "");
        TextView textView = (TextView) obtenerVista(com.lordalin.my112.R.id.tv_configuracion_numero);
        Locale locale = Locale.US;
        // Prefix and number joined by a space, e.g. "+34" and "600000000" give "+34 600000000". With
        // no stored number this shows "+34 ". Locale.US keeps the formatting fixed.
        String format = String.format(locale, "%s %s", Arrays.copyOf(new Object[]{prefijo, numero}, 2));
        Intrinsics.checkNotNullExpressionValue(format, "format(locale, format, *args)");
        textView.setText(format);
        TextView textView2 = (TextView) obtenerVista(com.lordalin.my112.R.id.tv_sms_enviados);
        // The resource string is used as a format with one integer argument. For example, 3 SMS
        // sent this month fills its placeholder with 3.
        String formatoSmsEnviados = getString(com.lordalin.my112.R.string.sms_enviados_este_mes);
        Intrinsics.checkNotNullExpressionValue(formatoSmsEnviados, "getString(R.string.sms_enviados_este_mes)");
        String format2 = String.format(locale, formatoSmsEnviados, Arrays.copyOf(new Object[]{Integer.valueOf(encryptedPrefs.getSmsSentThisMonth(this))}, 1));
        Intrinsics.checkNotNullExpressionValue(format2, "format(locale, format, *args)");
        textView2.setText(format2);
        ((SwitchMaterial) obtenerVista(com.lordalin.my112.R.id.sw_sms_emergencia_configuracion)).setChecked(encryptedPrefs.getBoolean2(this, "backupSmsEmergencia", false));
        ((SwitchMaterial) obtenerVista(com.lordalin.my112.R.id.sw_sms_tracking_configuracion)).setChecked(encryptedPrefs.getBoolean2(this, "backupSmsTracking", false));
        ((EditText) obtenerVista(com.lordalin.my112.R.id.et_sms_por_mes_configuracion)).setText(String.valueOf(encryptedPrefs.getInt2(this, "backupLimiteSms", 0)));
        ((SwitchMaterial) obtenerVista(com.lordalin.my112.R.id.sw_sms_emergencia_configuracion)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ConfiguracionActivity.guardarSmsEmergencia(ConfiguracionActivity.this, compoundButton, isChecked);
            }
        });
        ((SwitchMaterial) obtenerVista(com.lordalin.my112.R.id.sw_sms_tracking_configuracion)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ConfiguracionActivity.guardarSmsTracking(ConfiguracionActivity.this, compoundButton, isChecked);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionManager.INSTANCE.hasOutgoingCallsPermission(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionManager.INSTANCE.hasSmsPermission(this);
        }
        ((SwitchMaterial) obtenerVista(com.lordalin.my112.R.id.sw_configuracion_modo_interfaz)).setChecked(EncryptedPrefs.INSTANCE.getBoolean2(this, "modoAccesible", false));
        ((SwitchMaterial) obtenerVista(com.lordalin.my112.R.id.sw_configuracion_modo_interfaz)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ConfiguracionActivity.guardarModoAccesible(ConfiguracionActivity.this, compoundButton, isChecked);
            }
        });
        
        ((SwitchMaterial)obtenerVista(com.lordalin.my112.R.id.sw_configuracion_logs)).setChecked(EncryptedPrefs.INSTANCE.getBoolean2(this, "mostrarLogs", false));
        ((SwitchMaterial)obtenerVista(com.lordalin.my112.R.id.sw_configuracion_logs)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ConfiguracionActivity.guardarMostrarLogs(ConfiguracionActivity.this, compoundButton, isChecked);
            }
        });
    }

    /**
     * Stores the choice and also passes it straight to AppLogger.setLogEnabled, so logging turns
     * on or off at once and is not only saved for later.
     */
    private static final void guardarMostrarLogs(ConfiguracionActivity activity, CompoundButton buttonView, boolean isChecked) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        EncryptedPrefs.INSTANCE.putBoolean2(activity, "mostrarLogs", isChecked);
        AppLogger.INSTANCE.setLogEnabled(isChecked);
    }

    /**
     * Only saves "modoAccesible"; this screen does not change its own layout when it flips.
     */
    private static final void guardarModoAccesible(ConfiguracionActivity activity, CompoundButton buttonView, boolean isChecked) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        EncryptedPrefs.INSTANCE.putBoolean2(activity, "modoAccesible", isChecked);
    }

    /**
     * Saves the emergency backup SMS flag as soon as the switch changes.
     */
    private static final void guardarSmsEmergencia(ConfiguracionActivity activity, CompoundButton buttonView, boolean isChecked) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        EncryptedPrefs.INSTANCE.putBoolean2(activity, "backupSmsEmergencia", isChecked);
    }

    /**
     * Saves the tracking backup SMS flag as soon as the switch changes.
     */
    private static final void guardarSmsTracking(ConfiguracionActivity activity, CompoundButton buttonView, boolean isChecked) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        EncryptedPrefs.INSTANCE.putBoolean2(activity, "backupSmsTracking", isChecked);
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

    /**
     * Hands off to AccessibilityHelper to open the system accessibility settings.
     */
    public final void mostrarAjustesAccesibilidad(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        AccessibilityHelper.INSTANCE.openAccessibilitySettings(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lordalin.my112.R.layout.activity_configuracion);
        configurarToolbarSegunIntent();
        actualizarOpciones();
        cargarPreferencias();
    }

    @Override
    protected void onPause() {
        int parseInt;
        if (!Intrinsics.areEqual(((EditText) obtenerVista(com.lordalin.my112.R.id.et_sms_por_mes_configuracion)).getText().toString(), "")) {
            parseInt = Integer.parseInt(((EditText) obtenerVista(com.lordalin.my112.R.id.et_sms_por_mes_configuracion)).getText().toString());
        } else {
            parseInt = 0;
        }
        EncryptedPrefs.INSTANCE.putInt2(this, "backupLimiteSms", parseInt);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
    }
}

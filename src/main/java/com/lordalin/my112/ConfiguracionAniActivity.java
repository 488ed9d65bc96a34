/*
 * Collects the phone number and country prefix during setup and passes them to
 * ValidacionCodigoSMSActivity. On creation it may warn about a changed SIM, requests phone
 * permissions, registers with LocationTracker when location permission is held, and warns when
 * offline. onResume refreshes the country button and prefix from the stored country.
 * finalizarConfiguracion can start AutoSubscriber and then waits for either its callback or a
 * 15-second Timer; both paths end in cancelarEspera. The static instancia lets other classes reach
 * the latest instance through Companion.
 */
package com.lordalin.my112;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import app.alerts.db.AutoSubscriber;
import app.alerts.db.EncryptedPrefs;
import app.alerts.db.ConnectivityChecker;
import app.alerts.db.LocationTracker;
import app.alerts.db.PermissionManager;
import app.dialogs.LoadingDialog;
import app.dialogs.MessageDialog;

import listeners.LocationUpdateListener;
import listeners.SubscriptionCallback;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class ConfiguracionAniActivity extends BaseActivity implements LocationUpdateListener, SubscriptionCallback {

    public static final Companion Companion = new Companion(null);
    /**
     * Set to the newest instance in onCreate and returned by obtenerInstancia.
     */
    private static ConfiguracionAniActivity instancia;
    /**
     * Not assigned in this class, so it stays at 0.
     */
    private int codigoSolicitud;
    /**
     * Loading dialog shown while the auto-subscription runs; null until finalizarConfiguracion
     * creates it.
     */
    private LoadingDialog cancelador;
    /**
     * Validation screen intent, built in finalizarConfiguracion and kept here so cancelarEspera
     * can start it later.
     */
    private Intent intentDestino;
    /**
     * Timer for the 15-second wait; null until an auto-subscription starts.
     */
    private Timer temporizador;
    public Map vistas = new LinkedHashMap();

    @Override
    public int getRequestCode() {
        return this.codigoSolicitud;
    }

    /**
     * matches() requires the whole field text to fit the platform's Patterns.PHONE expression, not
     * just part of it.
     */
    private final boolean validarTelefono() {
        return Patterns.PHONE.matcher(((EditText) obtenerVista(com.lordalin.my112.R.id.et_num_telefono)).getText()).matches();
    }

    /**
     * Ends the wait for the auto-subscription. It cancels and purges the timer, closes the loading
     * dialog, starts the stored validation intent and closes this screen. Both the timer task and
     * alCompletarVerificacion call it on the UI thread.
     */
    private static final void cancelarEspera(ConfiguracionAniActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Timer timer = activity.temporizador;
        if (timer != null) {
            timer.cancel();
        }
        Timer timer2 = activity.temporizador;
        if (timer2 != null) {
            timer2.purge();
        }
        LoadingDialog loadingDialog = activity.cancelador;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        activity.startActivity(activity.intentDestino);
        activity.finish();
    }

    /**
     * Connectivity is checked first, then number format. Only when both pass is the
     * accessible-mode choice saved and validation started; this screen stays open unless the
     * auto-subscription ran first (cancelarEspera closes it).
     */
    public final void finalizarConfiguracion(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        if (ConnectivityChecker.INSTANCE.isOnline(this)) {
            if (validarTelefono()) {
                EncryptedPrefs.INSTANCE.putBoolean2(this, "modoAccesible", ((SwitchMaterial) obtenerVista(com.lordalin.my112.R.id.sw_modo_interfaz)).isChecked());
                Intent intent = new Intent(this, ValidacionCodigoSMSActivity.class);
                // Stored in the field because the wait path starts it later from cancelarEspera.
                this.intentDestino = intent;
                Intrinsics.checkNotNull(intent);
                intent.putExtra("validacion_sms_num_telefono", ((EditText) obtenerVista(com.lordalin.my112.R.id.et_num_telefono)).getText().toString());
                Intent intent2 = this.intentDestino;
                Intrinsics.checkNotNull(intent2);
                // The prefix is taken from the label as shown, including its "+", for example
                // "+34".
                intent2.putExtra("validacion_sms_prefijo", ((TextView) obtenerVista(com.lordalin.my112.R.id.tv_prefijo)).getText().toString());
                // While the auto-subscription runs, validation waits for it or for 15 s (cancelarEspera).
                if (EncryptedPrefs.INSTANCE.getBoolean2(this, "autoSuscribirse", true)) {
                    this.cancelador = new LoadingDialog(this, getString(com.lordalin.my112.R.string.realizando_configuracion_inicial));
                    this.cancelador.show();
                    this.temporizador = new Timer();
                    this.temporizador.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread, so the dialog and activity
                            // work are posted to the UI thread.
                            runOnUiThread(() -> cancelarEspera(ConfiguracionAniActivity.this));
                        }
                    }, 15000L);
                    // This activity is also passed as the SubscriptionCallback; its
                    // alCompletarVerificacion moves on to validation.
                    AutoSubscriber.INSTANCE.start(this, this);
                    return;
                }
                // Without auto-subscription the validation screen opens at once and this screen
                // stays on the back stack.
                startActivity(this.intentDestino);
                return;
            }
            // A number that fails validarTelefono only shows a dialog; nothing is saved.
            String string = getString(com.lordalin.my112.R.string.numero_incorrecto_titulo);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.numero_incorrecto_titulo)");
            String string2 = getString(com.lordalin.my112.R.string.numero_incorrecto_mensaje);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.numero_incorrecto_mensaje)");
            new MessageDialog(this, string, string2).show();
            return;
        }
        // Offline: only a warning is shown; the number is not checked or saved.
        String string3 = getString(com.lordalin.my112.R.string.atencion);
        Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.atencion)");
        String string4 = getString(com.lordalin.my112.R.string.internet_necesario);
        Intrinsics.checkNotNullExpressionValue(string4, "getString(R.string.internet_necesario)");
        new MessageDialog(this, string3, string4).show();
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
        setContentView(com.lordalin.my112.R.layout.activity_configuracion_ani);
        instancia = this;
        configurarToolbar(false);
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            Intrinsics.checkNotNull(extras);
            // The "sim_modificada" extra makes the screen explain why setup is shown again.
            if (extras.getBoolean("sim_modificada", false)) {
                String string = getString(com.lordalin.my112.R.string.atencion);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.atencion)");
                String string2 = getString(com.lordalin.my112.R.string.modificacion_sim);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.modificacion_sim)");
                new MessageDialog(this, string, string2).show();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionManager.INSTANCE.requestPhonePermissions(this, true);
        }
        // Before Android M permissions are granted at install time, so location tracking starts
        // without a check; from M on it needs location permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionManager.INSTANCE.hasLocationPermission(this)) {
            LocationTracker locationTracker = LocationTracker.INSTANCE;
            locationTracker.addCallback(this);
            locationTracker.checkLocationSettings(this, this);
        }
        ((SwitchMaterial) obtenerVista(com.lordalin.my112.R.id.sw_modo_interfaz)).setChecked(EncryptedPrefs.INSTANCE.getBoolean2(this, "modoAccesible", false));
        if (!ConnectivityChecker.INSTANCE.isOnline(this)) {
            String string3 = getString(com.lordalin.my112.R.string.atencion);
            Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.atencion)");
            String string4 = getString(com.lordalin.my112.R.string.sin_internet);
            Intrinsics.checkNotNullExpressionValue(string4, "getString(R.string.sin_internet)");
            new MessageDialog(this, string3, string4).show();
        }
    }

    @Override
    protected void onDestroy() {
        LocationTracker.INSTANCE.removeCallback(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionManager.INSTANCE.hasRequiredPermissions(this)) {
            finish();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionManager.INSTANCE.hasLocationPermission(this)) {
            LocationTracker locationTracker = LocationTracker.INSTANCE;
            locationTracker.addCallback(this);
            locationTracker.checkLocationSettings(this, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EncryptedPrefs encryptedPrefs = EncryptedPrefs.INSTANCE;
        String paisSeleccionado = encryptedPrefs.getString2(this, "paisSeleccionado", "espana");
        String[] stringArray = getResources().getStringArray(com.lordalin.my112.R.array.key_paises);
        Intrinsics.checkNotNullExpressionValue(stringArray, "resources.getStringArray(R.array.key_paises)");
        int indexOf = ArraysKt.indexOf(stringArray, paisSeleccionado);
        ((Button) obtenerVista(com.lordalin.my112.R.id.b_seleccionar_pais)).setText(getResources().getStringArray(com.lordalin.my112.R.array.paises)[indexOf]);
        TextView textView = (TextView) obtenerVista(com.lordalin.my112.R.id.tv_prefijo);
        String format = String.format("+%s", Arrays.copyOf(new Object[]{getResources().getStringArray(com.lordalin.my112.R.array.prefijos)[indexOf]}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        textView.setText(format);
    }

    /**
     * The choice is read back in onResume when the country screen closes.
     */
    public final void seleccionarPais(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        startActivity(new Intent(this, SeleccionPaisActivity.class));
    }

    @Override
    public void onLocationChanged(Location location) {
        Intrinsics.checkNotNullParameter(location, "location");
    }

    @Override
    public void alCompletarVerificacion(Context context, boolean verified) {
        Intrinsics.checkNotNullParameter(context, "context");
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ConfiguracionAniActivity.cancelarEspera(ConfiguracionAniActivity.this);
            }
        });
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        /**
         * Delegates to the static method so Java and Kotlin callers get the same instance.
         */
        public final ConfiguracionAniActivity obtenerInstancia() {
            return ConfiguracionAniActivity.obtenerInstancia();
        }
    }

    public static final ConfiguracionAniActivity obtenerInstancia() {
        return instancia;
    }
}

/*
 * Verifies the user's phone number by SMS during initial setup. onCreate reads the number and
 * prefix, shows a progress dialog, starts a 5 s timer, listens for location and starts the SMS
 * Retriever. Whichever comes first sends the first code request through SmsCodeRequester: a known
 * location (nearest centre) or the timer (random centre, empty location). The code handed to
 * guardarCodigoEnviado is what a typed or SMS-detected code is checked against in verificarCodigo.
 * A match saves the SIM config, registers with the centre and opens the next setup screen. Failed
 * requests move through untried centres in excluirCentroYReintentar until every centre has been
 * tried.
 */
package com.lordalin.my112;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.alerts.db.AlarmScheduler;
import app.alerts.db.AutoSubscriber;
import app.alerts.db.CenterRepository;
import app.alerts.db.DeviceInfo;
import app.alerts.db.EncryptedPrefs;
import app.alerts.db.LocationTracker;
import app.alerts.db.NotificationHelper;
import app.alerts.db.PermissionManager;
import app.alerts.db.ServerRequestManager;
import app.alerts.db.SimConfigStore;
import app.alerts.db.SmsCodeRequester;
import app.alerts.db.AppLogger;
import app.chat.Center;
import app.dialogs.LoadingDialog;
import app.dialogs.MessageDialog;
import receivers.SmsReceiver;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import kotlin.jvm.functions.Function1;

import com.lordalin.my112.widget.EmergenciaWidgetProvider;

import listeners.LocationUpdateListener;
import listeners.SmsCodeListener;
import listeners.ServerRequestCallbacks;
import listeners.SubscriptionCallback;
import listeners.ValidationCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class ValidacionCodigoSMSActivity extends BaseActivity implements LocationUpdateListener, ValidationCallback, SmsCodeListener, ServerRequestCallbacks, SubscriptionCallback {
    public static final Companion companion = new Companion(null);
    /**
     * This is the expected code, set only by guardarCodigoEnviado. While it is still null,
     * areEqual fails for any input, so every attempt shows the incorrect-code dialog.
     */
    private String codigoSms;
    /**
     * Set when the SMS Retriever was started before any location was known, so that
     * onLocationChanged sends the request. It is cleared when the location arrives or when the 5 s
     * timer fires, whichever happens first.
     */
    private boolean esperandoLocalizacion;
    /**
     * These three flags record which path has already sent a code request: the 5 s timer, SMS
     * setup with a known location, or a later location update. puedeSolicitarCodigo refuses while
     * any of them is set, and nothing here clears them, so at most one of these paths sends a
     * request. Retries from excluirCentroYReintentar do not check the flags.
     */
    private boolean pendienteTimer;
    private boolean solicitudCodigo;
    private boolean solicitudUbicacion;
    /**
     * The 5 s fallback timer. It is cancelled and set to null once a location-based centre has
     * been chosen.
     */
    private Timer timerSolicitud;
    private String numTelefono = "";
    private String prefijo = "";
    private LoadingDialog dialogoProgreso;
    /**
     * Centres whose code request has failed. Its size compared with the repository's centre count
     * decides when every centre has been tried, and its size + 1 is the attempt number shown in
     * the progress text.
     */
    private ArrayList centrosProbados = new ArrayList();
    /**
     * The centre used for the code request and later for registration. verificarCodigo and
     * excluirCentroYReintentar require it to be non-null.
     */
    private Center centro;
    /**
     * The 15 s fallback started by verificarCodigo when automatic subscription is on. onDestroy
     * and finalizarConfiguracionInicial cancel it.
     */
    private Timer timerConfiguracion;
    private LoadingDialog dialogoConfiguracion;
    /**
     * verificarCodigo chooses this before either the 15 s timer or the subscription completion
     * launches it, so neither launch path sees it null.
     */
    private Intent siguienteIntent;
    /**
     * Static, so it is shared by every instance. onCreate sets it, onDestroy clears it, and
     * onSuccess checks it before touching dialogs.
     */
    private static boolean activityVisible;
    private SmsReceiver smsReceiver;
    /**
     * Returned by getRequestCode to the callbacks that receive this activity.
     */
    private final int requestCode = 1;
    /**
     * Maps each view id to the view found by obtenerVista.
     */
    public Map cacheVistas;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public ValidacionCodigoSMSActivity() {
        this.cacheVistas = new LinkedHashMap();
    }

    /**
     * verificacion is 0 for a typed code (confirmar) and 1 for an SMS-detected one
     * (onCodigoDetectado), and it is passed unchanged to sendRegistration. On a match the method
     * persists the subscriber id, prefix and number, cancels notification 17, refreshes the widget
     * and schedules automatic requests before choosing the next screen.
     */
    private final void verificarCodigo(String validationCode, int verificacion) {
        if (Intrinsics.areEqual(this.codigoSms, validationCode)) {
            SimConfigStore.INSTANCE.saveSimConfig(this, DeviceInfo.INSTANCE.getZeroSubscriberId(this), this.prefijo, this.numTelefono);
            NotificationHelper.INSTANCE.cancelNotification(this, 17);
            EmergenciaWidgetProvider.Companion.requestUpdate(this);
            AlarmScheduler alarmScheduler = AlarmScheduler.INSTANCE;
            Context applicationContext = getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
            alarmScheduler.scheduleAutomaticRequests(applicationContext);
            Center center = this.centro;
            Intrinsics.checkNotNull(center);
            // Registration is sent only when the current centre is not the default type. Without a
            // last known location, a new empty Location is sent with request code 50.
            if (center.getId() != CenterRepository.CenterType.Default.getCode()) {
                if (LocationTracker.INSTANCE.getLastLocation() == null) {
                    Location location = new Location("");
                    ServerRequestManager serverRequestManager = ServerRequestManager.INSTANCE;
                    Center center2 = this.centro;
                    Intrinsics.checkNotNull(center2);
                    serverRequestManager.sendRegistration(this, center2, location, verificacion, this, 50);
                } else {
                    ServerRequestManager serverRequestManager2 = ServerRequestManager.INSTANCE;
                    Center center3 = this.centro;
                    Intrinsics.checkNotNull(center3);
                    Location lastLocation = LocationTracker.INSTANCE.getLastLocation();
                    Intrinsics.checkNotNull(lastLocation);
                    serverRequestManager2.sendRegistration(this, center3, lastLocation, verificacion, this, 50);
                }
            }
            EncryptedPrefs encryptedPrefs = EncryptedPrefs.instance;
            boolean backupConfigurado = encryptedPrefs.getBoolean2(this, "backupConfigurado", false);
            boolean suscripcionesConfigurado = encryptedPrefs.getBoolean2(this, "suscripcionesConfigurado", false);
            // The next screen is the first unfinished setup step. Backup configuration comes
            // first, then centre subscriptions (opened with CONFIGURACION_INICIAL and no back
            // arrow), and otherwise home.
            if (!backupConfigurado) {
                this.siguienteIntent = new Intent(this, ConfiguracionBackupActivity.class);
            } else if (!suscripcionesConfigurado) {
                Intent intent = new Intent(this, SuscripcionCentrosActivity.class);
                this.siguienteIntent = intent;
                Intrinsics.checkNotNull(intent);
                intent.putExtra("CONFIGURACION_INICIAL", true);
                Intent intent2 = this.siguienteIntent;
                Intrinsics.checkNotNull(intent2);
                intent2.putExtra("SHOW_BACK_BUTTON", false);
            } else {
                this.siguienteIntent = new Intent(this, HomeActivity.class);
            }
            // autoSuscribirse defaults to true. In that case a loading dialog covers the automatic
            // subscription, and the next screen opens on alCompletarVerificacion or after 15 s,
            // whichever fires first. When it is false, the next screen opens at once.
            if (encryptedPrefs.getBoolean2(this, "autoSuscribirse", true)) {
                String string = getString(R.string.realizando_configuracion_inicial);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.reali…do_configuracion_inicial)");
                LoadingDialog loadingDialog = new LoadingDialog(this, string);
                this.dialogoConfiguracion = loadingDialog;
                loadingDialog.show();
                Timer timer = new Timer();
                this.timerConfiguracion = timer;
                Intrinsics.checkNotNull(timer);
                // Move on to the next screen after 15 s even if the automatic subscription has not answered
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(() -> mostrarSiguientePantalla(ValidacionCodigoSMSActivity.this));
                    }
                }, 15000L);
                AutoSubscriber.INSTANCE.start(this, this);
            } else {
                startActivity(this.siguienteIntent);
                // ConfiguracionAniActivity must have a live instance here, or checkNotNull throws.
                // Finishing it together with this screen removes both from the back stack.
                Activity instancia = ConfiguracionAniActivity.Companion.obtenerInstancia();
                Intrinsics.checkNotNull(instancia);
                instancia.finish();
                finish();
            }
        } else {
            // On a mismatch the screen stays open, so the user can type the code again or wait for
            // the SMS.
            String string2 = getString(R.string.codigo_incorrecto_titulo);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.codigo_incorrecto_titulo)");
            String string3 = getString(R.string.codigo_incorrecto_mensaje);
            Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.codigo_incorrecto_mensaje)");
            new MessageDialog(this, string2, string3).show();
        }
    }

    /**
     * Runs on the UI thread when the 15 s timer fires. It closes the configuration dialog, if one
     * was shown, and launches the chosen screen. It then finishes ConfiguracionAniActivity's
     * instance and this activity.
     */
    private static void mostrarSiguientePantalla(ValidacionCodigoSMSActivity validacionCodigoSMSActivity) {
        LoadingDialog loadingDialog = validacionCodigoSMSActivity.dialogoConfiguracion;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        validacionCodigoSMSActivity.startActivity(validacionCodigoSMSActivity.siguienteIntent);
        Activity instancia = ConfiguracionAniActivity.Companion.obtenerInstancia();
        Intrinsics.checkNotNull(instancia);
        instancia.finish();
        validacionCodigoSMSActivity.finish();
    }

    /**
     * Reached through alCompletarVerificacion when the automatic subscription finishes. The 15 s
     * timer is cancelled first, so its pending task cannot launch the next screen a second time.
     */
    private static final void finalizarConfiguracionInicial(ValidacionCodigoSMSActivity validacionCodigoSMSActivity) {
        Intrinsics.checkNotNullParameter(validacionCodigoSMSActivity, "this$0");
        Timer timer = validacionCodigoSMSActivity.timerConfiguracion;
        if (timer != null) {
            timer.cancel();
        }
        Timer timer2 = validacionCodigoSMSActivity.timerConfiguracion;
        if (timer2 != null) {
            timer2.purge();
        }
        LoadingDialog loadingDialog = validacionCodigoSMSActivity.dialogoConfiguracion;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        validacionCodigoSMSActivity.startActivity(validacionCodigoSMSActivity.siguienteIntent);
        Activity instancia = ConfiguracionAniActivity.Companion.obtenerInstancia();
        Intrinsics.checkNotNull(instancia);
        instancia.finish();
        validacionCodigoSMSActivity.finish();
    }

    /**
     * Returns true only when none of the three request flags is set.
     */
    private boolean puedeSolicitarCodigo() {
        return (this.solicitudCodigo || this.solicitudUbicacion || this.pendienteTimer) ? false : true;
    }

    /**
     * Synchronized so that overlapping failure callbacks cannot interleave their updates to centro
     * and centrosProbados. It adds the current centre to the tried list. If every centre has been
     * tried, it shows the server error; otherwise it picks an untried random centre and requests
     * the code again.
     */
    public final synchronized void excluirCentroYReintentar() {
        AppLogger appLogger = AppLogger.INSTANCE;
        Center center = this.centro;
        Intrinsics.checkNotNull(center);
        appLogger.logDebug("ValidacionCodigoSMSActivity", "excluirCentroActualizarCentroValidacion - centro: " + center.getName());
        if (this.centro != null) {
            ArrayList arrayList = this.centrosProbados;
            Center center2 = this.centro;
            Intrinsics.checkNotNull(center2);
            arrayList.add(center2);
        }
        // For example, with 4 centres in the repository, the fourth failed centre makes the list
        // size 4 and ends the retries with the error dialog.
        if (this.centrosProbados.size() == CenterRepository.instance.getCenters().size()) {
            appLogger.logDebug("ValidacionCodigoSMSActivity", "excluirCentroActualizarCentroValidacion: Se han probado todos los centros");
            runOnUiThread(() -> mostrarErrorServidor(this));
            return;
        }
        appLogger.logDebug("ValidacionCodigoSMSActivity", "excluirCentroActualizarCentroValidacion: Seleccionando otro centro...");
        boolean yaExcluido;
        // Draw random centres until one that has not been tried yet comes up
        do {
            this.centro = CenterRepository.instance.randomCenter();
            Center center3 = this.centro;
            Intrinsics.checkNotNull(center3);
            appLogger.logDebug("ValidacionCodigoSMSActivity", "excluirCentroActualizarCentroValidacion: Probando con " + center3.getName());
            yaExcluido = false;
            for (Object probado : this.centrosProbados) {
                Center centroActual = this.centro;
                Intrinsics.checkNotNull(centroActual);
                if (((Center) probado).getId() == centroActual.getId()) {
                    appLogger.logDebug("ValidacionCodigoSMSActivity", "excluirCentroActualizarCentroValidacion: Ya estaba excluido");
                    yaExcluido = true;
                }
            }
        } while (yaExcluido);
        // Uses the last known location, or a new empty Location when none is known.
        Location location = LocationTracker.INSTANCE.getLastLocation() == null ? new Location("") : LocationTracker.INSTANCE.getLastLocation();
        Intrinsics.checkNotNull(location);
        // The progress text is updated before the request, so it shows the new attempt: after one
        // failure out of 3 centres it reads "(2/3)".
        runOnUiThread(() -> actualizarProgresoSolicitud(this));
        SmsCodeRequester smsCodeRequester = SmsCodeRequester.INSTANCE;
        Center center4 = this.centro;
        Intrinsics.checkNotNull(center4);
        smsCodeRequester.requestValidationCode(this, center4, location, this.numTelefono, this.prefijo, this, this);
    }

    /**
     * Rewrites the progress text as attempt/total, where attempt is the number of tried centres +
     * 1. It does nothing if the dialog has already been dismissed and set to null.
     */
    private static final void actualizarProgresoSolicitud(ValidacionCodigoSMSActivity validacionCodigoSMSActivity) {
        Intrinsics.checkNotNullParameter(validacionCodigoSMSActivity, "this$0");
        LoadingDialog loadingDialog = validacionCodigoSMSActivity.dialogoProgreso;
        if (loadingDialog != null) {
            loadingDialog.updateMessage(validacionCodigoSMSActivity.getString(R.string.solicitando_codigo) + " (" + (validacionCodigoSMSActivity.centrosProbados.size() + 1) + '/' + CenterRepository.instance.getCenters().size() + ')');
        }
    }

    /**
     * Shown once every centre has failed. The progress dialog is dismissed and set to null, so
     * later result handlers skip it, and then the server-error dialog is shown.
     */
    private static final void mostrarErrorServidor(ValidacionCodigoSMSActivity validacionCodigoSMSActivity) {
        Intrinsics.checkNotNullParameter(validacionCodigoSMSActivity, "this$0");
        LoadingDialog loadingDialog = validacionCodigoSMSActivity.dialogoProgreso;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        validacionCodigoSMSActivity.dialogoProgreso = null;
        String string = validacionCodigoSMSActivity.getString(R.string.atencion);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.atencion)");
        String string2 = validacionCodigoSMSActivity.getString(R.string.error_peticion_servidor);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.error_peticion_servidor)");
        new MessageDialog(validacionCodigoSMSActivity, string, string2).show();
    }

    /**
     * The null check registers the receiver only once, and onDestroy unregisters that same
     * instance. The filter listens for the SMS Retriever's SMS_RETRIEVED broadcast.
     */
    private final void registrarReceptorSms() {
        if (this.smsReceiver == null) {
            this.smsReceiver = new SmsReceiver(this);
            IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            // From API 26 the overload that takes flags is used with RECEIVER_EXPORTED, so the
            // broadcast, which Play services sends from another app, can be delivered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(this.smsReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(this.smsReceiver, intentFilter);
            }
        }
    }

    /**
     * Starts the SMS Retriever; VoidCallback ignores its success and alFallarRecuperacionSms
     * ignores its failure. The SMS receiver is registered next. With a known location, the 5 s
     * timer is dropped and the code is requested from the nearest centre, or from a random one if
     * that is the default type. Without one, esperandoLocalizacion leaves the request to
     * onLocationChanged or the timer.
     */
    private final void iniciarRecuperacionSms() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        Intrinsics.checkNotNullExpressionValue(client, "getClient(this)");
        Task task = client.startSmsRetriever();
        Intrinsics.checkNotNullExpressionValue(task, "client.startSmsRetriever()");
        Function1 alIniciarRecuperacion = VoidCallback.INSTANCE;
        task.addOnSuccessListener(resultado -> alIniciarRecuperacion.invoke(resultado));
        task.addOnFailureListener(ValidacionCodigoSMSActivity::alFallarRecuperacionSms);
        registrarReceptorSms();
        if (LocationTracker.INSTANCE.getLastLocation() != null) {
            Timer timer = this.timerSolicitud;
            if (timer != null) {
                timer.cancel();
            }
            Timer timer2 = this.timerSolicitud;
            if (timer2 != null) {
                timer2.purge();
            }
            this.timerSolicitud = null;
            CenterRepository centerRepository = CenterRepository.instance;
            Location lastLocation = LocationTracker.INSTANCE.getLastLocation();
            Intrinsics.checkNotNull(lastLocation);
            double latitude = lastLocation.getLatitude();
            Location lastLocation2 = LocationTracker.INSTANCE.getLastLocation();
            Intrinsics.checkNotNull(lastLocation2);
            this.centro = centerRepository.nearestCenter(this, latitude, lastLocation2.getLongitude());
            Center center = this.centro;
            Intrinsics.checkNotNull(center);
            if (center.getId() == CenterRepository.CenterType.Default.getCode()) {
                this.centro = centerRepository.randomCenter();
            }
            if (puedeSolicitarCodigo()) {
                this.solicitudCodigo = true;
                SmsCodeRequester smsCodeRequester = SmsCodeRequester.INSTANCE;
                Center center2 = this.centro;
                Intrinsics.checkNotNull(center2);
                Location lastLocation3 = LocationTracker.INSTANCE.getLastLocation();
                Intrinsics.checkNotNull(lastLocation3);
                smsCodeRequester.requestValidationCode(this, center2, lastLocation3, this.numTelefono, this.prefijo, this, this);
                return;
            }
            return;
        }
        this.esperandoLocalizacion = true;
    }

    private static void alFallarRecuperacionSms(Exception exc) {
        Intrinsics.checkNotNullParameter(exc, "it");
    }

    /**
     * Missing keys fall back to "" for the number and "+34" for the prefix. With no extras at all,
     * both fields keep their initial "", which onCreate rejects.
     */
    private final void leerExtrasIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String string = extras.getString("validacion_sms_num_telefono", "");
            Intrinsics.checkNotNullExpressionValue(string, "extras.getString(KEY_NUM_TELEFONO, \"\")");
            this.numTelefono = string;
            String string2 = extras.getString("validacion_sms_prefijo", "+34");
            Intrinsics.checkNotNullExpressionValue(string2, "extras.getString(KEY_PREFIJO, \"+34\")");
            this.prefijo = string2;
        }
    }

    /**
     * Button handler. An empty field shows a warning; otherwise the typed text is verified with
     * verificacion 0.
     */
    public final void confirmar(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        if (Intrinsics.areEqual(((EditText) obtenerVista(R.id.et_codigo_validar)).getText().toString(), "")) {
            String string = getString(R.string.atencion);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.atencion)");
            String string2 = getString(R.string.debe_introducir_codigo);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.debe_introducir_codigo)");
            new MessageDialog(this, string, string2).show();
        } else {
            verificarCodigo(((EditText) obtenerVista(R.id.et_codigo_validar)).getText().toString(), 0);
        }
    }

    @Override
    public void guardarCodigoEnviado(String codigoEnviado) {
        Intrinsics.checkNotNullParameter(codigoEnviado, "codigoEnviado");
        this.codigoSms = codigoEnviado;
    }

    @Override
    public void alCompletarVerificacion(Context context, boolean cancelado) {
        Intrinsics.checkNotNullParameter(context, "context");
        runOnUiThread(() -> finalizarConfiguracionInicial(this));
    }

    /**
     * Only views that are found get cached. A missing id returns null and is searched for again on
     * the next call.
     */
    @Override
    public View obtenerVista(int id) {
        Map cache = this.cacheVistas;
        View vista = (View) cache.get(id);
        if (vista == null) {
            View encontrada = findViewById(id);
            if (encontrada != null) {
                cache.put(id, encontrada);
                return encontrada;
            }
            return null;
        }
        return vista;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before configurarToolbarSegunIntent, which looks up the toolbar
        // inside it.
        setContentView(R.layout.activity_validacion_codigo_sms);
        configurarToolbarSegunIntent();
        activityVisible = true;
        leerExtrasIntent();
        // A missing number or prefix, either empty or the literal text "null", stops here with an
        // error dialog. In that case no timer, location listener or SMS retrieval is started.
        if (Intrinsics.areEqual(this.numTelefono, "") || Intrinsics.areEqual(this.numTelefono, "null") || Intrinsics.areEqual(this.prefijo, "") || Intrinsics.areEqual(this.prefijo, "null")) {
            String string = getString(R.string.atencion);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.atencion)");
            String string2 = getString(R.string.error_obtener_ani);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.error_obtener_ani)");
            new MessageDialog(this, string, string2).show();
            return;
        }
        String string3 = getString(R.string.solicitando_codigo);
        // With no centre tried yet and, for example, 5 centres in the repository, the text ends in
        // "(1/5)".
        String str = string3 + " (" + (this.centrosProbados.size() + 1) + '/' + CenterRepository.instance.getCenters().size() + ')';
        LoadingDialog loadingDialog = new LoadingDialog(this, str);
        this.dialogoProgreso = loadingDialog;
        loadingDialog.show();
        Timer timer = new Timer();
        this.timerSolicitud = timer;
        Intrinsics.checkNotNull(timer);
        // Without a location after 5 s, request the code from a random centre
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread. pendienteTimer is set before the request, so a
                // later location update cannot send a second one.
                ValidacionCodigoSMSActivity.this.esperandoLocalizacion = false;
                ValidacionCodigoSMSActivity.this.centro = CenterRepository.instance.randomCenter();
                if (ValidacionCodigoSMSActivity.this.puedeSolicitarCodigo()) {
                    ValidacionCodigoSMSActivity.this.pendienteTimer = true;
                    Location location = new Location("");
                    SmsCodeRequester smsCodeRequester = SmsCodeRequester.INSTANCE;
                    ValidacionCodigoSMSActivity validacionCodigoSMSActivity = ValidacionCodigoSMSActivity.this;
                    Center center = validacionCodigoSMSActivity.centro;
                    Intrinsics.checkNotNull(center);
                    smsCodeRequester.requestValidationCode(validacionCodigoSMSActivity, center, location, ValidacionCodigoSMSActivity.this.numTelefono, ValidacionCodigoSMSActivity.this.prefijo, ValidacionCodigoSMSActivity.this, ValidacionCodigoSMSActivity.this);
                }
            }
        }, 5000L);
        // checkLocationSettings runs only on API 23 and above, and only when location permission
        // is already granted.
        LocationTracker.INSTANCE.addCallback(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionManager.INSTANCE.hasLocationPermission(this)) {
            LocationTracker.INSTANCE.checkLocationSettings(this, this);
        }
        // Called last, after timerSolicitud exists, because with a known location it cancels that
        // timer and sends the request itself.
        iniciarRecuperacionSms();
    }

    @Override
    protected void onDestroy() {
        activityVisible = false;
        LocationTracker.INSTANCE.removeCallback(this);
        // Their threads would otherwise outlive the screen and act on it.
        if (this.timerSolicitud != null) {
            this.timerSolicitud.cancel();
        }
        if (this.timerConfiguracion != null) {
            this.timerConfiguracion.cancel();
        }
        SmsReceiver smsReceiver = this.smsReceiver;
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        super.onDestroy();
    }

    @Override
    public int getRequestCode() {
        return this.requestCode;
    }

    @Override
    public void onFailure(int requestCode, int errorCode) {
        // Only a failed code request (60) moves on to another centre; a failed registration (50) does not.
        if (requestCode == 60) excluirCentroYReintentar();
    }

    @Override
    public void onLocationChanged(Location location) {
        Intrinsics.checkNotNullParameter(location, "location");
        LocationTracker.INSTANCE.removeCallback(this);
        AppLogger appLogger = AppLogger.INSTANCE;
        appLogger.logDebug("ValidacionCodigoSMSActivity", "onNewLocation");
        if (this.esperandoLocalizacion) {
            this.esperandoLocalizacion = false;
            Timer timer = this.timerSolicitud;
            if (timer != null) {
                timer.cancel();
            }
            Timer timer2 = this.timerSolicitud;
            if (timer2 != null) {
                timer2.purge();
            }
            this.timerSolicitud = null;
            CenterRepository centerRepository = CenterRepository.instance;
            this.centro = centerRepository.nearestCenter(this, location.getLatitude(), location.getLongitude());
            Center center = this.centro;
            Intrinsics.checkNotNull(center);
            if (center.getId() == CenterRepository.CenterType.Default.getCode()) {
                this.centro = centerRepository.randomCenter();
            }
            appLogger.logDebug("ValidacionCodigoSMSActivity", "onNewLocation: solicitarCodigoValidacion()");
            if (puedeSolicitarCodigo()) {
                this.solicitudUbicacion = true;
                SmsCodeRequester smsCodeRequester = SmsCodeRequester.INSTANCE;
                Center center2 = this.centro;
                Intrinsics.checkNotNull(center2);
                smsCodeRequester.requestValidationCode(this, center2, location, this.numTelefono, this.prefijo, this, this);
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, int resultCode) {
        if (activityVisible) {
            runOnUiThread(() -> manejarErrorServicio(requestCode, resultCode, this));
        }
    }

    /**
     * For request 60, result 3107 retries with another centre, and result 3106 closes the progress
     * dialog and shows the user-error dialog. Any other combination, including every result of the
     * registration request (50), only closes the progress dialog. Any exception thrown here is
     * caught and ignored.
     */
    private static final void manejarErrorServicio(int requestCode, int resultCode, ValidacionCodigoSMSActivity validacionCodigoSMSActivity) {
        Intrinsics.checkNotNullParameter(validacionCodigoSMSActivity, "this$0");
        try {
            if (requestCode == 60 && resultCode == 3107) {
                validacionCodigoSMSActivity.excluirCentroYReintentar();
            } else {
                if (requestCode != 60 || resultCode != 3106) {
                    LoadingDialog loadingDialog = validacionCodigoSMSActivity.dialogoProgreso;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    validacionCodigoSMSActivity.dialogoProgreso = null;
                    return;
                }
                LoadingDialog loadingDialog2 = validacionCodigoSMSActivity.dialogoProgreso;
                if (loadingDialog2 != null) {
                    loadingDialog2.dismiss();
                }
                validacionCodigoSMSActivity.dialogoProgreso = null;
                String string = validacionCodigoSMSActivity.getString(R.string.atencion);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.atencion)");
                String string2 = validacionCodigoSMSActivity.getString(R.string.error_peticion_usuario);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.error_peticion_usuario)");
                new MessageDialog(validacionCodigoSMSActivity, string, string2).show();
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public void onCodigoDetectado(String validationCode) {
        Intrinsics.checkNotNullParameter(validationCode, "codigo");
        ((EditText) obtenerVista(R.id.et_codigo_validar)).setText(validationCode);
        verificarCodigo(validationCode, 1);
    }

    public void onSubscriptionDone() {
    }
}

package com.lordalin.my112.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.lordalin.my112.R;
import com.lordalin.my112.TrackingActivity;

import listeners.LocationUpdateListener;
import listeners.ServerRequestCallbacks;

import app.alerts.db.AppLogger;
import app.alerts.db.CenterRepository;
import app.alerts.db.DeviceInfo;
import app.alerts.db.EncryptedPrefs;
import app.alerts.db.ConnectivityChecker;
import app.alerts.db.LocationReportBuilder;
import app.alerts.db.LocationTracker;
import app.alerts.db.NotificationHelper;
import app.alerts.db.ServerRequestManager;
import app.alerts.db.ZoneRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import app.chat.Center;

/**
 * Servicio en primer plano que sigue la posicion del dispositivo y la envia
 * a los centros con tracking habilitado cuya zona contiene la ubicacion.
 * Tras cada envio espera un intervalo que depende del nivel de bateria antes
 * de volver a escuchar la posicion.
 */
public final class TrackingService extends Service implements LocationUpdateListener, ServerRequestCallbacks
{
    /**
     * Holds the running flag, which is true from onStartCommand until onDestroy. The value is
     * static, so it reflects the last service instance.
     */
    public static final Companion Companion = new Companion();
    private static boolean running = false;
    /**
     * Returned as the request code for the tracking requests made with this object as listener.
     */
    private final int requestCode = 5;
    /**
     * Counts fixes received since the last processed one. Reset to 0 in onStartCommand and after
     * each processed fix.
     */
    private int fixCount;
    private Location lastLocation;
    /**
     * Time of the last server send or SMS prompt. It starts at 0, so the first SMS fallback is
     * never held back by the 30-minute window.
     */
    private long lastSmsTime;
    private Timer timer;

    public static final boolean isRunning() {
        return running;
    }

    /**
     * Punto de entrada principal del servicio.
     * Arranca el servicio en primer plano, inicializa el {@link LocationTracker},
     * carga las zonas y los centros y se registra como callback para recibir
     * eventos de ubicación.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = new Intent(this, TrackingActivity.class);
        intent.putExtra("SHOW_BACK_BUTTON", false);
        PendingIntent pendingContent;
        // FLAG_IMMUTABLE only exists from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            pendingContent = PendingIntent.getActivity(this, 1100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingContent = PendingIntent.getActivity(this, 1100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Notification notification = NotificationHelper.INSTANCE.buildTrackingNotification(this, pendingContent);
        // Must run early in onCreate so the service is in the foreground before the tracking setup
        // runs.
        startForeground(13, notification);
        DeviceInfo.INSTANCE.markConnectionStart();
        LocationTracker locationTracker = LocationTracker.INSTANCE;
        Context applicationContext = getApplicationContext();
        locationTracker.init(applicationContext);
        ZoneRepository zoneRepository = ZoneRepository.INSTANCE;
        zoneRepository.load(getApplicationContext());
        CenterRepository centerRepository = CenterRepository.INSTANCE;
        centerRepository.load(getApplicationContext());
        // The callback is registered last, so zones and centers are already loaded when the first
        // fix arrives.
        locationTracker.addCallback(this);
    }

    /**
     * Libera recursos al destruirse el servicio.
     * Cancela y elimina el {@link Timer} activo, elimina el servicio como callback
     * del {@link LocationTracker} y marca la bandera {@code running} a {@code false}.
     */
    @Override
    public void onDestroy() {
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            this.timer = null;
        }
        // Without this, the tracker would keep calling back into a destroyed service.
        LocationTracker.INSTANCE.removeCallback(this);
        running = false;
        super.onDestroy();
    }

    /**
     * Marca el servicio como en ejecución y reinicia el contador de lecturas.
     * @return START_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        fixCount = 0;
        return START_STICKY;
    }

    /**
     * No se utiliza binding, el servicio no proporciona interfaz IPC a otros componentes.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Procesa una nueva posición recibida del {@link LocationTracker}.
     * Descarta las dos primeras lecturas; con la tercera deja de escuchar
     * la ubicación y la procesa con {@link #handleLocation(Location)}.
     */
    @Override
    public void onLocationChanged(Location location) {
        this.lastLocation = location;

        // Null fixes also advance the counter and are never processed. Once the counter reaches 2,
        // the next non-null fix is handled.
        if (location == null || fixCount < 2) {
            fixCount++;
            return;
        }
        fixCount = 0;
        // Listening stops until the scheduled timer registers the callback again.
        LocationTracker.INSTANCE.removeCallback(this);

        handleLocation(this.lastLocation);
    }

    /**
     * Obtiene los centros cuya zona contiene la ubicación y se queda con los que
     * tienen el tracking habilitado.
     * Si {@link ConnectivityChecker} lo permite, envía la posición al servidor para cada centro.
     * Si no, y está activado el SMS de respaldo y han pasado más de 30 minutos desde
     * el último envío, muestra una notificación para enviar un SMS al primer centro.
     * Finalmente programa la siguiente comprobación.
     */
    private final void handleLocation(Location location) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        ArrayList centrosCruce = CenterRepository.INSTANCE.centersAt(location.getLatitude(), location.getLongitude());

        ArrayList<Center> centrosHabilitados = new ArrayList<>();
        for (Object obj : centrosCruce) {
            Center centro = (Center) obj;
            CenterRepository repo = CenterRepository.INSTANCE;
            int centroTipoId = centro.getId();
            if (repo.isEnabled(centroTipoId)) {
                centrosHabilitados.add(centro);
            }
        }

        if (!centrosHabilitados.isEmpty()) {
            ConnectivityChecker connectivityChecker = ConnectivityChecker.INSTANCE;
            Context applicationContext = getApplicationContext();
            if (connectivityChecker.isOnline(applicationContext)) {
                // Server sends also reset this time. The SMS prompt therefore waits 30 minutes
                // after any send, not only after the last SMS.
                this.lastSmsTime = currentTime;
                for (Center centro : centrosHabilitados) {
                    ServerRequestManager serverRequestManager = ServerRequestManager.INSTANCE;
                    serverRequestManager.sendTracking(getApplicationContext(), centro, location, this, 50);
                }
            } else {
                EncryptedPrefs encryptedPrefs = EncryptedPrefs.INSTANCE;
                Context applicationContext4 = getApplicationContext();
                if (encryptedPrefs.getBoolean2(applicationContext4, "backupSmsTracking", false)) {
                    long elapsed = currentTime - this.lastSmsTime;

                    // 1800000 milisegundos => 30 minutos
                    if (elapsed > 1800000) {
                        this.lastSmsTime = currentTime;
                        // Only the first enabled center is offered by SMS.
                        final Center centro = centrosHabilitados.get(0);

                        String body = LocationReportBuilder.INSTANCE.buildSimpleReport(this, centro, location);
                        Intent smsIntent = new Intent("android.intent.action.SENDTO");
                        // Needed because the intent is launched from outside an activity.
                        smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        smsIntent.setData(Uri.parse("smsto:" + centro.getSmsNumber()));
                        smsIntent.putExtra("sms_body", body);

                        PendingIntent pendingContent;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            pendingContent = PendingIntent.getActivity(this,
                                    1200, smsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            pendingContent = PendingIntent.getActivity(this,
                                    1200, smsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
                        notificationHelper.showNotificationWithIntent(
                                getApplicationContext(), getString(R.string.tracking_enviar_sms),
                                getString(R.string.mensaje_notificacion_sms_tracking),
                                NotificationHelper.NotificationChannelId.Acciones.getId(), 21,
                                pendingContent);
                    }
                }
            }
        }
        // Runs even when no center matched or nothing was sent, so listening always resumes.
        scheduleNextCheck();
    }

    /**
     * Programa la siguiente comprobación de ubicación según el nivel de batería:
     * - 50% o más: 1 minuto
     * - 25% o más: 5 minutos
     * - menos del 25%: 10 minutos
     * Si aún no han pasado 30 minutos desde el último envío,
     * ajusta el intervalo para que no supere el tiempo restante.
     * Crea un {@link Timer} con el intervalo calculado; al expirar, vuelve a
     * registrarse como callback del {@link LocationTracker}.
     * Llamado desde {@link #handleLocation(Location)} al finalizar cada lectura.
     */
    private final void scheduleNextCheck() {
        DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
        int batteryLevel = deviceInfo.getBatteryLevel(this);
        long interval = 60000L;
        if (batteryLevel >= 50) {
        } else {
            // Example: battery at 30% gives 300000 ms, which is 5 minutes.
            interval = batteryLevel >= 25 ? 300000L : 600000L;
        }
        long nowTime = Calendar.getInstance().getTimeInMillis();

        // Example: last send 28 minutes ago gives 120000 ms remaining, so a 5-minute interval is
        // cut to 2 minutes. Right after a send, the remaining time is about 30 minutes, so no
        // interval is cut.
        if ((this.lastSmsTime + 1800000L) - nowTime > 0) {
            long remaining = (this.lastSmsTime + 1800000L) - nowTime;
            if (remaining < interval) {
                interval = remaining;
            }
        }
        // The task runs on this Timer's own thread, not on the main thread. The Timer of the last
        // check is cancelled, so that its thread ends.
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                LocationTracker.INSTANCE.addCallback(TrackingService.this);
            }
        }, interval);
    }

    @Override
    public int getRequestCode() {
        return this.requestCode;
    }

    @Override
    public void onFailure(int requestCode, int errorCode) {
    }

    @Override
    public void onSuccess(int requestCode, int resultCode) {
        // Success callback of the tracking request; it only logs.
        AppLogger.INSTANCE.logDebug("TRACKING", "OK TRACKING");
    }

    /**
     * Companion del servicio {@link TrackingService} que proporciona
     * acceso al estado del servicio.
     */
    public static final class Companion {
        /**
         * Indica si el servicio está actualmente en ejecución.
         *
         * Lee la bandera interna {@code running} establecida en {@link TrackingService}
         * a {@code true} en {@code onStartCommand} y a {@code false} en {@code onDestroy}.
         *
         * @return {@code true} si el foreground service está activo.
         */
        public final boolean isRunning() {
            return TrackingService.isRunning();
        }

        private Companion() {
        }
    }
}

/*
 * Foreground service that checks the device position against stored proximity notices. onCreate
 * posts the monitoring notification, loads tracking, zone and centre data, and connects a Google
 * API client. onConnected asks the fused location provider for balanced-power updates.
 * onLocationChanged checks each fix against NoticeStore's recent notices outside the zone: a
 * notice not yet notified whose radius contains the fix raises a notification and is marked
 * notified, and an empty list stops the service. The static running flag, readable through
 * isRunning or Companion, is set on start and cleared on destroy.
 */
package com.lordalin.my112.services;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.lordalin.my112.R;
import com.lordalin.my112.SplashScreenActivity;

import config.AppConfig;

import app.alerts.db.CenterRepository;
import app.alerts.db.DeviceInfo;
import app.alerts.db.LocationTracker;
import app.alerts.db.NoticeStore;
import app.alerts.db.NotificationHelper;
import app.alerts.db.PermissionManager;
import app.alerts.db.ZoneRepository;
import app.chat.Aviso;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Servicio que monitoriza las posiciones del usuario en segundo plano.
 * Cuando el usuario entra dentro del radio de un aviso de proximidad,
 * muestra una notificación y marca el aviso como notificado.
 * Se ejecuta como servicio en primer plano.
 */
public final class MonitorizacionAvisosService extends IntentService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Static, so other components can check it without binding. It is true from onStartCommand
     * until onDestroy.
     */
    private static boolean running;

    /**
     * Compañero del servicio para conocer si está ejecutándose.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Location updates are requested only after this client connects.
     */
    private GoogleApiClient apiClient;
    private Location lastLocation;
    private int fixCount;

    public MonitorizacionAvisosService() {
        super("MonitorizacionAvisosService");
    }

    /**
     * The null check stops repeated calls from building a second client.
     */
    private final void connectApiClient() {
        if (this.apiClient == null) {
            this.apiClient = new GoogleApiClient.Builder(getApplicationContext(), this, this)
                    .addApi(LocationServices.API).build();
            GoogleApiClient googleApiClient = this.apiClient;
            if (googleApiClient != null) {
                googleApiClient.connect();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        return null;
    }

    /**
     * Reconnects the same client; onConnected then requests location updates again.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        GoogleApiClient googleApiClient = this.apiClient;
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Tapping the ongoing notification opens the splash with "desdeMonitorizacionAvisos" set
        // to true.
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.putExtra("desdeMonitorizacionAvisos", true);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 1300, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Intrinsics.checkNotNullExpressionValue(pendingIntent, "{\n            PendingInt…UPDATE_CURRENT)\n        }");
        } else {
            pendingIntent = PendingIntent.getActivity(this, 1300, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intrinsics.checkNotNullExpressionValue(pendingIntent, "{\n            PendingInt…UPDATE_CURRENT)\n        }");
        }
        // Goes foreground at once with id 14, which a service launched through
        // startForegroundService (as BootReceiver does from API 26) must do promptly.
        startForeground(14, NotificationHelper.INSTANCE.buildMonitoringNotification(this, pendingIntent));
        DeviceInfo.INSTANCE.markConnectionStart();
        LocationTracker locationTracker = LocationTracker.INSTANCE;
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        locationTracker.init(applicationContext);
        ZoneRepository zoneRepository = ZoneRepository.INSTANCE;
        Context applicationContext2 = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext2, "applicationContext");
        zoneRepository.load(applicationContext2);
        CenterRepository centerRepository = CenterRepository.instance;
        Context applicationContext3 = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext3, "applicationContext");
        centerRepository.load(applicationContext3);
        // Nothing is monitored until this connection reaches onConnected.
        connectApiClient();
    }

    @Override
    public void onDestroy() {
        GoogleApiClient googleApiClient = this.apiClient;
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        running = false;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    public static final boolean isRunning() {
        return running;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intrinsics.checkNotNullParameter(location, "location");
        this.lastLocation = location;
        this.fixCount = 0;
        NoticeStore noticeStore = NoticeStore.INSTANCE;
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        // Fetched again for every fix, so the next update sees changes made by markNotified or
        // elsewhere.
        ArrayList recentOutsideZone = noticeStore.findRecentOutsideZone(applicationContext);
        if (!recentOutsideZone.isEmpty()) {
            Iterator it = recentOutsideZone.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                Aviso aviso = (Aviso) next;
                // This Location exists only for distanceTo. With a radius of 200, a fix 150 m away
                // notifies and one 250 m away does not.
                Location location2 = new Location("");
                location2.setLatitude(aviso.getLatitud());
                location2.setLongitude(aviso.getLongitud());
                // distanceTo returns metres, so getRadio is compared as metres. Disabled notices
                // never notify.
                if (!aviso.isNotificado() && this.lastLocation.distanceTo(location2) < aviso.getRadio()) {
                    Intent intent2 = new Intent(getApplicationContext(), SplashScreenActivity.class);
                    // The "from" extra joins the environment code and the notice id with a hyphen,
                    // e.g. the code followed by "-5" for notice 5.
                    intent2.putExtra("from", AppConfig.INSTANCE.getEnvironment().getCode() + '-' + aviso.getId());
                    PendingIntent pendingIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Using the notice id as the request code gives each notice its own
                        // PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite one notice's
                        // "from" extra with another's.
                        pendingIntent = PendingIntent.getActivity(getApplicationContext(), aviso.getId(), intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        Intrinsics.checkNotNullExpressionValue(pendingIntent, "{\n                      …                        }");
                    } else {
                        pendingIntent = PendingIntent.getActivity(getApplicationContext(), aviso.getId(), intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                        Intrinsics.checkNotNullExpressionValue(pendingIntent, "{\n                      …                        }");
                    }
                    NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
                    Context applicationContext2 = getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext2, "applicationContext");
                    String string1 = getString(R.string.entrado_zona);
                    Intrinsics.checkNotNullExpressionValue(string1, "getString(R.string.entrado_zona)");
                    // The notification id is the notice id + 3000 (id 5 gives 3005). This keeps these
                    // ids apart from fixed ids such as 14 used by the foreground notification.
                    notificationHelper.showNotificationWithIntent(applicationContext2, string1, aviso.getTexto(), NotificationHelper.NotificationChannelId.Avisos.getId(), aviso.getId() + 3000, pendingIntent);
                    NoticeStore noticeStore2 = NoticeStore.INSTANCE;
                    Context applicationContext3 = getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext3, "applicationContext");
                    Intrinsics.checkNotNullExpressionValue(aviso, "aviso");
                    // 1: notified
                    noticeStore2.markNotified(applicationContext3, aviso, 1);
                }
            }
            // A non-empty list keeps the service alive even when no notice matched this fix.
            return;
        }
        // With no recent notices left there is nothing to watch; onDestroy then disconnects the
        // client and clears running.
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs for every start request. START_STICKY asks the system to restart the service if it
        // is killed.
        running = true;
        this.fixCount = 0;
        return START_STICKY;
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationRequest locationRequest = new LocationRequest();
        // Updates come at most every 300000 ms (5 min), and only after a 500 m move.
        locationRequest.setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(300000L);
        locationRequest.setFastestInterval(300000L);
        locationRequest.setSmallestDisplacement(500.0f);
        // From API 23 location permission is granted at runtime; without it no updates are
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context applicationContext = getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
            if (!PermissionManager.INSTANCE.hasLocationPermission(applicationContext)) {
                return;
            }
        }
        GoogleApiClient googleApiClient = this.apiClient;
        if (googleApiClient != null) {
            // Updates are delivered to this service's onLocationChanged.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Delegates to the static flag, which lives in the process: in a new process it reads
         * false until a start command arrives.
         */
        public final boolean isRunning() {
            return MonitorizacionAvisosService.isRunning();
        }
    }
}

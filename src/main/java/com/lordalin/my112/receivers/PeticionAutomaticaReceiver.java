package com.lordalin.my112.receivers;

import kotlin.jvm.internal.Intrinsics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import listeners.LocationUpdateListener;
import listeners.ServerRequestCallbacks;

import app.alerts.db.AlarmScheduler;
import app.alerts.db.CenterRepository;
import app.alerts.db.DeviceInfo;
import app.alerts.db.LocationTracker;
import app.alerts.db.ServerRequestManager;
import app.alerts.db.ZoneRepository;

/**
 * Receptor que realiza una petición automática con la ubicación actual del usuario.
 * Espera hasta conseguir una ubicación suficientemente precisa (< 4 km) o hasta
 * haber acumulado 3 actualizaciones, y luego lanza la petición.
 */
public final class PeticionAutomaticaReceiver extends BroadcastReceiver implements LocationUpdateListener, ServerRequestCallbacks {
    /**
     * Returned as this listener's request code by getRequestCode.
     */
    private final int requestCode = 7;
    private Context appContext;
    private Location bestLocation;
    private int fixCount;
    private int expectedResponses;
    private int responseCount;
    // Keeps the broadcast alive, and with it the process, until every centre has answered.
    private PendingResult pendingResult;

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    private synchronized void countResponse() {
        this.responseCount++;
        finishWhenAnswered();
    }

    private synchronized void finishWhenAnswered() {
        if (this.pendingResult != null && this.responseCount >= this.expectedResponses) {
            this.pendingResult.finish();
            this.pendingResult = null;
        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode) {
        countResponse();
    }

    @Override
    public void onSuccess(int requestCode, int resultCode) {
        countResponse();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Kept for onLocationChanged, which arrives later through the tracker callback.
        this.appContext = context.getApplicationContext();
        // The fixes and the answers arrive after onReceive returns.
        this.pendingResult = goAsync();
        DeviceInfo.INSTANCE.markConnectionStart();
        LocationTracker locationTracker = LocationTracker.INSTANCE;
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
        locationTracker.init(applicationContext);
        ZoneRepository zoneRepository = ZoneRepository.INSTANCE;
        Context applicationContext2 = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext2, "context.applicationContext");
        zoneRepository.load(applicationContext2);
        CenterRepository centerRepository = CenterRepository.instance;
        Context applicationContext3 = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext3, "context.applicationContext");
        centerRepository.load(applicationContext3);
        // From here on, onLocationChanged accumulates fixes until one meets the stop condition.
        locationTracker.addCallback(this);
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        Intrinsics.checkNotNullParameter(location, "location");
        // Keeps the most accurate fix seen so far. A lower getAccuracy value means a smaller error
        // radius in metres.
        if (this.bestLocation != null) {
            float accuracy = location.getAccuracy();
            Location bestLocation = this.bestLocation;
            Intrinsics.checkNotNull(bestLocation);
            if (accuracy < bestLocation.getAccuracy()) {
                this.bestLocation = location;
            }
        } else {
            this.bestLocation = location;
        }
        this.fixCount++;
        // Vale si se obtiene una ubicación con al menos 4 km de precisión o si hemos obtenido
        // más de 2 puntos de posición.
        if (location.getAccuracy() < 4000.0f || this.fixCount >= 3) {
            // Unregistering first keeps later fixes from sending a second request.
            LocationTracker.INSTANCE.removeCallback(this);
            AlarmScheduler alarmScheduler = AlarmScheduler.INSTANCE;
            Context context = this.appContext;
            Intrinsics.checkNotNull(context);
            Location location2 = this.bestLocation;
            Intrinsics.checkNotNull(location2);
            expectedResponses = alarmScheduler.notifyCentres(context, location2,
                    ServerRequestManager.RequestReason.BACKGROUND, this, true);
            // With no subscribed centre no answer comes, so the broadcast ends here.
            finishWhenAnswered();
        }
    }
}

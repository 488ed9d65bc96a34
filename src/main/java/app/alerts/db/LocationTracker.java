package app.alerts.db;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import app.avisos.AvisoListener2;

public final class LocationTracker {
    public static final LocationTracker INSTANCE = new LocationTracker();

    private static E0.b_2 fusedLocationClient;

    private static E0.d_2 locationCallback;

    private static LocationRequest locationRequest;

    private static HashMap callbacks = new HashMap();

    private static final Semaphore lock = new Semaphore(1);


    private static Location lastLocation;

    private LocationTracker() {

    }

    public static final void dispatchLocation(LocationTracker tracker, Location location) {
        tracker.notifyCallbacks(location);
    }

    public final void init(Context applicationContext) {
        if(fusedLocationClient == null) {
            E0.b_2 client = E0.f_2.a(applicationContext);
            fusedLocationClient = client;
        }

        if(locationRequest == null) {
            LocationRequest request = (new LocationRequest.Builder(100, 3000L)).setWaitForAccurateLocation(true).build();
            locationRequest = request;
        }

        if(locationCallback == null) {
            locationCallback = new LocationCallback();
        }

    }

    public final synchronized void addCallback(AvisoListener2 callback) {
        (new Thread(() -> {
            addCallbackAndStart(callback);
        })).start();
    }

    public final synchronized void removeCallback(AvisoListener2 callback) {
        (new Thread(() -> {
            removeCallbackAndStop(callback);
        })).start();
    }

    private final void notifyCallbacks(Location location) {
        Iterator iterator =  ((Set)callbacks.entrySet()).iterator();
        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
           ((AvisoListener2) entry.getValue()).onLocationUpdate(location);
        }

    }

    private static final void addCallbackAndStart(AvisoListener2 callback) {
        try {
            lock.acquire();
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
        // The first listener starts the location updates.
        if(callbacks.isEmpty()) {
            fusedLocationClient.a(locationRequest, locationCallback, Looper.getMainLooper());
        }

        callbacks.put(callback.getListenerId(), callback);
        lock.release();
        Location location = lastLocation;
        if(location != null) {
            callback.onLocationUpdate(location);
        }

    }

    private static final void removeCallbackAndStop(AvisoListener2 callback) {
        try {
            lock.acquire();
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
        callbacks.remove(callback.getListenerId());
        // The last listener stops the location updates.
        if(callbacks.isEmpty()) {
            fusedLocationClient.c(locationCallback);
        }

        lock.release();
    }

    public final void checkLocationSettings(Activity activity, final AvisoListener2 callback) {
        E0.g_2.a_2 builder = new E0.g_2.a_2();
        builder = builder.a(locationRequest);
        E0.l_2 settingsClient = E0.f_2.b(activity);
        settingsClient.d(builder.b()).d(exception -> resolveSettingsException(activity, exception));
    }

    public final Location getLastLocation() {
        return lastLocation;
    }

    public final void setLastLocation(Location location) {
        lastLocation = location;
    }

    private static final void resolveSettingsException(Activity activity, Exception exception) {
        if(exception instanceof k0.h_2) {
            try {
                ((k0.h_2)exception).b(activity, 900);
            } catch (IntentSender.SendIntentException e) {
                ;
            }
        }

    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

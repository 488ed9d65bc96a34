// Stands in for: the fused location provider that Google Play services runs on the device. Each
// request is handed on to Android's LocationManager (passive provider, which sees every fix), so a
// location set on the Robolectric device (ShadowLocationManager.simulateLocation) reaches the app
// as a fix, through LocationCallback (fused client) or LocationListener (old GoogleApiClient API).
package com.lordalin.my112.stubs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public final class LocationHost {

    /** App-side listener (LocationCallback or gms LocationListener) -> its LocationManager forwarder. */
    private static final Map<Object, android.location.LocationListener> forwarders = new IdentityHashMap<>();

    private LocationHost() {}

    static void request(Context context, LocationRequest request, Object appListener, Looper looper) {
        Looper target = looper != null ? looper : Looper.myLooper();
        if (target == null) {
            throw new IllegalStateException("Can't create handler inside thread that has not called Looper.prepare()");
        }
        android.location.LocationListener forwarder = location -> deliver(appListener, location);
        Runnable register = () -> {
            LocationManager manager = manager();
            synchronized (forwarders) {
                android.location.LocationListener old = forwarders.put(appListener, forwarder);
                if (old != null) {
                    manager.removeUpdates(old);
                }
            }
            manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                    request.getMinUpdateIntervalMillis(), request.getMinUpdateDistanceMeters(), forwarder, target);
        };
        runOn(Looper.getMainLooper(), register);
    }

    static void remove(Context context, Object appListener) {
        Runnable unregister = () -> {
            android.location.LocationListener forwarder;
            synchronized (forwarders) {
                forwarder = forwarders.remove(appListener);
            }
            if (forwarder != null) {
                manager().removeUpdates(forwarder);
            }
        };
        runOn(Looper.getMainLooper(), unregister);
    }

    static Location lastKnown(Context context) {
        return manager().getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
    }

    /** True while the app has location updates running (for tests). */
    public static boolean isRequesting(Object appListener) {
        synchronized (forwarders) {
            return forwarders.containsKey(appListener);
        }
    }

    /** Number of app listeners that currently receive fixes (for tests). */
    public static int activeRequests() {
        synchronized (forwarders) {
            return forwarders.size();
        }
    }

    private static void deliver(Object appListener, Location location) {
        if (appListener instanceof LocationCallback) {
            ((LocationCallback) appListener).onLocationResult(LocationResult.create(Collections.singletonList(location)));
        } else if (appListener instanceof com.google.android.gms.location.LocationListener) {
            ((com.google.android.gms.location.LocationListener) appListener).onLocationChanged(location);
        }
    }

    private static void runOn(Looper looper, Runnable r) {
        if (Looper.myLooper() == looper) {
            r.run();
        } else {
            new Handler(looper).post(r);
        }
    }

    /**
     * The device's LocationManager, that of the current Application: the app may keep a client made with an
     * earlier test's Application (its static state survives Robolectric's reset between tests).
     */
    private static LocationManager manager() {
        return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    }

    static void reset() {
        synchronized (forwarders) {
            forwarders.clear();
        }
    }
}

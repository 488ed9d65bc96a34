package com.lordalin.my112;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.alerts.db.CenterRepository;
import app.alerts.db.LocationTracker;
import com.lordalin.my112.stubs.ShadowFirebaseInstanceId;
import com.lordalin.my112.stubs.ShadowFirebaseMessaging;
import com.lordalin.my112.stubs.ShadowLocationServices;
import com.lordalin.my112.stubs.ShadowMapsInitializer;
import com.lordalin.my112.stubs.ShadowSmsRetrieverClient;

import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: letting time pass as on a phone, for the app's worker threads and its main looper. */
public final class Jobs {
    private Jobs() {}

    /** Lets up to the given seconds pass until the activity starts another one, and returns that intent (or null). */
    public static Intent nextStarted(Activity activity, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 5; i++) {
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            pass(200);
        }
        return null;
    }

    /**
     * A phone where the app runs for the first time. Robolectric gives each test a new Application but keeps static
     * state, and LocationTracker holds its client, its listeners and the last fix for the life of the process. The
     * stand-ins' own resetters are not run by Robolectric for shadows named in robolectric.properties.
     */
    public static void freshDevice() throws Exception {
        ShadowFirebaseMessaging.reset();
        ShadowFirebaseInstanceId.reset();
        ShadowLocationServices.reset();
        ShadowMapsInitializer.reset();
        ShadowSmsRetrieverClient.reset();
        for (String name : new String[] {"fusedLocationClient", "locationCallback", "locationRequest", "lastLocation"}) {
            field(name).set(null, null);
        }
        ((Map<?, ?>) field("callbacks").get(null)).clear();
        Semaphore lock = (Semaphore) field("lock").get(null);
        lock.drainPermits();
        lock.release();
        // What the splash screen loads at every start.
        LocationTracker.INSTANCE.init(RuntimeEnvironment.getApplication());
        CenterRepository.INSTANCE.load(RuntimeEnvironment.getApplication());
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = LocationTracker.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A fix as the phone's GPS gives it now. */
    public static Location location(double lat, double lon, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** Lets the given milliseconds pass on the worker threads (real time) and on the main looper. */
    public static void pass(long millis) throws InterruptedException {
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}

/*
 * Shares one fused location subscription among any number of listeners. init must run first,
 * because it creates the client, a high-accuracy request every 3000 ms and the callback, and the
 * other methods use those fields. addCallback and removeCallback queue their work on a single
 * worker thread. Adding the first listener starts updates on the main looper, and removing the
 * last listener stops them. A one-permit semaphore makes each empty check and map change one step.
 * dispatchLocation forwards a location to every registered listener, and each newly added listener
 * is first handed the stored lastLocation.
 */
package app.alerts.db;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.Priority;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import listeners.LocationUpdateListener;

public final class LocationTracker {
    public static final LocationTracker INSTANCE = new LocationTracker();

    private static com.google.android.gms.location.FusedLocationProviderClient fusedLocationClient;

    private static com.google.android.gms.location.LocationCallback locationCallback;

    private static LocationRequest locationRequest;

    // Read on the main thread while the worker below changes it.
    private static Map callbacks = new ConcurrentHashMap();

    // One worker thread, so additions and removals run in the order they were asked for.
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * A single permit keeps the empty check and the map change together in add and remove, so a
     * start and a stop cannot interleave.
     */
    private static final Semaphore lock = new Semaphore(1);


    /**
     * Set only through setLastLocation in this class; addCallbackAndStart replays it to each
     * listener it adds.
     */
    private static Location lastLocation;

    private LocationTracker() {

    }

    public static final void dispatchLocation(LocationTracker tracker, Location location) {
        tracker.notifyCallbacks(location);
    }

    public final void init(Context applicationContext) {
        if(fusedLocationClient == null) {
            fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(applicationContext);
        }

        if(locationRequest == null) {
            // With waiting for an accurate location enabled, the first update can be held back
            // until a high-accuracy fix is available.
            locationRequest = (new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 3000L)).setWaitForAccurateLocation(true).build();
        }

        if(locationCallback == null) {
            locationCallback = new TrackerLocationCallback();
        }

    }

    /**
     * synchronized only covers queuing the task; the listener is registered later on the worker
     * thread, so it is not yet in the map when this returns.
     */
    public final synchronized void addCallback(LocationUpdateListener callback) {
        worker.execute(() -> {
            addCallbackAndStart(callback);
        });
    }

    public final synchronized void removeCallback(LocationUpdateListener callback) {
        worker.execute(() -> {
            removeCallbackAndStop(callback);
        });
    }

    /**
     * Runs on the caller's thread; the ConcurrentHashMap iterator does not throw if the worker
     * adds or removes listeners during the loop.
     */
    private final void notifyCallbacks(Location location) {
        Iterator iterator =  callbacks.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
           ((LocationUpdateListener) entry.getValue()).onLocationChanged(location);
        }

    }

    private static final void addCallbackAndStart(LocationUpdateListener callback) {
        try {
            lock.acquire();
        } catch (InterruptedException e) {
            // The semaphore was not acquired, so no release is owed; the InterruptedException
            // propagates unchecked.
            throw sneakyThrow(e);
        }
        // The first listener starts the location updates.
        if(callbacks.isEmpty()) {
            // Updates are delivered on the main looper, not on the worker thread that requested
            // them.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        }

        // Listeners are keyed by request code, so a second listener with the same code replaces
        // the first.
        callbacks.put(callback.getRequestCode(), callback);
        lock.release();
        // The replay runs on the worker thread after the lock is released, so it can overlap a
        // main-thread dispatch.
        Location location = lastLocation;
        if(location != null) {
            callback.onLocationChanged(location);
        }

    }

    private static final void removeCallbackAndStop(LocationUpdateListener callback) {
        try {
            lock.acquire();
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
        // Removal goes by request code, so it drops whichever listener currently holds that code.
        callbacks.remove(callback.getRequestCode());
        // The last listener stops the location updates.
        if(callbacks.isEmpty()) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }

        lock.release();
    }

    public final void checkLocationSettings(Activity activity, final LocationUpdateListener callback) {
        com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder();
        builder = builder.addLocationRequest(locationRequest);
        com.google.android.gms.location.SettingsClient settingsClient = com.google.android.gms.location.LocationServices.getSettingsClient(activity);
        // Only failures are handled; a successful settings check does nothing further.
        settingsClient.checkLocationSettings(builder.build()).addOnFailureListener(exception -> resolveSettingsException(activity, exception));
    }

    public final Location getLastLocation() {
        return lastLocation;
    }

    public final void setLastLocation(Location location) {
        lastLocation = location;
    }

    private static final void resolveSettingsException(Activity activity, Exception exception) {
        if(exception instanceof com.google.android.gms.common.api.ResolvableApiException) {
            try {
                ((com.google.android.gms.common.api.ResolvableApiException)exception).startResolutionForResult(activity, 900);
            } catch (IntentSender.SendIntentException e) {
                ;
            }
        }

    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}

// Stands in for: Google Play services' fused location client (FusedLocationProviderClient). The
// requests are handed on to Android's LocationManager through LocationHost; the other members of
// the interface are not used by the app and answer as a host without that feature would.
package com.lordalin.my112.stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;

public final class StandInFusedLocationClient implements FusedLocationProviderClient {
    private final Context context;

    StandInFusedLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationHost.request(context, request, callback, looper);
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationListener listener, Looper looper) {
        LocationHost.request(context, request, listener, looper);
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationHost.remove(context, callback);
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> removeLocationUpdates(LocationListener listener) {
        LocationHost.remove(context, listener);
        return Tasks.forResult(null);
    }

    @Override
    public Task<Location> getLastLocation() {
        // Also, a returned task is already complete; the Play services client completes it only
        // after the service has taken the call.
        return Tasks.forResult(LocationHost.lastKnown(context));
    }

    @Override
    public Task<Location> getLastLocation(LastLocationRequest request) {
        return Tasks.forResult(LocationHost.lastKnown(context));
    }

    // Not called by the app.
    @Override
    public Task<Void> flushLocations() { return unsupported(); }
    @Override
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) { return unsupported(); }
    @Override
    public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken token) { return unsupported(); }
    @Override
    public Task<LocationAvailability> getLocationAvailability() { return unsupported(); }
    @Override
    public Task<Void> removeLocationUpdates(PendingIntent intent) { return unsupported(); }
    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent intent) { return unsupported(); }
    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, LocationCallback callback) { return unsupported(); }
    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, LocationListener listener) { return unsupported(); }
    @Override
    public Task<Void> setMockLocation(Location location) { return unsupported(); }
    @Override
    public Task<Void> setMockMode(boolean mockMode) { return unsupported(); }
    /**
     * This stub gives null here, while the Play services client returns its API key.
     */
    @Override
    public ApiKey<Api.ApiOptions.NoOptions> getApiKey() { return null; }

    /**
     * Every member routed here fails its task with UnsupportedOperationException, whereas the Play
     * services client carries these calls out.
     */
    private static <T> Task<T> unsupported() {
        return Tasks.forException(new UnsupportedOperationException("not provided by this host stand-in"));
    }
}

// Stands in for: the old FusedLocationApi of Google Play services (LocationServices.FusedLocationApi,
// whose implementation class in play-services-location 21.0.1 is internal.location.zzau). Requests
// made with a connected stand-in GoogleApiClient go on to Android's LocationManager.
package com.lordalin.my112.stubs;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gms.internal.location.zzau", isInAndroidSdk = false)
public class ShadowFusedLocationApi {

    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationHost.request(connected(client).context, request, listener, Looper.myLooper());
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener, Looper looper) {
        LocationHost.request(connected(client).context, request, listener, looper);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationCallback callback, Looper looper) {
        LocationHost.request(connected(client).context, request, callback, looper);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Implementation
    protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationHost.remove(connected(client).context, listener);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Implementation
    protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationCallback callback) {
        LocationHost.remove(connected(client).context, callback);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Implementation
    protected Location getLastLocation(GoogleApiClient client) {
        return LocationHost.lastKnown(connected(client).context);
    }

    private static StandInGoogleApiClient connected(GoogleApiClient client) {
        // The real API takes any connected client; here a connected client of any other class is
        // refused with the same not-connected error.
        if (!(client instanceof StandInGoogleApiClient) || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (StandInGoogleApiClient) client;
    }
}

/*
 * Passes each Play services location update to LocationTracker: the batch's newest fix is stored
 * as the last location, then dispatched to the tracker.
 */
package app.alerts.db;

import android.location.Location;

import com.google.android.gms.location.LocationResult;

public final class TrackerLocationCallback extends com.google.android.gms.location.LocationCallback {
    TrackerLocationCallback() {

    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        final Location location = locationResult.getLastLocation();
        // A result without a last location is dropped, so the stored location stays as it was.
        if(location != null) {
            LocationTracker.INSTANCE.setLastLocation(location);
            LocationTracker.dispatchLocation(LocationTracker.INSTANCE, location);
        }

    }

}

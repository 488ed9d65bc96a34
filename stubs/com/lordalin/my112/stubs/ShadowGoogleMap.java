// Stands in for: a map drawn by the Google Maps renderer (GoogleMap). Nothing is drawn; the map
// keeps the camera position and the my-location layer switch, which tests can read.
package com.lordalin.my112.stubs;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Camera updates are only recorded: the target and zoom from ShadowCameraUpdateFactory are stored,
 * and moves and animations are counted.
 */
@Implements(value = GoogleMap.class, isInAndroidSdk = false)
public class ShadowGoogleMap {
    private LatLng cameraTarget;
    private float zoom;
    private boolean myLocationEnabled;
    private int cameraMoves;
    private int cameraAnimations;

    @Implementation
    protected void moveCamera(CameraUpdate update) {
        apply(update);
        cameraMoves++;
    }

    @Implementation
    protected void animateCamera(CameraUpdate update) {
        apply(update);
        cameraAnimations++;
    }

    @Implementation
    protected void animateCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
        animateCamera(update);
        if (callback != null) {
            // onFinish runs at once, whereas the real map calls it when the animation ends.
            callback.onFinish();
        }
    }

    @Implementation
    protected void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    @Implementation
    protected boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    private void apply(CameraUpdate update) {
        ShadowCameraUpdateFactory.CameraMove move = ShadowCameraUpdateFactory.unwrap(update);
        if (move != null) {
            cameraTarget = move.target;
            if (!Float.isNaN(move.zoom)) {
                zoom = move.zoom;
            }
        }
    }

    public LatLng getCameraTarget() { return cameraTarget; }
    public float getZoom() { return zoom; }
    public int getCameraMoves() { return cameraMoves; }
    public int getCameraAnimations() { return cameraAnimations; }
    public boolean getMyLocationEnabled() { return myLocationEnabled; }
}

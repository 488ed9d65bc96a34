// Stands in for: the camera-update factory of the Google Maps renderer (CameraUpdateFactory). A
// camera update is a plain value (target and zoom) that the stand-in GoogleMap keeps.
package com.lordalin.my112.stubs;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = CameraUpdateFactory.class, isInAndroidSdk = false)
public class ShadowCameraUpdateFactory {

    /** What a stand-in camera update carries. */
    public static final class CameraMove {
        public final LatLng target;
        public final float zoom;

        CameraMove(LatLng target, float zoom) {
            this.target = target;
            this.zoom = zoom;
        }
    }

    @Implementation
    protected static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return wrap(new CameraMove(latLng, zoom));
    }

    @Implementation
    protected static CameraUpdate newLatLng(LatLng latLng) {
        return wrap(new CameraMove(latLng, Float.NaN));
    }

    static CameraMove unwrap(CameraUpdate update) {
        Object move = ObjectWrapper.unwrap(update.zza());
        return move instanceof CameraMove ? (CameraMove) move : null;
    }

    private static CameraUpdate wrap(CameraMove move) {
        return ReflectionHelpers.callConstructor(CameraUpdate.class,
                ReflectionHelpers.ClassParameter.from(IObjectWrapper.class, ObjectWrapper.wrap(move)));
    }
}

// Stands in for: the entry points of Google Play services' location API (LocationServices) on the
// device. They hand out the stand-in fused client and settings client, which pass every request
// on to Android's LocationManager.
package com.lordalin.my112.stubs;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = LocationServices.class, isInAndroidSdk = false)
public class ShadowLocationServices {

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new StandInFusedLocationClient(context);
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new StandInFusedLocationClient(activity);
    }

    @Implementation
    protected static SettingsClient getSettingsClient(Context context) {
        return new StandInSettingsClient(context);
    }

    @Implementation
    protected static SettingsClient getSettingsClient(Activity activity) {
        return new StandInSettingsClient(activity);
    }

    @Resetter
    public static void reset() {
        LocationHost.reset();
    }
}

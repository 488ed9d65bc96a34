// Stands in for: the Google Maps renderer that Google Play services loads on the device
// (MapsInitializer). The stand-in renderer draws nothing; initialisation succeeds at once and
// reports the renderer that was asked for.
package com.lordalin.my112.stubs;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = MapsInitializer.class, isInAndroidSdk = false)
public class ShadowMapsInitializer {
    private static MapsInitializer.Renderer renderer;

    @Implementation
    protected static synchronized int initialize(Context context) {
        return initialize(context, null, null);
    }

    @Implementation
    protected static synchronized int initialize(Context context, MapsInitializer.Renderer preferred,
                                                 OnMapsSdkInitializedCallback callback) {
        if (renderer == null) {
            renderer = preferred != null ? preferred : MapsInitializer.Renderer.LEGACY;
        }
        if (callback != null) {
            callback.onMapsSdkInitialized(renderer);
        }
        return ConnectionResult.SUCCESS;
    }

    /** The renderer the app's maps were initialised with, or null before initialisation (for tests). */
    public static MapsInitializer.Renderer getRenderer() {
        return renderer;
    }

    @Resetter
    public static void reset() {
        renderer = null;
    }
}

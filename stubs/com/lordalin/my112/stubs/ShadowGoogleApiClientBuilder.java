// Stands in for: Google Play services' GoogleApiClient.Builder on the device. build() gives the
// stand-in client, which connects at once and hands location requests on to LocationManager.
package com.lordalin.my112.stubs;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The builder keeps only the context and the listeners, and build() returns a
 * StandInGoogleApiClient.
 */
@Implements(value = GoogleApiClient.Builder.class, isInAndroidSdk = false)
public class ShadowGoogleApiClientBuilder {
    @RealObject
    private GoogleApiClient.Builder realBuilder;

    private Context context;
    private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<GoogleApiClient.OnConnectionFailedListener> failedListeners = new ArrayList<>();

    @Implementation
    protected void __constructor__(Context context) {
        this.context = context;
    }

    @Implementation
    protected void __constructor__(Context context, GoogleApiClient.ConnectionCallbacks connected,
                                   GoogleApiClient.OnConnectionFailedListener failed) {
        this.context = context;
        callbacks.add(connected);
        failedListeners.add(failed);
    }

    @Implementation
    protected GoogleApiClient.Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
        // The API is ignored, whereas the real builder records it and refuses to build when none
        // was added.
        return realBuilder;
    }

    @Implementation
    protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks connected) {
        callbacks.add(connected);
        return realBuilder;
    }

    @Implementation
    protected GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener failed) {
        failedListeners.add(failed);
        return realBuilder;
    }

    @Implementation
    protected GoogleApiClient build() {
        return new StandInGoogleApiClient(context, callbacks, failedListeners);
    }
}

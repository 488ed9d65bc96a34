/*
 * Serves as the client builder registered with the telemetry Api. Each connection request becomes
 * a new TelemetryService that receives the context, looper, settings, options and both connection
 * callbacks unchanged.
 */
package telemetry.client;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

final class TelemetryClientFactory extends Api.AbstractClientBuilder {
    TelemetryClientFactory() {
    }

    /**
     * Options must be a TelemetryLoggingOptions; any other type fails here with a ClassCastException.
     */
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ConnectionCallbacks callbacks, OnConnectionFailedListener failureListener) {
        return new TelemetryService(context, looper, settings, (TelemetryLoggingOptions) options, callbacks, failureListener);
    }
}

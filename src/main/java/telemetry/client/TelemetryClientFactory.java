package telemetry.client;

import android.content.Context;
import android.os.Looper;

import api.ServiceApi;

import callbacks.ConnectionCallbacks;
import callbacks.ConnectionFailureListener;

import service.ClientSettings;
import service.TelemetryOptions;

final class TelemetryClientFactory extends ServiceApi.ClientFactory {
    TelemetryClientFactory() {
    }

    /**
     * Options must be a TelemetryOptions; any other type fails here with a ClassCastException.
     */
    @Override
    public final ServiceApi.ApiClient buildClient(Context context, Looper looper, ClientSettings settings, Object options, ConnectionCallbacks callbacks, ConnectionFailureListener failureListener) {
        return new TelemetryService(context, looper, settings, (TelemetryOptions) options, callbacks, failureListener);
    }
}

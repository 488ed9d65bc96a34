/*
 * Exposes telemetry logging as a GoogleApi. The static Api pairs a client key with
 * TelemetryClientFactory, which builds the TelemetryService connection. Each log call wraps the
 * record in a TelemetryCallback inside a TaskApiCall and submits it with doWrite. The returned
 * Task is the one that callback completes.
 */
package telemetry.client;

import android.content.Context;

import com.google.android.gms.common.api.internal.TaskApiCall;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Api;

import constants.TelemetryFeatures;

import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

import com.google.android.gms.tasks.Task;

public final class TelemetryClient extends GoogleApi<TelemetryLoggingOptions> implements TelemetryLoggingClient {

    public static final int API_VERSION = 0;
    private static final Api.ClientKey clientKey = new Api.ClientKey();
    private static final Api.AbstractClientBuilder clientFactory = new TelemetryClientFactory();
    private static final Api API;


    static {
    // Built in the static block after the key and factory fields, which Java initializes first
    // because they are declared above it.
    API = new Api("ClientTelemetry.API", clientFactory, clientKey);
    }

    public TelemetryClient(Context context, TelemetryLoggingOptions options) {
        super(context, API, options, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task log(TelemetryData telemetryData) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        // The call declares the features it needs from the service, and automatic resolution of
        // missing features is turned off for it.
        builder.setFeatures(TelemetryFeatures.CALL_FEATURES);
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryCallback(telemetryData));
        return doWrite(builder.build());
    }
}

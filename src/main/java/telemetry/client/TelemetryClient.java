package telemetry.client;

import android.content.Context;

import com.google.android.gms.common.api.internal.TaskApiCall;

import api.ApiClientBase;
import api.ServiceApi;

import constants.TelemetryFeatures;

import service.GpsChecker;
import service.TelemetryLogger;
import service.TelemetryOptions;

import tasks.Task;

public final class TelemetryClient extends ApiClientBase implements TelemetryLogger {

    public static final int API_VERSION = 0;
    private static final ServiceApi.ClientKey clientKey = new ServiceApi.ClientKey();
    private static final ServiceApi.ClientFactory clientFactory = new TelemetryClientFactory();
    private static final ServiceApi API;


    static {
    // Built once per class load. All clients share one factory and one key, so they share this
    // API's identity.
    API = new ServiceApi("ClientTelemetry.API", clientFactory, clientKey);
    }

    public TelemetryClient(Context context, TelemetryOptions options) {
        super(context, API, options, ApiClientBase.Settings.DEFAULT);
    }

    @Override
    public final Task sendTelemetry(GpsChecker telemetryData) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(TelemetryFeatures.CALL_FEATURES);
        // Missing CALL_FEATURES are not resolved automatically, so the call fails against a
        // service without them.
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryCallback(telemetryData));
        // The returned Task completes when TelemetryCallback sets its result.
        return doWrite(builder.build());
    }
}

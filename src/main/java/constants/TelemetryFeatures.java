package constants;

import com.google.android.gms.common.Feature;

/**
 * The client telemetry feature, version 1, that the telemetry calls and service require.
 */
public final class TelemetryFeatures {
    public static final Feature[] CALL_FEATURES = { new Feature("CLIENT_TELEMETRY", 1L) };
    public static final Feature[] API_FEATURES = CALL_FEATURES;

    private TelemetryFeatures() {
    }
}

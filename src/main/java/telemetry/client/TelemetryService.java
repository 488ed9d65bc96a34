/*
 * Defines the GmsClient connection for the client telemetry service. It names the start action and
 * service descriptor used to bind, turns the bound binder into a TelemetryServiceProxy, and
 * supplies extra request arguments from the stored options. It also declares the required features
 * and a minimum APK version, and turns on dynamic lookup.
 */
package telemetry.client;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import constants.TelemetryFeatures;

import com.google.android.gms.common.Feature;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

public final class TelemetryService extends GmsClient {
    /**
     * Kept only to supply the extra arguments of the get-service request through zaa.
     */
    private final TelemetryLoggingOptions options;

    public TelemetryService(Context context, Looper looper, ClientSettings settings, TelemetryLoggingOptions options, ConnectionCallbacks callbacks, OnConnectionFailedListener failureListener) {
        // The fixed integer and the callbacks go to GmsClient; the options are not passed to the
        // superclass and are kept here.
        super(context, looper, 270, settings, callbacks, failureListener);
        this.options = options;
    }

    @Override
    public final int getMinApkVersion() {
        return 203400000;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder iBinder) {
        // A null binder yields a null interface instead of a proxy.
        if (iBinder == null) {
            return null;
        }
        // An in-process binder returns its local stub, which is used directly. Any other binder is
        // wrapped in a new proxy. This descriptor must stay equal to getServiceDescriptor.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        if (queryLocalInterface instanceof TelemetryServiceProxy) {
            return (TelemetryServiceProxy) queryLocalInterface;
        }
        return new TelemetryServiceProxy(iBinder);
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final Bundle getGetServiceRequestExtraArgs() {
        // Options is dereferenced here, so the service must be constructed with non-null options
        // before a service request is made.
        return this.options.zaa();
    }

    @Override
    protected final boolean getUseDynamicLookup() {
        return true;
    }

    @Override
    public final Feature[] getApiFeatures() {
        return TelemetryFeatures.API_FEATURES;
    }
}

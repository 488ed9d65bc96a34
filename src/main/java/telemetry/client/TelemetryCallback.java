/*
 * Carries one TelemetryData record into a remote call. When run, it casts its arguments to the
 * connected TelemetryService and the task completer. It sends the record through the client's
 * service proxy, then completes the task with a null result.
 */
package telemetry.client;

import com.google.android.gms.common.api.internal.RemoteCall;

import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.TelemetryData;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class TelemetryCallback implements RemoteCall {
    public final TelemetryData telemetryData;

    public TelemetryCallback(TelemetryData telemetryData) {
        this.telemetryData = telemetryData;
    }

    @Override
    public final void accept(Object obj, Object obj2) throws android.os.RemoteException {
        BaseGmsClient client = (TelemetryService) obj;
        TaskCompletionSource completer = (TaskCompletionSource) obj2;
        ((TelemetryServiceProxy) client.getService()).log(telemetryData);
        // Reached only if log returns normally; a RemoteException from log propagates and the
        // result is not set here.
        completer.setResult(null);
    }
}

package telemetry.client;

import callbacks.RemoteCall;

import service.BaseServiceClient;
import service.GpsChecker;

import tasks.TaskCompleter;

public final class TelemetryCallback implements RemoteCall {
    public final GpsChecker telemetryData;

    public TelemetryCallback(GpsChecker telemetryData) {
        this.telemetryData = telemetryData;
    }

    /**
     * Logs through the bound service stub, then completes the task with null. If log throws,
     * setResult is never reached.
     */
    @Override
    public final void accept(Object obj, Object obj2) {
        BaseServiceClient client = (TelemetryService) obj;
        TaskCompleter completer = (TaskCompleter) obj2;
        int i = TelemetryClient.API_VERSION;
        ((TelemetryServiceStub) client.getService()).log(telemetryData);
        completer.setResult(null);
    }
}

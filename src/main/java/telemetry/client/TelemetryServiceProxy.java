/*
 * Sends telemetry data to the remote client telemetry service over its binder, without waiting for
 * a reply.
 */
package telemetry.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.TelemetryData;

/**
 * Binder proxy of IClientTelemetryService.
 */
final class TelemetryServiceProxy implements IInterface {
    private final IBinder remote;

    TelemetryServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    /**
     * One-way first call with the data as its only argument.
     */
    void log(TelemetryData data) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.google.android.gms.common.internal.service.IClientTelemetryService");
            // A 1 before the fields marks the parcelable argument as non-null, as AIDL-generated
            // stubs expect.
            parcel.writeInt(1);
            data.writeToParcel(parcel, 0);
            this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, parcel, null, IBinder.FLAG_ONEWAY);
        } finally {
            // The parcel goes back to the pool even when transact throws.
            parcel.recycle();
        }
    }
}

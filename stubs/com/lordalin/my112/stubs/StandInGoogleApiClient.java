// Stands in for: the old GoogleApiClient connection to Google Play services on the device. connect()
// succeeds (onConnected on the main thread, as the host reports it); location requests made through
// LocationServices.FusedLocationApi with this client go on to Android's LocationManager.
package com.lordalin.my112.stubs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class StandInGoogleApiClient extends GoogleApiClient {
    final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private volatile boolean connected;
    private volatile boolean connecting;

    StandInGoogleApiClient(Context context, List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failed) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callbacks.addAll(callbacks);
        this.failedListeners.addAll(failed);
    }

    /**
     * Connecting always succeeds in this stub, and the failure listeners are never called, whereas
     * the Play services client can report a failed connection to them.
     */
    @Override
    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) {
                return;
            }
            connecting = false;
            connected = true;
            for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
                c.onConnected(null);
            }
        });
    }

    @Override
    public void disconnect() {
        connecting = false;
        connected = false;
    }

    @Override
    public void reconnect() {
        disconnect();
        connect();
    }

    /**
     * Marks the client connected and returns success at once, without waiting for a connection as
     * the Play services client does.
     */
    @Override
    public ConnectionResult blockingConnect() {
        connected = true;
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    @Override
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        return blockingConnect();
    }

    @Override
    public boolean isConnected() { return connected; }
    @Override
    public boolean isConnecting() { return connecting; }
    @Override
    public ConnectionResult getConnectionResult(Api<?> api) { return new ConnectionResult(ConnectionResult.SUCCESS); }
    @Override
    public boolean hasConnectedApi(Api<?> api) { return connected; }
    @Override
    public PendingResult<Status> clearDefaultAccountAndReconnect() { reconnect(); return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS); }
    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { writer.println(prefix + "StandInGoogleApiClient connected=" + connected); }
    /**
     * Only stores the callback, while the Play services client also calls onConnected at once when
     * it is already connected.
     */
    @Override
    public void registerConnectionCallbacks(ConnectionCallbacks c) { callbacks.add(c); }
    @Override
    public void registerConnectionFailedListener(OnConnectionFailedListener l) { failedListeners.add(l); }
    @Override
    public void unregisterConnectionCallbacks(ConnectionCallbacks c) { callbacks.remove(c); }
    @Override
    public void unregisterConnectionFailedListener(OnConnectionFailedListener l) { failedListeners.remove(l); }
    @Override
    public boolean isConnectionCallbacksRegistered(ConnectionCallbacks c) { return callbacks.contains(c); }
    @Override
    public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener l) { return failedListeners.contains(l); }
    /**
     * Does nothing in this stub.
     */
    @Override
    public void stopAutoManage(FragmentActivity activity) {}
}

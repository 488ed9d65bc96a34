/*
 * Started and bound service that holds the chat WebSocket for an emergency session. onCreate goes
 * foreground, initialises location tracking, zones and centres, subscribes to location fixes and
 * opens the socket. The socket then calls onReady, which sends a setup carrying the latest
 * location, and onSetupConfirmed, which starts a timer that resends that location every 15
 * seconds. Socket events are forwarded to every ChatCallbacks that activities registered under an
 * integer key; activities reach the service through LocalBinder. onDestroy stops the timer, closes
 * the socket and clears the session state.
 */
package com.lordalin.my112.services;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.lordalin.my112.EmergenciaActivity;

import listeners.LocationUpdateListener;
import listeners.ChatCallbacks;
import bravora.callback.BravoraCallback;

import app.alerts.db.AppLogger;
import app.alerts.db.CenterRepository;
import app.alerts.db.ChatMessageStore;
import app.alerts.db.DeviceInfo;
import app.alerts.db.EncryptedPrefs;
import app.alerts.db.LocationTracker;
import app.alerts.db.NotificationHelper;
import app.alerts.db.ZoneRepository;
import app.chat.ChatMessage;
import app.chat.IncomingMessage;
import app.chat.BravoraSession;

import bravora.websocket.BravoraWebSocketClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Servicio service que actúa de inteface con la mensajería de la aplicación
 */
public final class BravoraService extends Service implements LocationUpdateListener, BravoraCallback {
    public static final Companion Companion = new Companion(null);
    /**
     * ChatCallbacks keyed by the caller's integer id; registering the same id again replaces the
     * earlier callback.
     */
    private HashMap callbacks;
    private BravoraWebSocketClient webSocket;
    /**
     * Stays null until onChatAvailable and is cleared in onDestroy. While it is null, room updates
     * reach only the callbacks.
     */
    private BravoraSession roomManager;
    private Timer timer;
    private String sessionId;
    /**
     * Never null. It starts as a Location with no fix data (latitude and longitude 0) and is
     * replaced by each fix, so the setup and periodic sends always have an object to send.
     */
    private Location lastLocation;
    /**
     * Set in onStartCommand and cleared in onDestroy, so it separates a service that was started
     * from one that is only bound.
     */
    private boolean started;
    private final LocalBinder binder;
    private final int requestCode = 9;

    public BravoraService() {
        this.sessionId = "";
        this.lastLocation = new Location("");
        this.callbacks = new HashMap();
        this.binder = new LocalBinder();
    }

    /**
     * Static accessors that the TimerTask in startPeriodicSend uses to read this instance's
     * fields.
     */
    public static final Location getLastLocation(BravoraService service) {
        return service.lastLocation;
    }

    public static final BravoraWebSocketClient getWebSocket(BravoraService service) {
        return service.webSocket;
    }

    /**
     * Binder que da acceso al servicio desde las activities.
     */
    public final class LocalBinder extends Binder {
        public LocalBinder() {
        }

        public final BravoraService getService() {
            return BravoraService.this;
        }
    }

    private final void startPeriodicSend() {
        // A new session replaces the sender of the one before.
        if (this.timer != null) {
            this.timer.cancel();
        }
        // The timer is kept in the field so that a later session or onDestroy can cancel it.
        this.timer = new Timer();
        Timer timer = this.timer;
        Intrinsics.checkNotNull(timer);

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The socket is read on every run, so once onDestroy sets it to null a late run
                // sends nothing.
                BravoraWebSocketClient webSocket = getWebSocket(BravoraService.this);
                if (webSocket != null) {
                    webSocket.sendLocationUpdate(getLastLocation(BravoraService.this));
                }
            }
        };
        // The first send comes 15000 ms after the setup is confirmed, then one every 15000 ms, on
        // the Timer's own background thread.
        timer.schedule(task,15000L,15000L);
    }

    private final void startWebSocket() {
        AppLogger.INSTANCE.logDebug("BravoraService","iniciarWebSocket");
        EncryptedPrefs prefs = EncryptedPrefs.instance;
        // The prefix defaults to "+34" when none is stored. Passing this as the listener routes
        // every socket event back into the callbacks below.
        String prefijo = prefs.getString2(this,"aniPrefijo","+34");
        String ani = prefs.getString2(this,"ani","");
        Context applicationContext = this.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        this.webSocket = new BravoraWebSocketClient(applicationContext,prefijo,ani,this);
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onChatAvailable() {
        // Each availability event starts a fresh session, which drops any earlier room state.
        this.roomManager = new BravoraSession();
        Iterator callback = this.callbacks.values().iterator();
        while (callback.hasNext()) {
            ((ChatCallbacks) callback.next()).onChatAvailable();
        }
    }

    @Override
    public void onMessageReceived(IncomingMessage mensaje, String nombreCaller) {
        Intrinsics.checkNotNullParameter(mensaje, "mensaje");
        Intrinsics.checkNotNullParameter(nombreCaller, "nombreCaller");
        // The message is stored before callbacks run, so a listener that reloads from
        // ChatMessageStore already sees it. Callbacks get only the message reference, through
        // onMessageSent.
        ChatMessageStore.INSTANCE.saveMessage(this,mensaje,nombreCaller);
        Iterator callback = this.callbacks.values().iterator();
        while (callback.hasNext()) {
            ((ChatCallbacks) callback.next()).onMessageSent(mensaje.getReference());
        }
    }

    @Override
    public void onConnectionStateChanged(BravoraWebSocketClient.StateHolder.ConnectionState estado) {
        Intrinsics.checkNotNullParameter(estado, "estado");
        Iterator callback = this.callbacks.values().iterator();
        while (callback.hasNext()) {
            ((ChatCallbacks) callback.next()).onStateChanged(estado);
        }
    }

    @Override
    public void onSessionIdReceived(String sessionId) {
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        // Held until onDestroy resets it.
        this.sessionId = sessionId;
    }

    @Override
    public void onSetupConfirmed() {
        this.startPeriodicSend();
    }

    @Override
    public void onReestablished() {
    }

    @Override
    public void onEstablishFailed() {
    }

    @Override
    public void onRoomUsersReceived(String roomID, ArrayList usuarios) {
        Intrinsics.checkNotNullParameter(roomID, "roomID");
        Intrinsics.checkNotNullParameter(usuarios, "usuarios");
        // With no session yet, the user list is only logged and forwarded to the callbacks.
        BravoraSession roomManager = this.roomManager;
        if (roomManager != null) {
            roomManager.setSessionId(roomID);
        }

        if (roomManager != null) {
            roomManager.setUsers(usuarios);
        }

        if (roomManager != null) {
            roomManager.refresh();
        }

        AppLogger.INSTANCE.logDebug("BravoraService", "onMensajeriaUsuarios -> Usuarios: " + usuarios.size());

        Iterator callback = this.callbacks.values().iterator();
        while (callback.hasNext()) {
            ((ChatCallbacks) callback.next()).onUsersLoaded(usuarios);
        }
    }

    @Override
    public void onReady() throws JSONException {
        BravoraWebSocketClient webSocket = this.webSocket;
        if (webSocket != null) {
            // Sends whatever location is current, which is still the initial empty one if no fix
            // has arrived yet.
            webSocket.sendSetup(this.lastLocation);
        }
    }

    /**
     * Does nothing while no socket exists; the same holds for sendMessage.
     */
    public final void sendJoin() throws JSONException {
        BravoraWebSocketClient webSocket = this.webSocket;
        if (webSocket != null) {
            webSocket.sendJoin();
        }
    }

    public final void sendMessage(ChatMessage mensaje) {
        Intrinsics.checkNotNullParameter(mensaje, "mensaje");
        BravoraWebSocketClient webSocket = this.webSocket;
        if (webSocket != null) {
            webSocket.sendMessage(mensaje);
        }
    }

    public final BravoraSession getRoomManager() {
        return this.roomManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Intrinsics.checkNotNullParameter(intent,"intent");
        // Every client gets the same binder; its getService returns this instance.
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.INSTANCE.logDebug("BravoraService","onCreate");

        // Tapping the foreground notification opens EmergenciaActivity with its back button
        // hidden.
        Intent intent = new Intent(this, EmergenciaActivity.class);
        intent.putExtra("SHOW_BACK_BUTTON",false);
        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 2300, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Intrinsics.checkNotNullExpressionValue(pendingIntent, "{\n            PendingInt…UPDATE_CURRENT)\n        }");
        } else {
            pendingIntent = PendingIntent.getActivity(this, 2300, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intrinsics.checkNotNullExpressionValue(pendingIntent, "{\n            PendingInt…UPDATE_CURRENT)\n        }");
        }
        // Goes foreground with notification id 20 before the slower setup below.
        startForeground(20, NotificationHelper.INSTANCE.buildEmergencyNotification(this, pendingIntent));

        DeviceInfo.INSTANCE.markConnectionStart();

        LocationTracker locationTracker = LocationTracker.INSTANCE;
        Context applicationContext = this.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        locationTracker.init(applicationContext);
        ZoneRepository zoneRepository = ZoneRepository.INSTANCE;
        Context applicationContext2 = this.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext2, "applicationContext");
        zoneRepository.load(applicationContext2);
        CenterRepository centerRepository = CenterRepository.instance;
        Context applicationContext3 = this.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext3, "applicationContext");
        centerRepository.load(applicationContext3);
        // Registered here and removed in onDestroy, so fixes update lastLocation for the life of
        // the service.
        locationTracker.addCallback(this);

        // Starts from the tracker's cached fix when there is one, so the setup message need not
        // wait for a new update.
        Location lastLocation = locationTracker.getLastLocation();
        if (lastLocation == null) {
            lastLocation = new Location("");
        }
        this.lastLocation = lastLocation;

        if (this.webSocket == null) {
            AppLogger.INSTANCE.logDebug("BravoraService","onCreate -> webSocket == null");
            this.startWebSocket();
        } else {
            AppLogger.INSTANCE.logDebug("BravoraService","onCreate -> webSocket != null");

        }
    }

    @Override
    public void onDestroy() {
        // cancel stops future runs and purge drops them from the queue. Clearing the field lets a
        // later onSetupConfirmed start a new timer.
        Timer t = this.timer;
        if (t != null) {
            Timer timer = this.timer;
            Intrinsics.checkNotNull(timer);
            timer.cancel();

            Timer timer2 = this.timer;
            Intrinsics.checkNotNull(timer2);
            timer2.purge();
            this.timer = null;
        }

        BravoraWebSocketClient webSocket = this.webSocket;
        if (webSocket != null) {
            // sendClose goes out before close, while the connection is still open.
            webSocket.sendClose();
        }

        BravoraWebSocketClient webSocket2 = this.webSocket;
        if (webSocket2 != null) {
            webSocket2.close();
        }
        this.webSocket = null;
        // Together with the nulls below, this returns the service to its pre-session state.
        this.sessionId = "";

        LocationTracker.INSTANCE.removeCallback(this);
        this.roomManager = null;
        this.started = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // opens a new socket.
        this.started = true;
        AppLogger.INSTANCE.logDebug("BravoraService","onStartCommand");
        return START_STICKY;
    }

    /**
     * Falls back to SIN_CONECTAR when there is no socket or the socket reports no state.
     */
    public final BravoraWebSocketClient.StateHolder.ConnectionState getConnectionState() {
        BravoraWebSocketClient webSocketClient = this.webSocket;
        if (webSocketClient != null) {
            BravoraWebSocketClient.StateHolder.ConnectionState state = webSocketClient.getState();
            if (state != null) {
                return state;
            }
        }
        return BravoraWebSocketClient.StateHolder.ConnectionState.SIN_CONECTAR;
    }

    @Override
    public int getRequestCode() {
        return this.requestCode;
    }

    public final boolean isStarted() {
        return this.started;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intrinsics.checkNotNullParameter(location,"location");
        this.lastLocation = location;
    }

    public final void addCallback(ChatCallbacks serviceCallback, int idClase) {
        Intrinsics.checkNotNullParameter(serviceCallback, "serviceCallback");
        // The int key is boxed to Integer; removeCallback boxes the same way, so remove finds the
        // entry.
        this.callbacks.put(idClase,serviceCallback);
    }

    public final void removeCallback(int idClase) {
        this.callbacks.remove(idClase);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}

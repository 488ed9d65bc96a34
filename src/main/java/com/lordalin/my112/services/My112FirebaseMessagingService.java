/*
 * Receives Firebase Cloud Messaging events. When an incoming message carries a notification
 * payload, it refreshes the shared state that other components read: it marks the connection start
 * in DeviceInfo, initialises LocationTracker and loads zones and centres, each with the
 * application context. Data-only messages get just the base class handling. A new registration
 * token is only logged.
 */
package com.lordalin.my112.services;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.alerts.db.AppLogger;
import app.alerts.db.CenterRepository;
import app.alerts.db.DeviceInfo;
import app.alerts.db.LocationTracker;
import app.alerts.db.ZoneRepository;

/**
 * Servicio de mensajería Firebase.
 * Recibe notificaciones remotas y actualiza los datos de la app en segundo plano.
 */
public final class My112FirebaseMessagingService extends FirebaseMessagingService {
    public static final Companion Companion = new Companion(null);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intrinsics.checkNotNullParameter(remoteMessage, "message");
        // The base handler runs first; the refresh below runs only for messages that have a
        // notification part.
        super.onMessageReceived(remoteMessage);
        if (remoteMessage.getNotification() != null) {
            DeviceInfo.INSTANCE.markConnectionStart();
            LocationTracker locationTracker = LocationTracker.INSTANCE;
            Context applicationContext = getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
            locationTracker.init(applicationContext);
            ZoneRepository zoneRepository = ZoneRepository.INSTANCE;
            Context applicationContext2 = getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext2, "applicationContext");
            zoneRepository.load(applicationContext2);
            CenterRepository centerRepository = CenterRepository.instance;
            Context applicationContext3 = getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext3, "applicationContext");
            centerRepository.load(applicationContext3);
        }
    }

    @Override
    public void onNewToken(String token) {
        Intrinsics.checkNotNullParameter(token, "token");
        super.onNewToken(token);
        // Only the event is logged; the token value is neither logged nor stored here.
        AppLogger.INSTANCE.logDebug("My112FirebaseMessagingService", "onNewToken");
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}

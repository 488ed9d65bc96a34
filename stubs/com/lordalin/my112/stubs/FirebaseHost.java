// Stands in for: Firebase Cloud Messaging's side of the device (Google Play services): the topics the
// app subscribed to, the instance ID and registration token, and the delivery of a push message to
// the app's messaging service (the service the manifest registers for
// com.google.firebase.MESSAGING_EVENT), as the host does when a message for a subscribed topic arrives.
package com.lordalin.my112.stubs;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class FirebaseHost {
    private static final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());
    private static String instanceId;
    private static int messageCount;

    private FirebaseHost() {}

    /** The topics the app is subscribed to, in subscription order (for tests). */
    public static Set<String> topics() {
        synchronized (topics) {
            return new LinkedHashSet<>(topics);
        }
    }

    static void subscribe(String topic) {
        if (topics.add(topic)) {
            System.out.println("[fcm] subscribed to topic " + topic);
        }
    }

    static void unsubscribe(String topic) {
        if (topics.remove(topic)) {
            System.out.println("[fcm] unsubscribed from topic " + topic);
        }
    }

    static synchronized String instanceId() {
        if (instanceId == null) {
            instanceId = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
        }
        return instanceId;
    }

    /** The registration token of this install: "<instance id>:APA91b<hex of SHA-256(package|id)>". */
    public static synchronized String token() {
        String id = instanceId();
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app != null ? app.getPackageName() : "";
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((pkg + "|" + id).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return id + ":APA91b" + hex;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A push message with a notification payload arrives for a topic. Like the host, it reaches the
     * app only when the app is subscribed to that topic (topic null: a message sent to this device's
     * token). Call on the main thread. Returns whether the message was delivered.
     */
    public static boolean deliverNotification(String topic, String title, String body, Map<String, String> data) {
        if (topic != null && !topics.contains(topic)) {
            System.out.println("[fcm] message for topic " + topic + " not delivered: not subscribed");
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("from", topic != null ? "/topics/" + topic : "stand-in-sender");
        bundle.putString("google.message_id", "0:" + System.currentTimeMillis() + "%" + (++messageCount));
        bundle.putLong("google.sent_time", System.currentTimeMillis());
        bundle.putString("gcm.n.e", "1");
        if (title != null) {
            bundle.putString("gcm.n.title", title);
        }
        if (body != null) {
            bundle.putString("gcm.n.body", body);
        }
        if (data != null) {
            for (Map.Entry<String, String> e : data.entrySet()) {
                bundle.putString(e.getKey(), e.getValue());
            }
        }
        return deliver(new RemoteMessage(bundle));
    }

    /** Hands a message to the app's messaging service: the service is created, gets it, and is destroyed. */
    @SuppressWarnings("unchecked")
    public static boolean deliver(RemoteMessage message) {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(event, 0);
        if (services.isEmpty()) {
            System.out.println("[fcm] no messaging service registered");
            return false;
        }
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name);
            ServiceController<? extends Service> controller = Robolectric.buildService(type, event).create();
            ((FirebaseMessagingService) controller.get()).onMessageReceived(message);
            controller.destroy();
            System.out.println("[fcm] delivered message from " + message.getFrom());
            return true;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized void reset() {
        topics.clear();
        instanceId = null;
        messageCount = 0;
    }
}

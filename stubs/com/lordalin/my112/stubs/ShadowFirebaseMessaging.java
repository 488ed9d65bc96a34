// Stands in for: the Firebase Cloud Messaging service of Google Play services, as the app reaches it
// through FirebaseMessaging (firebase-messaging 20.1.5). Topic subscriptions succeed and are kept in
// a set that tests can read (FirebaseHost.topics()); pushes are delivered by FirebaseHost.
package com.lordalin.my112.stubs;

import com.google.android.datatransport.TransportFactory;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.platforminfo.UserAgentPublisher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.regex.Pattern;

/**
 * Topic calls are handed to FirebaseHost instead of the Firebase servers, and one shared instance
 * is built with every dependency null.
 */
@Implements(value = FirebaseMessaging.class, isInAndroidSdk = false)
public class ShadowFirebaseMessaging {
    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static FirebaseMessaging instance;

    @Implementation
    protected void __constructor__(FirebaseApp app, FirebaseInstanceId iid, UserAgentPublisher publisher,
                                   HeartBeatInfo heartBeat, FirebaseInstallationsApi installations,
                                   TransportFactory transport) {
        // no connection to a Firebase project: the stand-in host serves topics itself
    }

    @Implementation
    protected static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            // The real getInstance needs an initialised default FirebaseApp and throws without
            // one; this builds the instance with no FirebaseApp at all.
            instance = ReflectionHelpers.callConstructor(FirebaseMessaging.class,
                    ClassParameter.from(FirebaseApp.class, null),
                    ClassParameter.from(FirebaseInstanceId.class, null),
                    ClassParameter.from(UserAgentPublisher.class, null),
                    ClassParameter.from(HeartBeatInfo.class, null),
                    ClassParameter.from(FirebaseInstallationsApi.class, null),
                    ClassParameter.from(TransportFactory.class, null));
        }
        return instance;
    }

    @Implementation
    protected Task<Void> subscribeToTopic(String topic) {
        FirebaseHost.subscribe(checkTopic(topic));
        // The returned task is already complete, whereas the real one completes only after the
        // server answers.
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> unsubscribeFromTopic(String topic) {
        FirebaseHost.unsubscribe(checkTopic(topic));
        return Tasks.forResult(null);
    }

    private static String checkTopic(String topic) {
        if (topic != null && topic.startsWith("/topics/")) {
            topic = topic.substring("/topics/".length());
        }
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic
                    + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}");
        }
        return topic;
    }

    @Resetter
    public static void reset() {
        instance = null;
        FirebaseHost.reset();
    }
}

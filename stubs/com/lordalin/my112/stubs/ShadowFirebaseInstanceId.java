// Stands in for: the Firebase instance-ID service of Google Play services (FirebaseInstanceId,
// firebase-iid 20.1.5). The device has an instance ID and a registration token, made once per
// install (per test) from the package name and a random ID.
package com.lordalin.my112.stubs;

import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.platforminfo.UserAgentPublisher;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.Executor;

@Implements(value = FirebaseInstanceId.class, isInAndroidSdk = false)
public class ShadowFirebaseInstanceId {
    private static FirebaseInstanceId instance;

    @Implementation
    protected void __constructor__(FirebaseApp app, @ClassName("com.google.firebase.iid.zzao") Object metadata,
                                   Executor taskExecutor, Executor fileExecutor, Subscriber subscriber,
                                   UserAgentPublisher publisher, HeartBeatInfo heartBeat,
                                   FirebaseInstallationsApi installations) {
        // no Firebase project: the stand-in host makes the ID and token itself
    }

    @Implementation
    protected static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            Class<?> metadata;
            try {
                metadata = Class.forName("com.google.firebase.iid.zzao", false, FirebaseInstanceId.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            instance = ReflectionHelpers.callConstructor(FirebaseInstanceId.class,
                    ClassParameter.from(FirebaseApp.class, null),
                    ClassParameter.from(metadata, null),
                    ClassParameter.from(Executor.class, null),
                    ClassParameter.from(Executor.class, null),
                    ClassParameter.from(Subscriber.class, null),
                    ClassParameter.from(UserAgentPublisher.class, null),
                    ClassParameter.from(HeartBeatInfo.class, null),
                    ClassParameter.from(FirebaseInstallationsApi.class, null));
        }
        return instance;
    }

    @Implementation
    protected static FirebaseInstanceId getInstance(FirebaseApp app) {
        // The app argument is ignored, so every app gets the same instance, unlike the library,
        // which keeps one instance per FirebaseApp.
        return getInstance();
    }

    @Implementation
    protected String getId() {
        return FirebaseHost.instanceId();
    }

    @Implementation
    protected String getToken() {
        // This always returns a token at once, while the library's getToken returns null until a
        // token is available.
        return FirebaseHost.token();
    }

    @Resetter
    public static void reset() {
        instance = null;
    }
}

// Stands in for: the SMS Retriever of Google Play services on the device (SmsRetriever.getClient and
// SmsRetrieverClient.startSmsRetriever; the client class in play-services-auth-api-phone 18.0.1 is
// internal.auth-api-phone.zzab). Starting succeeds and opens SmsNetwork's five-minute window in
// which an SMS carrying the app's hash is handed to the app as the SMS_RETRIEVED broadcast.
package com.lordalin.my112.stubs;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.google.android.gms.internal.auth-api-phone.zzab", isInAndroidSdk = false)
public class ShadowSmsRetrieverClient {

    @Implementation
    protected Task<Void> startSmsRetriever() {
        SmsNetwork.retrieverStarted();
        return Tasks.forResult(null);
    }

    @Resetter
    public static void reset() {
        SmsNetwork.reset();
    }
}

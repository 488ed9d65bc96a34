// Stands in for: the SMS Retriever entry point of Google Play services (SmsRetriever.getClient). The
// activity variant is served with the application-wide client, whose startSmsRetriever the
// ShadowSmsRetrieverClient stand-in answers (the host needs no per-activity hook for it).
package com.lordalin.my112.stubs;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = SmsRetriever.class, isInAndroidSdk = false)
public class ShadowSmsRetriever {
    @Implementation
    protected static SmsRetrieverClient getClient(Activity activity) {
        return ReflectionHelpers.callStaticMethod(SmsRetriever.class, "getClient",
                ReflectionHelpers.ClassParameter.from(Context.class, activity.getApplicationContext()));
    }
}

// Stands in for: the phone's SMS service behind SmsManager (a phone with one SIM that sends SMS).
// Robolectric's SmsManager records what is sent (ShadowSmsManager: getLastSent...Params) but has no
// SMS service to name the SIM that divideMessage and the sends are made for; this answers SIM 1.
package com.lordalin.my112.stubs;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class ShadowSmsSubscription extends ShadowSmsManager {
    @Implementation
    protected int getSubscriptionId() {
        return 1;
    }
}

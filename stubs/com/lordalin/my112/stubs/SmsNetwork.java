// Stands in for: the mobile network's SMS delivery to the device, and the SMS Retriever part of
// Google Play services that reads an incoming SMS for an app. Every SMS sent to the device is kept
// in an inbox list (a test can read it, e.g. to type a code) and printed; when the app started the
// SMS Retriever within the last five minutes and the SMS carries the app's 11-character hash, the
// host broadcasts SMS_RETRIEVED to the app with the message (EXTRA_SMS_MESSAGE) and a SUCCESS status.
package com.lordalin.my112.stubs;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SmsNetwork {

    /** One SMS that reached the device. */
    public static final class Sms {
        public final String to;
        public final String text;
        public final long sentAtMillis;

        Sms(String to, String text, long sentAtMillis) {
            this.to = to;
            this.text = text;
            this.sentAtMillis = sentAtMillis;
        }

        @Override
        public String toString() {
            return "SMS to " + to + ": " + text;
        }
    }

    private static final long RETRIEVER_WINDOW_MS = 5 * 60 * 1000L;
    private static final List<Sms> inbox = Collections.synchronizedList(new ArrayList<>());
    private static volatile long retrieverStartedAt = -1;

    private SmsNetwork() {}

    /** The SMS that reached the device, oldest first (for tests). */
    public static List<Sms> inbox() {
        synchronized (inbox) {
            return new ArrayList<>(inbox);
        }
    }

    /** The last SMS that reached the device, or null. */
    public static Sms lastSms() {
        synchronized (inbox) {
            return inbox.isEmpty() ? null : inbox.get(inbox.size() - 1);
        }
    }

    static void retrieverStarted() {
        retrieverStartedAt = SystemClock.elapsedRealtime();
    }

    /** True while the app's SMS Retriever waits for a message (for tests). */
    public static boolean isRetrieverWaiting() {
        long started = retrieverStartedAt;
        return started >= 0 && SystemClock.elapsedRealtime() - started <= RETRIEVER_WINDOW_MS;
    }

    /**
     * An SMS reaches the device (called by the centre server stand-in, from any thread). The
     * retriever broadcast is posted on the device's main thread.
     */
    public static void deliver(String to, String text) {
        Sms sms = new Sms(to, text, System.currentTimeMillis());
        inbox.add(sms);
        System.out.println("[sms] " + sms);
        Application app = RuntimeEnvironment.getApplication();
        if (app == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isRetrieverWaiting() || !text.contains(appHash(app.getPackageName()))) {
                return;
            }
            // The retriever hands on one message and then stops.
            retrieverStartedAt = -1;
            Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
            intent.setPackage(app.getPackageName());
            intent.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
            intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text);
            app.sendBroadcast(intent);
        });
    }

    /**
     * The app's hash as the SMS Retriever computes it: the first 9 bytes of
     * SHA-256("<package> <signing certificate as hex>"), in Base64 without padding (11 characters).
     */
    public static String appHash(String packageName) {
        String certificate = "";
        Application app = RuntimeEnvironment.getApplication();
        if (app != null) {
            try {
                PackageInfo info = app.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                Signature[] signatures = info.signatures;
                if (signatures != null && signatures.length > 0) {
                    certificate = signatures[0].toCharsString();
                }
            } catch (PackageManager.NameNotFoundException ignored) {
                // no certificate known for that package
            }
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((packageName + " " + certificate).getBytes(StandardCharsets.UTF_8));
            byte[] first9 = new byte[9];
            System.arraycopy(hash, 0, first9, 0, 9);
            return java.util.Base64.getEncoder().withoutPadding().encodeToString(first9).substring(0, 11);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void reset() {
        inbox.clear();
        retrieverStartedAt = -1;
    }
}

package com.lordalin.my112;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: letting time pass as on a phone, for the app's worker threads and its main looper. */
public final class Jobs {
    private Jobs() {}

    /** Lets up to the given seconds pass until the activity starts another one, and returns that intent (or null). */
    public static Intent nextStarted(Activity activity, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 5; i++) {
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            pass(200);
        }
        return null;
    }

    /** Lets the given milliseconds pass on the worker threads (real time) and on the main looper. */
    public static void pass(long millis) throws InterruptedException {
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}

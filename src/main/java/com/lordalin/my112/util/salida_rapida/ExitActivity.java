/*
 * Closes the app's task without leaving it in the recent-apps list. start launches this activity
 * in a new, cleared task, and onCreate finishes it at once and removes that task.
 */
package com.lordalin.my112.util.salida_rapida;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ExitActivity extends Activity
{
    public Map viewCache;
    public static final Companion Companion = new Companion();

    public ExitActivity() {
        this.viewCache = new LinkedHashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the whole task along with this activity, so no screen of the app is left behind.
        finishAndRemoveTask();
    }

    public static final class Companion {
        private Companion() {
        }

        public final void start(Context context) {
            Intent intent = new Intent(context, ExitActivity.class);
            // The app task is replaced and left out of recents.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // Works from a non-activity Context because NEW_TASK is among the flags.
            context.startActivity(intent);
        }
    }
}

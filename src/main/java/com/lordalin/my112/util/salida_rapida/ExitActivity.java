package com.lordalin.my112.util.salida_rapida;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ExitActivity extends Activity
{
    public Map extras;
    public static final Companion Companion = new Companion();

    public ExitActivity() {
        this.extras = new LinkedHashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once and also removes the task from recents.
        finishAndRemoveTask();
    }

    public static final class Companion {
        private Companion() {
        }

        public final void start(Context context) {
            Intent intent = new Intent(context, ExitActivity.class);
            // FLAG_ACTIVITY_NEW_TASK, CLEAR_TASK, NO_ANIMATION and EXCLUDE_FROM_RECENTS, so the
            // app task is replaced and left out of recents.
            intent.addFlags(276922368);
            context.startActivity(intent);
        }
    }
}

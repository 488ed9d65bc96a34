/*
 * Stores the running Application object in a static field when it is created, so other code can
 * reach it through getInstance or the Companion. It also starts the Maps SDK asking for the newest
 * renderer, and logs which renderer the SDK reports back.
 */
package com.lordalin.my112.util.application;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;

import android.app.Application;

import app.alerts.db.AppLogger;

public final class My112Application extends Application implements OnMapsSdkInitializedCallback
{
    /**
     * Set only in onCreate, so getInstance returns null until the Application has been created.
     */
    private static My112Application instance;
    public static final Companion Companion = new Companion();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The renderer reported to the callback can differ from the one requested, which is why
        // both LATEST and LEGACY are logged.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        switch (renderer) {
            case LATEST:
                AppLogger.INSTANCE.logDebug("My112Application", "onMapsSdkInitialized: Version del renderer de los mapas de Google: LATEST");
                return;
            case LEGACY:
                AppLogger.INSTANCE.logDebug("My112Application", "onMapsSdkInitialized: Version del renderer de los mapas de Google: LEGACY");
                return;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Delegates to the static getter, so both access paths read the same field.
         */
        public final My112Application getInstance() {
            return My112Application.getInstance();
        }
    }

    public static final My112Application getInstance() {
        return instance;
    }
}

/*
 * Provides the shared base for the app's screens. On creation it marks the window secure, and when
 * Google Play services' availability check returns non-zero it asks Play services to make itself
 * available. A subclass picks its layout with configurarLayout, which reads the encrypted
 * "modoAccesible" preference. It then calls configurarToolbar or configurarToolbarSegunIntent,
 * which find the toolbar through the subclass's obtenerVista and turn the up arrow on or off.
 * onOptionsItemSelected sends a tap on that arrow to onBackPressed.
 */
package com.lordalin.my112;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.GoogleApiAvailability;

import app.alerts.db.EncryptedPrefs;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {
    public static final Companion companion = new Companion(null);
    /**
     * Only configurarLayout sets this from the stored preference, so it reads false until that
     * method has run.
     */
    private boolean modoAccesible;
    public Map cacheVistasBase;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public BaseActivity() {
        this.cacheVistasBase = new LinkedHashMap();
    }

    protected final boolean getModoAccesible() {
        return this.modoAccesible;
    }

    public abstract View obtenerVista(int id);

    /**
     * Passing -1 as layoutIdAccesible forces the normal layout whatever the preference says. For
     * example, with the arguments (R.layout.a, -1) and modoAccesible stored as true, R.layout.a is
     * still shown, but getModoAccesible returns true.
     */
    protected final void configurarLayout(int layoutIdNormal, int layoutIdAccesible) {
        boolean accesible = EncryptedPrefs.instance.getBoolean2(this, "modoAccesible", false);
        this.modoAccesible = accesible;
        if (layoutIdAccesible == -1 || !accesible) {
            setContentView(layoutIdNormal);
        } else {
            setContentView(layoutIdAccesible);
        }
    }

    protected final void configurarToolbarSegunIntent() {
        // The back arrow is shown unless the launching intent explicitly sets SHOW_BACK_BUTTON to
        // false.
        configurarToolbar(getIntent().getBooleanExtra("SHOW_BACK_BUTTON", true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen out of screenshots and recents
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != 0) {
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Any item other than the up arrow goes to the framework's handling. The up arrow is
        // consumed here and reported as handled by returning true.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected final void configurarToolbar(boolean canVolver) {
        // The content view must already be set and must contain R.id.toolbar, because the toolbar
        // is found through the subclass's obtenerVista.
        setSupportActionBar((Toolbar) obtenerVista(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(canVolver);
        }
    }
}

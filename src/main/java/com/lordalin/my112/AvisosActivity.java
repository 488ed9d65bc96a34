/*
 * Lists recent notices after asking the subscribed centres for updates, and marks notices whose
 * zone contains the best known position. onCreate stops early with a message when there are no
 * subscriptions and no stored notices, or when offline; otherwise fetchAvisos asks AlarmScheduler
 * to notify the centres, and each reply arrives through onSuccess or onFailure, which count it and
 * post showResults to the UI thread. showResults rereads notices from NoticeStore and measures
 * them from lastLocation, which onLocationChanged refines from LocationTracker. Returning from a
 * notice's details refetches without the loading overlay.
 */
package com.lordalin.my112;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AvisoAdapter;
import app.alerts.db.AlarmScheduler;
import app.alerts.db.AppLogger;
import app.alerts.db.CenterStore;
import app.alerts.db.ConnectivityChecker;
import app.alerts.db.LocationTracker;
import app.alerts.db.NoticeStore;
import app.alerts.db.PermissionManager;
import app.alerts.db.ServerRequestManager;
import app.dialogs.ConfirmDialog;
import app.dialogs.MessageDialog;
import listeners.AvisoListener;
import listeners.LocationUpdateListener;
import listeners.ServerRequestCallbacks;
import app.chat.Aviso;

import com.lordalin.my112.services.MonitorizacionAvisosService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AvisosActivity extends BaseActivity implements LocationUpdateListener, ServerRequestCallbacks, AvisoListener {
    public static final Companion Companion = new Companion();
    private AvisoAdapter adapter;
    private int errorCount;
    /**
     * Set when the location settings screen is opened from the GPS dialog, so the next onResume
     * registers for location and checks settings.
     */
    private boolean gpsSettingsPending;
    private Location lastLocation;
    /**
     * Counts every fix received and is never reset; once it reaches 3 the location callback is
     * removed.
     */
    private int locationUpdates;
    /**
     * Reason sent with the first fetch; onCreate switches it to NOTIFICACION when the activity is
     * opened with desdeNotificacion true.
     */
    private ServerRequestManager.RequestReason origin = ServerRequestManager.RequestReason.MANUAL;
    /**
     * Set when a notice is opened, so the next onResume refetches with DESDE_AVISO.
     */
    private boolean returningFromDetails;
    private int successCount;
    public Map views = new LinkedHashMap();
    private final int requestCode = 4;
    private ArrayList avisos = new ArrayList();
    /**
     * Replies the current fetch waits for, as returned by notifyCentres; the fetch is complete
     * when successCount plus errorCount equals it.
     */
    private int expectedResponses;

    private static final void showLoading(AvisosActivity activity) {
        ((TextView) activity.obtenerVista(R.id.tv_avisos_mensaje_cargando)).setText(activity.getString(R.string.obteniendo_avisos));
        ((ConstraintLayout) activity.obtenerVista(R.id.cl_avisos_cargando)).setVisibility(View.VISIBLE);
        ((TextView) activity.obtenerVista(R.id.tv_avisos_sin_avisos)).setVisibility(View.GONE);
        ((RecyclerView) activity.obtenerVista(R.id.rv_avisos)).setVisibility(View.GONE);
    }

    private static final void openLocationSettings(AvisosActivity activity, DialogInterface dialogInterface, int i) {
        activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
        activity.gpsSettingsPending = true;
    }

    private static final void showNoSubscriptions(AvisosActivity activity) {
        ((ProgressBar) activity.obtenerVista(R.id.pb_avisos_cargando)).setVisibility(View.GONE);
        ((ConstraintLayout) activity.obtenerVista(R.id.cl_avisos_cargando)).setVisibility(View.GONE);
        ((TextView) activity.obtenerVista(R.id.tv_avisos_sin_avisos)).setText(activity.getString(R.string.ninguna_suscripcion_centros));
        ((TextView) activity.obtenerVista(R.id.tv_avisos_sin_avisos)).setVisibility(View.VISIBLE);
    }

    private static final void showNoInternet(AvisosActivity activity) {
        ((ProgressBar) activity.obtenerVista(R.id.pb_avisos_cargando)).setVisibility(View.GONE);
        ((ConstraintLayout) activity.obtenerVista(R.id.cl_avisos_cargando)).setVisibility(View.GONE);
        ((TextView) activity.obtenerVista(R.id.tv_avisos_sin_avisos)).setText(activity.getString(R.string.sin_internet));
        ((TextView) activity.obtenerVista(R.id.tv_avisos_sin_avisos)).setVisibility(View.VISIBLE);
        String string = activity.getString(R.string.atencion);
        String string2 = activity.getString(R.string.sin_internet);
        new MessageDialog(activity, string, string2).show();
    }

    /**
     * Synchronized on the activity so two replies counted at the same time do not lose an
     * increment.
     */
    private final synchronized void sumarRespuesta(boolean exito) {
        AppLogger.INSTANCE.logDebug("AvisosActivity", "sumarRespuesta(" + exito + ")");
        if (exito) {
            this.successCount++;
        } else {
            this.errorCount++;
        }
    }

    /**
     * Runs on the UI thread after every success and after a failure that completes the count, so
     * the list can be rebuilt several times per fetch. Example: notifyCentres returns 3; a first
     * success shows the list with the progress bar still visible, a failure posts nothing, and a
     * final success makes 2 successes plus 1 error equal 3, which hides the bar.
     */
    private static final void showResults(AvisosActivity activity) {
        ((ConstraintLayout) activity.obtenerVista(R.id.cl_avisos_cargando)).setVisibility(View.GONE);
        if (activity.expectedResponses == activity.successCount + activity.errorCount) {
            ((ProgressBar) activity.obtenerVista(R.id.pb_avisos_cargando)).setVisibility(View.GONE);
        }
        activity.avisos = NoticeStore.INSTANCE.findRecent(activity);
        if (!activity.avisos.isEmpty()) {
            Iterator it = activity.avisos.iterator();
            while (it.hasNext()) {
                Aviso aviso = (Aviso) it.next();
                Location location = new Location("");
                location.setLatitude(aviso.getLatitud());
                location.setLongitude(aviso.getLongitud());
                // Only notices not yet inside are checked, so a notice once marked inside is never
                // set back to outside here.
                if (!aviso.isDentroZona()) {
                    Location location2 = activity.lastLocation;
                    // distanceTo gives metres, so the radius is compared as metres; for example a
                    // notice 320 m from lastLocation with radius 500 is marked inside and saved
                    // with zone 1.
                    if (location2.distanceTo(location) < aviso.getRadio()) {
                        aviso.setDentroZona(true);
                        // 1: inside the zone
                        NoticeStore.INSTANCE.updateZone(activity.getApplicationContext(), aviso, 1);
                    }
                }
            }
        } else if (MonitorizacionAvisosService.Companion.isRunning()) {
            activity.stopService(new Intent(activity, MonitorizacionAvisosService.class));
        }
        if (activity.avisos.isEmpty()) {
            ((TextView) activity.obtenerVista(R.id.tv_avisos_sin_avisos)).setVisibility(View.VISIBLE);
            return;
        }
        // A new adapter is built on every call from the freshly read list; refreshAvisoItem relies
        // on adapter and avisos coming from the same call.
        activity.adapter = new AvisoAdapter(activity, activity.avisos, activity);
        ((RecyclerView) activity.obtenerVista(R.id.rv_avisos)).setLayoutManager(new LinearLayoutManager(activity));
        ((RecyclerView) activity.obtenerVista(R.id.rv_avisos)).setAdapter(activity.adapter);
        ((TextView) activity.obtenerVista(R.id.tv_avisos_sin_avisos)).setVisibility(View.INVISIBLE);
        ((RecyclerView) activity.obtenerVista(R.id.rv_avisos)).setVisibility(View.VISIBLE);
    }

    @Override
    public int getRequestCode() {
        return this.requestCode;
    }

    /**
     * Always shows the loading overlay; onResume calls fetchAvisos directly to skip it.
     */
    private final void loadAvisos(ServerRequestManager.RequestReason reason) {
        fetchAvisos(true, reason);
    }

    @Override
    public View obtenerVista(int i) {
        Map map = this.views;
        View viewFindViewById = (View) map.get(i);
        if (viewFindViewById == null) {
            View viewFindViewById2 = findViewById(i);
            if (viewFindViewById2 == null) {
                return null;
            }
            map.put(i, viewFindViewById2);
            return viewFindViewById2;
        }
        return viewFindViewById;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avisos);
        configurarToolbarSegunIntent();
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.getBoolean("desdeNotificacion", false)) {
                this.origin = ServerRequestManager.RequestReason.NOTIFICACION;
            }
        }
        // Stops with a message only when both lists are empty; stored notices are still fetched
        // and shown when no centre is subscribed.
        if (CenterStore.INSTANCE.getSubscribedCenters(this).size() <= 0 && NoticeStore.INSTANCE.findRecent(this).isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AvisosActivity.showNoSubscriptions(AvisosActivity.this);
                }
            });
            return;
        }
        if (!ConnectivityChecker.INSTANCE.isOnline(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AvisosActivity.showNoInternet(AvisosActivity.this);
                }
            });
            return;
        }
        // The fetch starts before any fix arrives, so the first results measure zones from the
        // empty location or an earlier fix; later fixes only affect results shown after them.
        loadAvisos(this.origin);
        if (ConnectivityChecker.INSTANCE.isGpsEnabled(this)) {
            LocationTracker.INSTANCE.addCallback(this);
            // Location settings are checked only on Android 6.0 and later with location permission
            // granted; otherwise the callback is registered without that check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionManager.INSTANCE.hasLocationPermission(this)) {
                LocationTracker.INSTANCE.checkLocationSettings(this, this);
                return;
            }
            return;
        }
        // GPS is off: the dialog offers the location settings screen, and accepting runs
        // openLocationSettings.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AvisosActivity.openLocationSettings(AvisosActivity.this, dialogInterface, i);
            }
        };
        String string = getString(R.string.atencion);
        String string2 = getString(R.string.gps_necesario);
        String string3 = getString(R.string.aceptar);
        String string4 = getString(R.string.cancelar);
        new ConfirmDialog(this, string, string2, string3, onClickListener, string4).show();
    }

    @Override
    protected void onDestroy() {
        LocationTracker.INSTANCE.removeCallback(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A return from details takes precedence; if gpsSettingsPending is also set, it waits for
        // a later resume.
        if (this.returningFromDetails) {
            this.returningFromDetails = false;
            // Refetches without the loading overlay, so the list stays visible while replies
            // arrive and zone and viewed flags are reread from NoticeStore.
            fetchAvisos(false, ServerRequestManager.RequestReason.DESDE_AVISO);
        } else if (this.gpsSettingsPending) {
            this.gpsSettingsPending = false;
            LocationTracker.INSTANCE.addCallback(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionManager.INSTANCE.hasLocationPermission(this)) {
                LocationTracker.INSTANCE.checkLocationSettings(this, this);
            }
        }
    }

    @Override
    public void onAvisoClick(final Aviso aviso) {
        Intent intent = new Intent(this, DetallesAvisoActivity.class);
        intent.putExtra("id_aviso", aviso.getId());
        startActivity(intent);
        this.returningFromDetails = true;
        aviso.setVisualizado(true);
        NoticeStore.INSTANCE.markViewed(this, aviso);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AvisosActivity.refreshAvisoItem(AvisosActivity.this, aviso);
            }
        });
    }

    @Override
    public void onFailure(int requestCode, int errorCode) {
        sumarRespuesta(false);
        // A failure posts results only when it is the last expected reply, while onSuccess posts
        // on every success, so a fetch whose replies all fail shows results once.
        if (this.expectedResponses == this.successCount + this.errorCount) {
            postResults();
        }
    }

    @Override
    public void onSuccess(int requestCode, int resultCode) {
        sumarRespuesta(true);
        postResults();
    }

    private final void postResults() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AvisosActivity.showResults(AvisosActivity.this);
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps the most accurate fix, where a lower accuracy value means a tighter radius in
        // metres. The placeholder set by fetchAvisos has no accuracy, so any fix replaces it.
        if (this.lastLocation != null && this.lastLocation.hasAccuracy()) {
            float accuracy = location.getAccuracy();
            Location location2 = this.lastLocation;
            if (accuracy < location2.getAccuracy()) {
                this.lastLocation = location;
            }
        } else {
            this.lastLocation = location;
        }
        this.locationUpdates++;
        // Stops listening once a fix is under 4000 in accuracy or after 3 fixes. Example: fixes of
        // 5000, 4500 and 6000 keep the 4500 fix and remove the callback after the third, because
        // this test reads the newest fix, not the kept one.
        if (location.getAccuracy() < 4000.0f || this.locationUpdates >= 3) {
            LocationTracker.INSTANCE.removeCallback(this);
        }
    }

    private final void fetchAvisos(boolean mostrarCarga, ServerRequestManager.RequestReason requestReason) {
        if (mostrarCarga) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AvisosActivity.showLoading(AvisosActivity.this);
                }
            });
        }
        // An empty Location is created so notifyCentres and showResults have a non-null location
        // before any fix arrives.
        if (this.lastLocation == null) {
            this.lastLocation = new Location(" ");
        }
        // Each fetch counts its own replies.
        this.successCount = 0;
        this.errorCount = 0;
        // Counters were reset above, so replies delivered during this call are still counted for
        // this fetch.
        int responses = AlarmScheduler.INSTANCE.notifyCentres(this, this.lastLocation, requestReason, this, false);
        this.expectedResponses = responses;
        // Covers a fetch with no requests, or one whose replies all came in during notifyCentres:
        // for example 0 expected and 0 counted, where no later callback would post results.
        if (responses == this.successCount + this.errorCount) {
            postResults();
        }
    }

    /**
     * indexOf finds the clicked notice by Aviso equality in the list the current adapter was built
     * from, and only that row is redrawn.
     */
    private static final void refreshAvisoItem(AvisosActivity activity, Aviso aviso) {
        RecyclerView.Adapter adapter = activity.adapter;
        adapter.notifyItemChanged(activity.avisos.indexOf(aviso));
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

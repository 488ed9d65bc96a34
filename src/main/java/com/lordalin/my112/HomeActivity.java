/*
 * Runs the main screen: it sets up a navigation drawer, shows the center for the current location,
 * and routes buttons and drawer items to other screens. onCreate picks a layout, wires the drawer,
 * shows the last saved center and raises one-time or condition-based dialogs. onResume registers
 * this activity with LocationTracker and onPause unregisters it. Each fix in onLocationChanged
 * picks the nearest center and refreshes the flag, the tracking button and the advice menu item on
 * the UI thread. The first accepted fix may notify subscribed centers. A static field exposes the
 * live instance between onCreate and onDestroy.
 */
package com.lordalin.my112;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.alerts.db.AccessibilityHelper;
import app.alerts.db.AlarmScheduler;
import app.alerts.db.CenterRepository;
import app.alerts.db.CenterStore;
import app.alerts.db.DeviceInfo;
import app.alerts.db.EmergencyShortcut;
import app.alerts.db.EncryptedPrefs;
import app.alerts.db.ConnectivityChecker;
import app.alerts.db.LocationTracker;
import app.alerts.db.PermissionManager;
import app.alerts.db.ServerRequestManager;

import app.chat.Center;

import app.dialogs.ConfirmDialog;
import app.dialogs.MessageDialog;

import com.google.android.material.navigation.NavigationView;
import com.lordalin.my112.services.TrackingService;

import security.RootChecker;

import listeners.LocationUpdateListener;
import listeners.ServerRequestCallbacks;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, LocationUpdateListener, ServerRequestCallbacks {
   /**
    * getCurrent returns the same static instance as getInstance.
    */
   public static final HomeActivity.Companion Companion = new HomeActivity.Companion(null);
   /**
    * Set in onCreate and set to null in onDestroy; if two instances exist, the destruction of
    * either one clears it.
    */
   private static HomeActivity instance;
   /**
    * Returned by getRequestCode for the ServerRequestCallbacks interface.
    */
   private final int requestCode = 2;
   /**
    * Counts fixes rejected for poor accuracy since the last accepted one; reset to 0 on
    * acceptance.
    */
   private int accuracyRetries;
   /**
    * Cleared only when notifyCentres actually runs. If nothing is subscribed at the first accepted
    * fix, a later fix can still trigger it; after that it never runs again for this instance.
    */
   private boolean firstFix;
   public Map viewCache;

   public HomeActivity() {
      this.viewCache = new LinkedHashMap();
      this.firstFix = true;
   }

   /**
    * Needs the layout already set, since the toolbar, drawer and navigation view are found by id;
    * syncState matches the toggle icon to the drawer's current state.
    */
   private final void setupDrawer() {
      this.setSupportActionBar((Toolbar)this.obtenerVista(ResourceIds.id.toolbar));
      ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, (DrawerLayout)this.obtenerVista(ResourceIds.id.drawer_layout), (Toolbar)this.obtenerVista(ResourceIds.id.toolbar), ResourceIds.string.navigation_drawer_open, ResourceIds.string.navigation_drawer_close);
      ((DrawerLayout)this.obtenerVista(ResourceIds.id.drawer_layout)).addDrawerListener(toggle);
      toggle.syncState();
      ((NavigationView)this.obtenerVista(ResourceIds.id.nav_view)).setNavigationItemSelectedListener(this);
   }

   /**
    * Positive-button handler that opens the system location settings; dialog and which are
    * ignored.
    */
   private static final void openLocationSettings(HomeActivity activity, DialogInterface dialog, int which) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
   }

   private final void loadSavedCenter() {
      // Uses the id saved under "ultimoCentro", or the Default center code if none is stored, so a
      // center shows before any fix arrives.
      Center centro = CenterRepository.instance.findCenterById(EncryptedPrefs.instance.getInt2(this, "ultimoCentro", CenterRepository.CenterType.Default.getCode()));
      this.updateCenterOnUi(centro);
      this.updateConsejosMenu(centro);
   }

   private final void placeholder() {
   }

   @Override
   public boolean onNavigationItemSelected(MenuItem item) {
      Intrinsics.checkNotNullParameter(item, "item");
      int itemId = item.getItemId();
      Intent intent = null;
      if (itemId == ResourceIds.id.nav_aviso_legal) {
         intent = new Intent(this, AvisoLegalMenuActivity.class);
      } else if (itemId == ResourceIds.id.nav_acerca_de) {
         intent = new Intent(this, AcercaDeActivity.class);
      } else if (itemId == ResourceIds.id.nav_centros) {
         intent = new Intent(this, SuscripcionCentrosActivity.class);
      } else if (itemId == ResourceIds.id.nav_configuracion) {
         intent = new Intent(this, ConfiguracionActivity.class);
      } else if (itemId == ResourceIds.id.nav_contactos_aviso) {
         intent = new Intent(this, ContactosAvisoActivity.class);
      } else if (itemId == ResourceIds.id.nav_consejos) {
         if (EncryptedPrefs.instance.getBoolean2(this, "consejosActivados", false)) {
            intent = new Intent(this, ConsejosActivity.class);
         } else {
            intent = new Intent(this, ActivacionConsejosActivity.class);
         }
      } else if (itemId == ResourceIds.id.nav_centros_prueba) {
         intent = new Intent(this, EasterEggActivity.class);
      }

      if (intent != null) {
         this.startActivity(intent);
         // While an accessibility service is active, the drawer stays open after starting the
         // screen. Every path returns true, marking the item handled.
         if (AccessibilityHelper.INSTANCE.isAccessibilityServiceActive(this)) {
            return true;
         }
      }

      ((DrawerLayout)this.obtenerVista(ResourceIds.id.drawer_layout)).closeDrawer(Gravity.START);
      return true;
   }

   @Override
   public View obtenerVista(int id) {
      // Caches found views by id; a missing id returns null and is looked up again next time.
      Map cache = this.viewCache;
      Object cached = cache.get(id);
      View view = (View)cached;
      if (cached == null) {
         view = this.findViewById(id);
         if (view == null) {
            return null;
         }

         cache.put(id, view);
      }

      return view;
   }

   public final void limpiarDatos(View view) throws IOException {
      Intrinsics.checkNotNullParameter(view, "view");
      // Starts the package manager's clear command for this app's package as a separate process,
      // which removes the app's stored data; throws IOException if the process cannot start.
      Runtime.getRuntime().exec("pm clear com.lordalin.my112");
   }

   public final void mostrarAvisos(View view) {
      Intrinsics.checkNotNullParameter(view, "view");
      Intent intent = new Intent(this, AvisosActivity.class);
      this.startActivity(intent);
   }

   public final void mostrarEmergencia(View view) {
      Intrinsics.checkNotNullParameter(view, "view");
      Intent intent = new Intent(this, EmergenciaActivity.class);
      this.startActivity(intent);
   }

   public final void mostrarTracking(View view) {
      Intrinsics.checkNotNullParameter(view, "view");
      Intent intent = new Intent(this, TrackingActivity.class);
      this.startActivity(intent);
   }

   @Override
   public void onBackPressed() {
      // Back first closes an open drawer; only with the drawer closed does the default back
      // handling run.
      if (((DrawerLayout)this.obtenerVista(ResourceIds.id.drawer_layout)).isDrawerOpen(Gravity.START)) {
         ((DrawerLayout)this.obtenerVista(ResourceIds.id.drawer_layout)).closeDrawer(Gravity.START);
      } else {
         super.onBackPressed();
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Published before the rest of setup, so getInstance and Companion.getCurrent return this
      // activity while it is still being created.
      instance = this;
      // configurarLayout receives both the standard and the accessible layout ids. onResume
      // recreates the activity when the saved "modoAccesible" differs from getModoAccesible.
      this.configurarLayout(ResourceIds.layout.activity_home, ResourceIds.layout.activity_home_accesible);
      this.placeholder();
      // Drawer setup and the saved center both look up views by id, so they must follow the layout
      // call.
      this.setupDrawer();
      this.loadSavedCenter();
      // App shortcuts need API 25 (N_MR1) and runtime permissions need API 23 (M), hence the two
      // separate checks.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
         EmergencyShortcut shortcut = EmergencyShortcut.instance;
         Context applicationContext = this.getApplicationContext();
         Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
         shortcut.addEmergencyShortcut(applicationContext);
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         PermissionManager.INSTANCE.requestPhonePermissions(this, true);
      }
      // Started here and stopped in onDestroy, so signal listening covers the activity's whole
      // lifetime.
      DeviceInfo.INSTANCE.startSignalListening(this);
      int mensajeId;
      String titulo;
      String mensaje;
      if (RootChecker.isRooted()) {
         EncryptedPrefs prefs = EncryptedPrefs.instance;
         // Shown once: the flag defaults to true and is set to false right after the dialog is
         // shown.
         if (prefs.getBoolean2(this, "avisarRoot", true)) {
            titulo = this.getString(ResourceIds.string.atencion);
            Intrinsics.checkNotNullExpressionValue(titulo, "getString(R.string.atencion)");
            mensajeId = ResourceIds.string.root_mensaje;
            mensaje = this.getString(mensajeId);
            Intrinsics.checkNotNullExpressionValue(mensaje, "getString(R.string.root_mensaje)");
            (new MessageDialog(this, titulo, mensaje)).show();
            prefs.putBoolean2(this, "avisarRoot", false);
         }
      }
      EncryptedPrefs prefs = EncryptedPrefs.instance;
      // Also one-time, but here the flag is cleared before the dialog is built.
      if (prefs.getBoolean2(this, "mostrarMensajeBateria", true)) {
         prefs.putBoolean2(this, "mostrarMensajeBateria", false);
         titulo = this.getString(ResourceIds.string.atencion);
         Intrinsics.checkNotNullExpressionValue(titulo, "getString(R.string.atencion)");
         mensajeId = ResourceIds.string.mensaje_bateria;
         mensaje = this.getString(mensajeId);
         Intrinsics.checkNotNullExpressionValue(mensaje, "getString(R.string.mensaje_bateria)");
         (new MessageDialog(this, titulo, mensaje)).show();
      }
      boolean pasandoPorAutoSuscripcion = false;
      // The extra is read only when present; without it the value stays false.
      if (this.getIntent().getExtras() != null) {
         Bundle bundle = this.getIntent().getExtras();
         Intrinsics.checkNotNull(bundle);
         if (bundle.containsKey("pasandoPorAutoSuscripcion")) {
            pasandoPorAutoSuscripcion = this.getIntent().getBooleanExtra("pasandoPorAutoSuscripcion", false);
         }
      }
      // While the intent marks the auto-subscription flow, the message is held back and its flag
      // kept, so it appears on a later launch without that extra.
      if (!pasandoPorAutoSuscripcion && prefs.getBoolean2(this, "mostrarMensajeAutoSuscrito", false)) {
         prefs.putBoolean2(this, "mostrarMensajeAutoSuscrito", false);
         titulo = this.getString(ResourceIds.string.atencion);
         Intrinsics.checkNotNullExpressionValue(titulo, "getString(R.string.atencion)");
         mensajeId = ResourceIds.string.mensaje_autosuscrito;
         mensaje = this.getString(mensajeId);
         Intrinsics.checkNotNullExpressionValue(mensaje, "getString(R.string.mensaje_autosuscrito)");
         (new MessageDialog(this, titulo, mensaje)).show();
      }
      ConnectivityChecker connectivityChecker = ConnectivityChecker.INSTANCE;
      // The offline and GPS checks run on every creation, so several dialogs from this method can
      // stack at once.
      if (!connectivityChecker.isOnline(this)) {
         titulo = this.getString(ResourceIds.string.atencion);
         Intrinsics.checkNotNullExpressionValue(titulo, "getString(R.string.atencion)");
         mensajeId = ResourceIds.string.sin_internet;
         mensaje = this.getString(mensajeId);
         Intrinsics.checkNotNullExpressionValue(mensaje, "getString(R.string.sin_internet)");
         (new MessageDialog(this, titulo, mensaje)).show();
      }
      if (!connectivityChecker.isGpsEnabled(this)) {
         // The dialog's confirm button opens the location settings via openLocationSettings.
         DialogInterface.OnClickListener listener = (dialog, which) -> openLocationSettings(this, dialog, which);
         titulo = this.getString(ResourceIds.string.atencion);
         Intrinsics.checkNotNullExpressionValue(titulo, "getString(R.string.atencion)");
         mensajeId = ResourceIds.string.gps_necesario;
         mensaje = this.getString(mensajeId);
         Intrinsics.checkNotNullExpressionValue(mensaje, "getString(R.string.gps_necesario)");
         mensajeId = ResourceIds.string.abrir_ajustes;
         String positiveLabel = this.getString(mensajeId);
         Intrinsics.checkNotNullExpressionValue(positiveLabel, "getString(R.string.abrir_ajustes)");
         (new ConfirmDialog(this, titulo, mensaje, positiveLabel, listener)).show();
      }

   }

   @Override
   protected void onDestroy() {
      // Clears the static reference and stops the signal listener started in onCreate.
      instance = null;
      DeviceInfo.INSTANCE.stopSignalListening(this);
      super.onDestroy();
   }

   @Override
   protected void onPause() {
      // Undoes the registration made in onResume.
      LocationTracker.INSTANCE.removeCallback(this);
      super.onPause();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      Intrinsics.checkNotNullParameter(permissions, "permissions");
      Intrinsics.checkNotNullParameter(grantResults, "grantResults");
      // The request code and result arrays are not inspected. If location permission is now held,
      // this registers for fixes and asks LocationTracker to check location settings.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionManager.INSTANCE.hasLocationPermission(this)) {
         LocationTracker.INSTANCE.addCallback(this);
         LocationTracker.INSTANCE.checkLocationSettings(this, this);
      }

   }

   /**
    * On every resume, the test menu group shows only when "easterEggActivado" is set, and the
    * close item only while an accessibility service is active, so changes made on other screens
    * apply on return.
    */
   @Override
   protected void onResume() {
      super.onResume();
      // A mismatch between the saved accessible-mode flag and the mode this instance was built
      // with triggers recreate, so onCreate can pick the other layout.
      if (EncryptedPrefs.instance.getBoolean2(this, "modoAccesible", false) != this.getModoAccesible()) {
         this.recreate();
      }

      ((NavigationView)this.obtenerVista(ResourceIds.id.nav_view)).getMenu().findItem(ResourceIds.id.nav_menu_pruebas).setVisible(EncryptedPrefs.instance.getBoolean2(this, "easterEggActivado", false));
      // Passing null evaluates the Default center, so until a fix arrives the advice item reflects
      // that center.
      this.updateConsejosMenu(null);
      // Registration happens without a permission check; only the settings check requires API 23+
      // and location permission.
      LocationTracker.INSTANCE.addCallback(this);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionManager.INSTANCE.hasLocationPermission(this)) {
         LocationTracker.INSTANCE.checkLocationSettings(this, this);
      }

      ((NavigationView)this.obtenerVista(ResourceIds.id.nav_view)).getMenu().findItem(ResourceIds.id.nav_cerrar).setVisible(AccessibilityHelper.INSTANCE.isAccessibilityServiceActive(this));
   }

   private final void updateCenterOnUi(Center centro) {
      // View changes are posted through runOnUiThread, so callers need not be on the UI thread.
      this.runOnUiThread(() -> applyCenterUi(centro, this));
   }

   private final void updateConsejosMenu(Center centro) {
      boolean consejosActivados = EncryptedPrefs.instance.getBoolean2(this, "consejosActivados", false);
      // Example: a null centro makes the Catalonia check use the Default center code.
      int idCentro = centro == null ? CenterRepository.CenterType.Default.getCode() : centro.getId();
      // Preferences and the Catalonia lookup run on the calling thread; only the menu change is
      // posted.
      boolean enCataluna = CenterRepository.instance.isInCatalonia(idCentro);
      this.runOnUiThread(() -> setConsejosMenuVisible(this, consejosActivados, enCataluna));
   }

   private final void updateTrackingButton(Center centro) {
      // The button is hidden (GONE) only when no tracking service is running and the center is
      // not enabled. Otherwise it is VISIBLE.
      if (!TrackingService.Companion.isRunning() && !CenterRepository.instance.isEnabled(centro.getId())) {
         ((Button)this.obtenerVista(ResourceIds.id.b_inicio_tracking)).setVisibility(View.GONE);
      } else {
         ((Button)this.obtenerVista(ResourceIds.id.b_inicio_tracking)).setVisibility(View.VISIBLE);
      }

   }

   private static final void applyCenterUi(Center centro, HomeActivity activity) {
      Intrinsics.checkNotNullParameter(centro, "$centro");
      Intrinsics.checkNotNullParameter(activity, "this$0");
      // For the default center the flag is INVISIBLE, which keeps its layout space. Other
      // centers show their flag.
      if (centro.getId() == CenterRepository.CenterType.Default.getCode()) {
         ((ImageView)activity.obtenerVista(ResourceIds.id.iv_inicio_bandera)).setVisibility(View.INVISIBLE);
      } else {
         ((ImageView)activity.obtenerVista(ResourceIds.id.iv_inicio_bandera)).setImageDrawable(centro.getFlag());
         ((ImageView)activity.obtenerVista(ResourceIds.id.iv_inicio_bandera)).setVisibility(View.VISIBLE);
      }

      // The tracking button is refreshed for the same center after the flag is set.
      activity.updateTrackingButton(centro);
   }

   private static final void setConsejosMenuVisible(HomeActivity activity, boolean consejosActivados, boolean enCataluna) {
      // Example: consejosActivados false with enCataluna true still shows the advice item.
      Intrinsics.checkNotNullParameter(activity, "this$0");
      ((NavigationView)activity.obtenerVista(ResourceIds.id.nav_view)).getMenu().findItem(ResourceIds.id.nav_consejos).setVisible(consejosActivados || enCataluna);
   }

   /**
    * Null before onCreate and after onDestroy.
    */
   public static final HomeActivity getInstance() {
      return instance;
   }

   @Override
   public int getRequestCode() {
      return this.requestCode;
   }

   /**
    * Neither request callback does anything with its result.
    */
   @Override
   public void onFailure(int requestCode, int errorCode) {
   }

   @Override
   public void onSuccess(int requestCode, int resultCode) {
   }

   @Override
   public void onLocationChanged(Location location) {
      Intrinsics.checkNotNullParameter(location, "location");
      // Every fix, accurate or not, updates the shown center before the accuracy check below.
      Center centro = CenterRepository.instance.nearestCenter(this, location.getLatitude(), location.getLongitude());
      this.updateCenterOnUi(centro);
      this.updateConsejosMenu(centro);

      // Inaccurate fixes are skipped up to three times before updates are stopped anyway
      if (!(location.getAccuracy() < 4000.0F)) {
         // Trace: a fix at 5000 m with retries 0 sets retries to 1 and returns, keeping the
         // callback. The fourth such fix finds retries at 3 and falls through. A NaN accuracy also
         // fails the less-than test and counts as inaccurate.
         int retries = this.accuracyRetries;
         if (retries < 3) {
            ++retries;
            this.accuracyRetries = retries;
            return;
         }
      }

      // After an accepted fix no more fixes arrive until onResume or a permission result registers
      // again.
      LocationTracker.INSTANCE.removeCallback(this);
      this.accuracyRetries = 0;
      // notifyCentres runs only when at least one center is subscribed.
      if (this.firstFix && CenterStore.INSTANCE.getSubscribed(this).size() > 0) {
         this.firstFix = false;
         AlarmScheduler.INSTANCE.notifyCentres(this, location, ServerRequestManager.RequestReason.BACKGROUND, this, true);
      }

   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * The constructor taking a DefaultConstructorMarker only delegates to the private one.
       */
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final HomeActivity getCurrent() {
         return HomeActivity.getInstance();
      }
   }
}

/*
 * Turns location tracking on and off with two switches. The tracking switch starts or stops
 * TrackingService. The SMS switch only saves backupSmsTracking and is enabled only while tracking
 * is on. Turning tracking on goes through a chain: a permissions dialog, then
 * ensureLocationPermission, then either the app settings page (checked again in onResume) or a
 * runtime request (answered in onRequestPermissionsResult). Any refusal calls setChecked(false),
 * which fires the tracking listener again, stopping the service and disabling the SMS switch.
 */
package com.lordalin.my112;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.lordalin.my112.services.TrackingService;

import app.dialogs.ConfirmDialog;
import app.dialogs.PermissionsDialog;

import app.alerts.db.CenterRepository;
import app.alerts.db.EncryptedPrefs;
import app.alerts.db.PermissionManager;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TrackingActivity extends BaseActivity {
   public Map viewCache = new LinkedHashMap();
   /**
    * Set when the user is sent to the system settings page. onResume checks the permission once on
    * return and resets it.
    */
   private boolean awaitingSettings;

   private static final void onSmsSwitchChanged(TrackingActivity activity, CompoundButton button, boolean isChecked) {
      EncryptedPrefs.INSTANCE.putBoolean(activity, "backupSmsTracking", isChecked);
   }

   /**
    * Turning on only opens the dialog; the service starts at the end of the permission chain. The
    * SMS switch and label follow isChecked at once, and a later reset to false runs this again to
    * disable them.
    */
   private static final void onTrackingSwitchChanged(TrackingActivity activity, CompoundButton button, boolean isChecked) {
      if (isChecked) {
         DialogInterface.OnClickListener onAccept = (dialog, which) -> onPermissionsAccepted(activity, dialog, which);
         DialogInterface.OnClickListener onDeny = (dialog, which) -> onPermissionsDenied(activity, dialog, which);
         String message = activity.getString(R.string.mensaje_permisos_3);
         new PermissionsDialog(activity, "", message, onAccept, onDeny).show();
      } else {
         Context applicationContext = activity.getApplicationContext();
         activity.stopService(new Intent(applicationContext, TrackingService.class));
      }

      ((SwitchMaterial) activity.obtenerVista(R.id.sw_tracking_sms)).setEnabled(isChecked);
      ((TextView) activity.obtenerVista(R.id.tv_mensaje_tracking_sms)).setEnabled(isChecked);
   }

   private static final void onPermissionsAccepted(TrackingActivity activity, DialogInterface dialog, int which) {
      activity.ensureLocationPermission();
   }

   private static final void onPermissionsDenied(TrackingActivity activity, DialogInterface dialog, int which) {
      ((SwitchMaterial) activity.obtenerVista(R.id.sw_tracking)).setChecked(false);
   }

   /**
    * From API 26 the service is started with startForegroundService; older versions use
    * startService.
    */
   private final void startTrackingService() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         this.startForegroundService(new Intent(this.getApplicationContext(), TrackingService.class));
         return;
      }

      this.startService(new Intent(this.getApplicationContext(), TrackingService.class));
   }

   /**
    * Background location permission exists from Android 10, so earlier versions start the service
    * directly. The message is formatted with a second string as its argument.
    */
   private final void ensureLocationPermission() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !PermissionManager.INSTANCE.hasBackgroundLocationPermission(this)) {
         TrackingActivity activity = this;
         DialogInterface.OnClickListener acceptListener = (dialog, which) -> onLocationDialogContinue(activity, dialog, which);
         DialogInterface.OnClickListener cancelListener = (dialog, which) -> onLocationDialogCancel(activity, dialog, which);
         String title = this.getString(R.string.atencion);
         String message = this.getString(R.string.mensaje_permisos_4, this.getString(R.string.mensaje_permisos_5));
         String continueText = this.getString(R.string.continuar);
         String cancelText = this.getString(R.string.cancelar);
         new ConfirmDialog(this, title, message, continueText, acceptListener, cancelText, cancelListener).show();
         return;
      }

      this.startTrackingService();
   }

   private static final void onLocationDialogContinue(TrackingActivity activity, DialogInterface dialog, int which) {
      PermissionManager permissionManager = PermissionManager.INSTANCE;
      // Chooses between the settings page and a runtime permission request.
      if (permissionManager.shouldShowGpsSettingsLink(activity)) {
         activity.awaitingSettings = true;
         Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
         // The package URI points the settings screen at this app's own details page.
         intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
         activity.startActivity(intent);
         return;
      }

      permissionManager.requestBackgroundLocation(activity);
   }

   private static final void onLocationDialogCancel(TrackingActivity activity, DialogInterface dialog, int which) {
      ((SwitchMaterial) activity.obtenerVista(R.id.sw_tracking)).setChecked(false);
   }

   /**
    * Each switch gets its checked state before its listener is attached, so the initial state
    * neither opens the permission dialog nor stops the service. The tracking switch mirrors
    * whether TrackingService is running.
    */
   private final void setupSwitches() {
      ((SwitchMaterial) this.obtenerVista(R.id.sw_tracking_sms)).setChecked(EncryptedPrefs.INSTANCE.getBoolean(this, "backupSmsTracking", false));
      TrackingActivity activity = this;
      ((SwitchMaterial) this.obtenerVista(R.id.sw_tracking_sms)).setOnCheckedChangeListener((button, isChecked) -> onSmsSwitchChanged(activity, button, isChecked));
      ((SwitchMaterial) this.obtenerVista(R.id.sw_tracking)).setChecked(TrackingService.Companion.isRunning());
      ((SwitchMaterial) this.obtenerVista(R.id.sw_tracking)).setOnCheckedChangeListener((button, isChecked) -> onTrackingSwitchChanged(activity, button, isChecked));
      ((SwitchMaterial) this.obtenerVista(R.id.sw_tracking_sms)).setEnabled(((SwitchMaterial) this.obtenerVista(R.id.sw_tracking)).isChecked());
      ((TextView) this.obtenerVista(R.id.tv_mensaje_tracking_sms))
              .setEnabled(((SwitchMaterial) this.obtenerVista(R.id.sw_tracking)).isChecked());
   }

   @Override
   public View obtenerVista(int id) {
      Map map = this.viewCache;
      View view = (View) map.get(id);
      if (view == null) {
         View found = this.findViewById(id);
         if (found != null) {
            map.put(id, found);
            return found;
         }
         return null;
      }

      return view;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_tracking);
      // Falls back to the code of CenterType.Default when no last center is stored.
      int ultimoCentro = EncryptedPrefs.INSTANCE.getInt(this, "ultimoCentro", CenterRepository.CenterType.Default.getCode());
      CenterRepository.INSTANCE.findCenterById(ultimoCentro);
      this.configurarToolbarSegunIntent();
      this.setupSwitches();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         if (PermissionManager.INSTANCE.hasBackgroundLocationPermission(this)) {
            EncryptedPrefs prefs = EncryptedPrefs.INSTANCE;
            Context applicationContext = this.getApplicationContext();
            // On a grant the settings-link flag is cleared before the service starts.
            prefs.putBoolean(applicationContext, "mostrarEnlaceAjustesGPS", false);
            this.startTrackingService();
            return;
         }

         ((SwitchMaterial) this.obtenerVista(R.id.sw_tracking)).setChecked(false);
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Below Android 10, or once the permission is granted, the service starts. Otherwise the
      // switch resets, and its listener stops the service.
      if (this.awaitingSettings) {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !PermissionManager.INSTANCE.hasBackgroundLocationPermission(this)) {
            ((SwitchMaterial) this.obtenerVista(R.id.sw_tracking)).setChecked(false);
         } else {
            this.startTrackingService();
         }

         this.awaitingSettings = false;
      }
   }
}

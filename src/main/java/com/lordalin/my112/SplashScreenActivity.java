/*
 * Opens the app by checking the stored environment code and then choosing the next screen. If the
 * code matches, onCreate starts two threads. One loads device, location, zone, center and
 * notification state and releases setupDone. The other waits at least 2.5 s, then waits for
 * setupDone, reads the stored setup flags and the intent extras, and picks the destination. For
 * the subscription and home screens it may run the auto-subscription and block on timerDone. That
 * semaphore is released either by the subscription callback or by a 10 s TimeoutTask. The static
 * isForeground flag, set in onStart and onStop, gates every dialog and screen launch from these
 * threads.
 */
package com.lordalin.my112;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import listeners.SubscriptionCallback;

import config.AppConfig;

import app.dialogs.LoadingDialog;
import app.dialogs.MessageDialog;

import app.alerts.db.AutoSubscriber;
import app.alerts.db.CenterRepository;
import app.alerts.db.DeviceInfo;
import app.alerts.db.EncryptedPrefs;
import app.alerts.db.LocationTracker;
import app.alerts.db.NotificationHelper;
import app.alerts.db.SimConfigStore;
import app.alerts.db.ZoneRepository;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.Semaphore;

public final class SplashScreenActivity extends AppCompatActivity implements SubscriptionCallback {
   public static final SplashScreenActivity.Companion Companion = new SplashScreenActivity.Companion();
   /**
    * Intent extra that guards startBackgroundWork. It is set to false after the first run, so a
    * recreated activity with the same intent does not start the threads again. The manifest lets
    * the splash handle configuration changes itself, so a rotation keeps the instance that the
    * threads finish.
    */
   private final String timerExtraKey = "iniciarTimer";
   /**
    * Minimum time the splash stays up. The routing thread sleeps this long while initialization
    * runs in parallel, so the wait is the longer of the two.
    */
   private final long splashDelayMs = 2500L;
   /**
    * Starts with zero permits. initializeApp releases it once at the end, and routeToNextScreen
    * acquires it, so routing only reads repositories after they are loaded.
    */
   private Semaphore setupDone;
   /**
    * Starts with zero permits. The routing thread acquires it only when auto-subscription runs,
    * and cancelTimerAndDialog or TimeoutTask releases it to let routing continue.
    */
   private Semaphore timerDone;
   /**
    * Static, so it is shared by all instances and read by TimeoutTask through Companion. It is
    * volatile because the routing and timer threads read it while the UI thread writes it.
    */
   private static volatile boolean isForeground;
   public Map viewCache = new LinkedHashMap();
   /**
    * Kept so that cancelTimerAndDialog can cancel the pending timeout when the subscription
    * answers first.
    */
   private Timer timer;
   /**
    * Set on the UI thread by showProgressDialog and cleared in onStop, so callers that dismiss it
    * must check for null.
    */
   private LoadingDialog progressDialog;

   public SplashScreenActivity() {
      this.setupDone = new Semaphore(0);
      this.timerDone = new Semaphore(0);
   }

   /**
    * Runs on the UI thread after the subscription callback. Cancelling the timer first keeps
    * TimeoutTask from also releasing timerDone.
    */
   private static final void cancelTimerAndDialog(SplashScreenActivity activity) {
      Timer timer = activity.timer;
      if (timer != null) {
         timer.cancel();
      }

      if (timer != null) {
         timer.purge();
      }

      // The dialog is dismissed only while visible. onStop has already cleared the reference
      // otherwise.
      if (isForeground) {
         LoadingDialog dialog = activity.progressDialog;
         if (dialog != null) {
            dialog.dismiss();
         }
      }

      // Unblocks the routing thread waiting in routeToNextScreen.
      activity.timerDone.release();
   }

   public static final boolean isForeground() {
      return isForeground;
   }

   /**
    * Static accessors like this one let TimeoutTask reach the private dialog and semaphore.
    */
   public static final LoadingDialog getProgressDialog(SplashScreenActivity activity) {
      return activity.progressDialog;
   }

   public static final Semaphore getTimerDone(SplashScreenActivity activity) {
      return activity.timerDone;
   }

   /**
    * Runs on a worker thread. markConnectionStart comes first, then the tracker, both repositories
    * and the notification channels, and the release comes last so routing sees all of them loaded.
    */
   private final void initializeApp() {
      DeviceInfo.INSTANCE.markConnectionStart();
      LocationTracker locationTracker = LocationTracker.INSTANCE;
      Context applicationContext = this.getApplicationContext();
      locationTracker.init(applicationContext);
      ZoneRepository zoneRepository = ZoneRepository.INSTANCE;
      zoneRepository.load(this.getApplicationContext());
      CenterRepository centerRepository = CenterRepository.INSTANCE;
      centerRepository.load(this.getApplicationContext());
      NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
      notificationHelper.createChannels(this.getApplicationContext());
      this.setupDone.release();
   }

   /**
    * A fresh intent has no extra, so the default of true lets the first call through. Writing
    * false into the intent stops a second run for the same intent.
    */
   private final synchronized void startBackgroundWork() {
      if (this.getIntent().getBooleanExtra(this.timerExtraKey, true)) {
         this.getIntent().putExtra(this.timerExtraKey, false);
         SplashScreenActivity activity = this;
         new Thread(() -> initializeInBackground(activity)).start();
         new Thread(() -> routeToNextScreen(activity)).start();
      }
   }

   private static final void initializeInBackground(SplashScreenActivity activity) {
      activity.initializeApp();
   }

   // Waits for the initialization, then opens the screen that matches the stored setup progress.
   private static final void routeToNextScreen(SplashScreenActivity activity) {
      try {
         // Runs concurrently with initializeApp, so this delay and the setup overlap instead of
         // adding up.
         Thread.sleep(activity.splashDelayMs);
         activity.setupDone.acquire();
         EncryptedPrefs prefs = EncryptedPrefs.INSTANCE;
         // Tells a changed SIM apart from a first setup: only with a cached IMSI does a failed SIM
         // check add sim_modificada below.
         boolean hasCachedImsi = prefs.hasKey(activity, "imsi");
         boolean isSimMatch = SimConfigStore.INSTANCE.syncSimConfig(activity, DeviceInfo.INSTANCE.getZeroSubscriberId(activity));
         boolean termsAccepted = prefs.getBoolean(activity, "condicionesAceptadas", false);
         boolean configurado = prefs.getBoolean(activity, "configurado", false);
         boolean backupConfigurado = prefs.getBoolean(activity, "backupConfigurado", false);
         boolean suscripcionesConfigurado = prefs.getBoolean(activity, "suscripcionesConfigurado", false);
         // Unlike the other flags, auto-subscription defaults to true when nothing is stored.
         boolean autoSuscribe = prefs.getBoolean(activity, "autoSuscribirse", true);
         // True when a "from" extra starts with the environment code plus "-" or the topic path
         // plus "-". For example, a "from" value of "ABC-7" with environment code "ABC" gives
         // true.
         boolean desdeNotificacion;
         if (activity.getIntent().getExtras() != null) {
            BaseBundle extras = activity.getIntent().getExtras();
            if (extras.get("from") != null) {
               String extraFrom = String.valueOf(activity.getIntent().getExtras().get("from"));
               AppConfig config = AppConfig.INSTANCE;
               if (!extraFrom.startsWith(config.getEnvironment().getCode() + "-")) {
                  if (!String.valueOf(activity.getIntent().getExtras().get("from")).startsWith(config.getEnvironment().getTopicPath() + "-")) {
                     desdeNotificacion = false;
                  } else {
                     desdeNotificacion = true;
                  }
               } else {
                  desdeNotificacion = true;
               }
            } else {
               desdeNotificacion = false;
            }
         } else {
            desdeNotificacion = false;
         }

         // Both monitoring and auto-subscription flags require the extra to be present and true; a
         // missing extra or false gives false.
         boolean desdeMonitorizacion;
         if (activity.getIntent().getExtras() != null) {
            BaseBundle extras = activity.getIntent().getExtras();
            if (extras.get("desdeMonitorizacionAvisos") != null
                    && activity.getIntent().getBooleanExtra("desdeMonitorizacionAvisos", false)) {
               desdeMonitorizacion = true;
            } else {
               desdeMonitorizacion = false;
            }
         } else {
            desdeMonitorizacion = false;
         }

         boolean desdeAutoSuscripcion;
         if (activity.getIntent().getExtras() != null) {
            BaseBundle extras = activity.getIntent().getExtras();
            if (extras.get("desdeAutoSuscripcion") != null
                    && activity.getIntent().getBooleanExtra("desdeAutoSuscripcion", false)) {
               desdeAutoSuscripcion = true;
            } else {
               desdeAutoSuscripcion = false;
            }
         } else {
            desdeAutoSuscripcion = false;
         }

         Intent intent;
         // Destination codes: 0 legal notice, 1 ANI setup, 2 backup setup, 3 center subscription,
         // 4 home. For example, accepted terms, configurado true, a matching SIM, backup done and
         // subscriptions not done give 3.
         int destination;
         if (!termsAccepted) {
            intent = new Intent(activity, AvisoLegalActivity.class);
            destination = 0;
         } else if (configurado && isSimMatch) {
            if (!backupConfigurado) {
               intent = new Intent(activity, ConfiguracionBackupActivity.class);
               destination = 2;
            } else if (!suscripcionesConfigurado) {
               intent = new Intent(activity, SuscripcionCentrosActivity.class);
               destination = 3;
            } else {
               intent = new Intent(activity, HomeActivity.class);
               destination = 4;
            }
         } else {
            intent = new Intent(activity, ConfiguracionAniActivity.class);
            destination = 1;
         }

         // Destination 1 is also reached when configurado is false, so the flag is set only when
         // the SIM check failed and an IMSI was stored before.
         if (destination == 1 && !isSimMatch && hasCachedImsi) {
            intent.putExtra("sim_modificada", true);
         } else if (destination == 3) {
            // Opens the subscription screen in setup mode, which SuscripcionCentrosActivity reads
            // to keep its accept button and hide the back button.
            intent.putExtra("CONFIGURACION_INICIAL", true);
            intent.putExtra("SHOW_BACK_BUTTON", false);
         }

         intent.putExtra("pasandoPorAutoSuscripcion", desdeAutoSuscripcion);
         // The dialog is posted to the UI thread, and the 10 s timer is started before
         // AutoSubscriber so a silent subscription cannot block forever while visible. The acquire
         // then blocks this worker thread until the callback or TimeoutTask releases a permit;
         // TimeoutTask releases only while the app is visible.
         if (autoSuscribe && (destination == 3 || destination == 4)) {
            if (isForeground) {
               activity.runOnUiThread(() -> showProgressDialog(activity));
            }

            Timer timer = new Timer();
            activity.timer = timer;
            timer.schedule(new TimeoutTask(activity), 10000L);
            AutoSubscriber.INSTANCE.start(activity, activity);
            activity.timerDone.acquire();
         }

         // In the background no screen is started, but the splash still finishes below.
         if (isForeground) {
            activity.startActivity(intent);
         }

         // For home, a second screen is stacked on top. AvisosActivity takes precedence when
         // opened from a notification or from monitoring; otherwise the subscription screen opens
         // when arriving from auto-subscription.
         if (destination == 4 && (desdeNotificacion || desdeMonitorizacion)) {
            Intent intentAvisos = new Intent(activity, AvisosActivity.class);
            intentAvisos.putExtra("desdeNotificacion", desdeNotificacion);
            if (isForeground) {
               activity.startActivity(intentAvisos);
            }
         } else if (destination == 4 && desdeAutoSuscripcion) {
            Intent intentSuscripciones = new Intent(activity, SuscripcionCentrosActivity.class);
            intentSuscripciones.putExtra("desdeAutoSuscripcion", desdeAutoSuscripcion);
            if (isForeground) {
               activity.startActivity(intentSuscripciones);
            }
         }

         activity.finish();
      } catch (Throwable thrown) {
         // Lets the InterruptedException from sleep or acquire leave the lambda unchecked on this
         // worker thread.
         throw rethrow(thrown);
      }
   }

   /**
    * Must run on the UI thread. The stored reference is what cancelTimerAndDialog and TimeoutTask
    * dismiss.
    */
   private static final void showProgressDialog(SplashScreenActivity activity) {
      String message = activity.getString(R.string.realizando_configuracion_inicial);
      (activity.progressDialog = new LoadingDialog(activity, message)).show();
   }

   /**
    * Shown instead of routing when the stored environment differs from the running one. Both
    * versions print "PRO" for the production code and the raw code otherwise. Accepting runs
    * clearAppData.
    */
   private final void showVersionChangeDialog() {
      DialogInterface.OnClickListener clearAccept = (dialog, which) -> clearAppData(dialog, which);
      EncryptedPrefs prefs = EncryptedPrefs.INSTANCE;
      AppConfig config = AppConfig.INSTANCE;
      String oldEnv = prefs.getString(this, "entorno", config.getEnvironment().getCode());
      AppConfig.AppMode produccion = AppConfig.AppMode.PRODUCCION;
      String oldVersion = Objects.equals(oldEnv, produccion.getCode()) ? "PRO" : prefs.getString(this, "entorno", config.getEnvironment().getCode());
      String newVersion = !Objects.equals(config.getEnvironment().getCode(), produccion.getCode()) ? config.getEnvironment().getCode() : "PRO";
      new MessageDialog(this, "\u00a1Atenci\u00f3n!",
              "Se ha detectado un cambio de versi\u00f3n de entorno:\n\n  - Versi\u00f3n anterior: " + oldVersion
              + "\n  - Version actual: " + newVersion
              + "\n\nEs necesario volver a configurar My112. Pulse aceptar y vuelva a abrir My112.", "Aceptar",
              clearAccept).show();
   }

   // Clears all app data so that the setup starts over.
   private static final void clearAppData(DialogInterface dialog, int which) {
      try {
         // Runs the package manager clear command for this app's own package.
         Runtime.getRuntime().exec("pm clear com.lordalin.my112");
      } catch (Exception e) {
      }
   }

   /**
    * Called by AutoSubscriber, which received this activity at the start call. The verified result
    * is not used; either outcome just ends the wait, on the UI thread because the dialog is
    * touched.
    */
   @Override
   public void alCompletarVerificacion(Context context, boolean verified) {
      SplashScreenActivity activity = this;
      this.runOnUiThread(() -> cancelTimerAndDialog(activity));
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_splash_screen);
      EncryptedPrefs prefs = EncryptedPrefs.INSTANCE;
      AppConfig config = AppConfig.INSTANCE;
      // The default is the current code, so a first launch with nothing stored counts as a match
      // and stores it. On a mismatch no background work starts, so only the dialog leads anywhere.
      if (Objects.equals(prefs.getString(this, "entorno", config.getEnvironment().getCode()), config.getEnvironment().getCode())) {
         prefs.putString(this, "entorno", config.getEnvironment().getCode());
         this.startBackgroundWork();
         return;
      }

      this.showVersionChangeDialog();
   }

   @Override
   protected void onStart() {
      super.onStart();
      isForeground = true;
   }

   @Override
   protected void onStop() {
      // The reference is cleared so later dismiss attempts from other threads see null instead of
      // a stopped activity's dialog.
      isForeground = false;
      this.progressDialog = null;
      super.onStop();
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // Erasure removes the cast check, so the original throwable is thrown unchanged.
      throw (T) thrown;
   }

   /**
    * Gives other classes, such as TimeoutTask, the shared visibility flag.
    */
   public static final class Companion {
      private Companion() {
      }

      public final boolean isAppVisible() {
         return SplashScreenActivity.isForeground();
      }
   }
}

package com.lordalin.my112;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordalin.my112.receivers.PeticionAutomaticaReceiver;
import com.lordalin.my112.services.MonitorizacionAvisosService;
import com.lordalin.my112.stubs.CentreServer;
import com.lordalin.my112.stubs.FirebaseHost;
import com.lordalin.my112.stubs.StandIns;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.alerts.db.AlarmScheduler;
import app.alerts.db.CenterRepository;
import app.alerts.db.CenterStore;
import app.alerts.db.EncryptedPrefs;
import app.alerts.db.LocationTracker;
import app.alerts.db.NoticeStore;
import app.chat.Aviso;
import config.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WarningsTest {
    private Application app;
    /**
     * Number of warning requests recorded before the test body runs; it is the offset motivo uses.
     */
    private int asked;

    @Before
    public void setUp() throws Exception {
        Jobs.freshDevice();
        app = RuntimeEnvironment.getApplication();
        StandIns.start();
        asked = CentreServer.current().warningRequests().size();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CenterStore.INSTANCE.setSubscription(app, 13, "2-13", true);
    }

    /**
     * Returns the motivo of the test's n-th warning request, or null if fewer than n + 1 have
     * arrived since setUp. For example, with asked = 2, motivo(0) reads list index 2.
     */
    private String motivo(int n) throws Exception {
        List<CentreServer.Request> all = CentreServer.current().warningRequests();
        return all.size() > asked + n ? all.get(asked + n).json.getJSONObject("warningRequest").getString("motivo") : null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Lets real time pass for the worker threads, then the seconds on the main looper. */
    private static void later(int seconds) throws InterruptedException {
        // Real time first, because worker threads do not follow the paused main-looper clock. With
        // 0 seconds, only the tasks already due are run.
        Jobs.pass(100);
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Opens the list as home does, lets the centres answer, and returns the row of a warning. */
    private View row(ActivityController<AvisosActivity> list, int iden) throws Exception {
        // Waits at most 50 × 100 ms for the list to become visible. It then measures the list and
        // lays it out by hand at 1080 × 5000, so the rows exist as children.
        RecyclerView rv = list.get().findViewById(R.id.rv_avisos);
        for (int i = 0; i < 50 && rv.getVisibility() != View.VISIBLE; i++) {
            Jobs.pass(100);
        }
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        // Child i is taken as the warning at position i of NoticeStore.findRecent, which needs the
        // adapter to keep that order and every row to fit the laid-out height. Returns null if no
        // stored warning has the iden.
        List<Aviso> shown = NoticeStore.INSTANCE.findRecent(app);
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).getIden() == iden) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void listShowsTheSubscribedWarningsAndMarksTheZoneOfTheSessionsFix() throws Exception {
        // 3.7 km from Madrid: inside the heat warning (40 km), outside the M-30 one (2 km).
        LocationTracker.INSTANCE.setLastLocation(Jobs.location(40.45, -3.70, 20));
        ActivityController<AvisosActivity> list = Robolectric.buildActivity(AvisosActivity.class).setup();
        // While the request is under way, the screen shows the obteniendo_avisos text.
        assertEquals(app.getString(R.string.obteniendo_avisos), text(list.get().getWindow().getDecorView(), R.id.tv_avisos_mensaje_cargando));
        View heat = row(list, 1302);
        // The list's first request carries motivo "M", and centre 13 answers with three warnings.
        assertEquals("M", motivo(0));
        assertEquals(3, ((RecyclerView) list.get().findViewById(R.id.rv_avisos)).getAdapter().getItemCount());
        // Whether the session's fix lies in a warning's zone is stored on each warning as
        // isDentroZona.
        assertTrue("the fix lies in its zone", NoticeStore.INSTANCE.findByCenterAndId(app, 13, 1302).isDentroZona());
        assertFalse(NoticeStore.INSTANCE.findByCenterAndId(app, 13, 1301).isDentroZona());
        assertEquals("Aviso por calor", text(heat, R.id.tv_adapter_aviso_titulo));
        assertEquals(CenterRepository.INSTANCE.findCenterById(13).getName(), text(heat, R.id.tv_adapter_aviso_centro));
        // An unread warning shows the "new" marker.
        assertEquals(View.VISIBLE, heat.findViewById(R.id.iv_adapter_aviso_nuevo).getVisibility());
        assertEquals("Obras en la M-30 de Madrid: tunel cerrado.", text(row(list, 1301), R.id.tv_adapter_aviso_descripcion));
    }

    @Test
    public void tappingAWarningOpensItsDetailsAndMarksItRead() throws Exception {
        ActivityController<AvisosActivity> list = Robolectric.buildActivity(AvisosActivity.class).setup();
        // Tapping a row marks the warning visualizado in the store and starts the intent from
        // which the details screen is built.
        row(list, 1301).performClick();
        Intent details = shadowOf(list.get()).getNextStartedActivity();
        Aviso m30 = NoticeStore.INSTANCE.findByCenterAndId(app, 13, 1301);
        assertTrue(m30.isVisualizado());
        DetallesAvisoActivity screen = Robolectric.buildActivity(DetallesAvisoActivity.class, details).setup().get();
        assertEquals(m30.getTexto(), text(screen.getWindow().getDecorView(), R.id.tv_detalle_aviso_descripcion));
        // Pausing and resuming the list makes it ask again with motivo "R", and the read warning's
        // marker is then GONE.
        list.pause().resume();
        Jobs.pass(1000);
        assertEquals("R", motivo(1));
        assertEquals(View.GONE, row(list, 1301).findViewById(R.id.iv_adapter_aviso_nuevo).getVisibility());
    }

    @Test
    public void alarmAsksTheCentresWithTheBestOfThreeFixes() throws Exception {
        // With no last fix, the alarm path has to gather fresh fixes.
        LocationTracker.INSTANCE.setLastLocation(null);
        AlarmScheduler.INSTANCE.scheduleAutomaticRequests(app);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // The alarm repeats every 8 hours, that is 28 800 000 ms.
        assertEquals(8 * AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        // As Android does when the alarm goes off (Robolectric delivers no explicit broadcast to a
        // manifest receiver without a filter).
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The receiver is instantiated from the component in the alarm's PendingIntent. A
        // PendingResult from ShadowBroadcastPendingResult.create, called by reflection, is
        // attached so that goAsync has a broadcast to hold open.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(fired.getComponent().getClassName()).newInstance();
        BroadcastReceiver.PendingResult broadcast = ReflectionHelpers.callStaticMethod(ShadowBroadcastPendingResult.class, "create",
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, null),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(boolean.class, false));
        receiver.setPendingResult(broadcast);
        receiver.onReceive(app, fired);
        // The receiver called goAsync, so the broadcast stays open while fixes are gathered.
        assertTrue("the broadcast outlives onReceive", shadowOf(receiver).wentAsync());
        later(1);
        ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
        // The three fixes have accuracies of 6000, 5000 and 5500 m. After two no request goes out.
        // After the third, the request carries latitude 40.41, from the 5000 m fix with the
        // smallest radius, and motivo "B".
        gps.simulateLocation(Jobs.location(40.40, -3.70, 6000));
        later(4);
        gps.simulateLocation(Jobs.location(40.41, -3.71, 5000));
        later(4);
        assertNull(motivo(0));
        gps.simulateLocation(Jobs.location(40.42, -3.72, 5500));
        // Waits at most 30 × 100 ms = 3 s for the answer to be stored.
        for (int i = 0; i < 30 && NoticeStore.INSTANCE.findRecent(app).isEmpty(); i++) {
            Jobs.pass(100);
        }
        assertEquals("B", motivo(0));
        assertEquals(40.41, CentreServer.current().warningRequests().get(asked).latitude(), 1e-6);
        assertNotNull(NoticeStore.INSTANCE.findByCenterAndId(app, 13, 1302));
        // Once the answer is in, the monitoring service is started.
        assertEquals(MonitorizacionAvisosService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A new warning opens the app, which then shows the warnings.
        Jobs.pass(200);
        // The new warning opens the splash with extra "from" set to channel "2-13", and the
        // broadcast's future is done, so the receiver has finished its PendingResult.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2-13", opened.getStringExtra("from"));
        assertTrue("the broadcast ends with the answer", shadowOf(broadcast).getFuture().isDone());
    }

    /** A warning of centre 13 as its server sends it, stored as the app stores it. */
    private Aviso storedWarning() throws Exception {
        // The warning runs from now for 3 600 000 ms (one hour), centred at 40.95, -4.12 with
        // radius 3000, on channel "2-13".
        long now = System.currentTimeMillis();
        NoticeStore.INSTANCE.save(app, new Aviso(new JSONObject().put("centro", 13).put("iden", 77).put("titulo", "Incendio")
                .put("texto", "Cierre las ventanas.").put("fechaInicio", now).put("fechaFin", now + 3_600_000)
                .put("fechaModificado", now).put("latitud", 40.95).put("longitud", -4.12).put("radio", 3000)
                .put("canalPublicacion", "2-13")));
        return NoticeStore.INSTANCE.findByCenterAndId(app, 13, 77);
    }

    @Test
    public void bootRearmsTheAlarmAndStartsTheMonitoringWhileWarningsLieOutside() throws Exception {
        // After boot, with configurado set and a stored warning, the alarm is armed again for
        // PeticionAutomaticaReceiver and monitoring starts.
        EncryptedPrefs.instance.putBoolean2(app, "configurado", true);
        storedWarning();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        later(0);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(PeticionAutomaticaReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(MonitorizacionAvisosService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void monitoringNotifiesOnceWhenAFixEntersAZoneAndStopsWithNoWarningLeft() throws Exception {
        // The monitoring notification's id is the stored row id plus 3000.
        int id = storedWarning().getId() + 3000;
        ServiceController<MonitorizacionAvisosService> service = Robolectric.buildService(MonitorizacionAvisosService.class).create().startCommand(0, 1);
        ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
        ShadowNotificationManager notes = shadowOf(app.getSystemService(NotificationManager.class));
        later(0);
        // 40.96, -4.12 lies 0.01° of latitude, about 1.1 km, north of the warning's centre, which
        // is inside radius 3000. So an entrado_zona notification is posted.
        gps.simulateLocation(Jobs.location(40.96, -4.12, 30));
        later(0);
        assertEquals(app.getString(R.string.entrado_zona), notes.getNotification(id).extras.getString("android.title"));
        app.getSystemService(NotificationManager.class).cancelAll();
        // Even 301 s later, a second fix inside the same zone posts nothing, because each warning
        // is notified once.
        later(301);
        gps.simulateLocation(Jobs.location(40.95, -4.13, 30));
        later(0);
        assertNull("notified once", notes.getNotification(id));
        // With channel "2-13"'s warnings removed, the next fix finds no warning left and the
        // service stops itself.
        NoticeStore.INSTANCE.removeByChannel(app, "2-13");
        later(301);
        gps.simulateLocation(Jobs.location(40.95, -4.12, 30));
        later(0);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void updatePostsTheNoticeTheStoredStateCallsForAndSubscribesAutomatically() throws Exception {
        // Centre 13 is unsubscribed, entorno is set to a code other than the app's environment,
        // and autoSuscribirse is true. The update broadcast then creates three channels, posts
        // notification 18 with the configurar text, and subscribes centre 13 automatically.
        CenterStore.INSTANCE.removeByChannel(app, "2-13");
        EncryptedPrefs.instance.putString(app, "entorno", "otro");
        EncryptedPrefs.instance.putBoolean(app, "autoSuscribirse", true);
        ShadowNotificationManager notes = shadowOf(app.getSystemService(NotificationManager.class));
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        later(0);
        assertEquals(3, notes.getNotificationChannels().size());
        assertEquals(app.getString(R.string.mensaje_notificacion_configurar), notes.getNotification(18).extras.getString("android.text"));
        // Waits at most 30 × 100 ms for notification 19 after the automatic subscription.
        for (int i = 0; i < 30 && notes.getNotification(19) == null; i++) {
            Jobs.pass(100);
        }
        assertNotNull(notes.getNotification(19));
        assertTrue(FirebaseHost.topics().contains("2-13") && CenterStore.INSTANCE.isSubscribed(app, "2-13"));

        app.getSystemService(NotificationManager.class).cancelAll();
        // Second pass: with the matching environment code and configurado false, the update posts
        // 17 with the actualizar text and does not post 18.
        EncryptedPrefs.instance.putString(app, "entorno", AppConfig.INSTANCE.getEnvironment().getCode());
        EncryptedPrefs.instance.putBoolean(app, "configurado", false);
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        later(0);
        assertEquals(app.getString(R.string.mensaje_notificacion_actualizar), notes.getNotification(17).extras.getString("android.text"));
        assertNull(notes.getNotification(18));
    }
}

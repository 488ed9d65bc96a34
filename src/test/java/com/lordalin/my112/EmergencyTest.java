/*
 * Drives the emergency activity under Robolectric as the widget opens it, with the local servers
 * started once for the class and a reset device before each test. Each test opens the screen
 * through open(), feeds a GPS fix into the shadow LocationManager through fix(), and lets real and
 * looper time pass with Jobs.pass so the activity's worker threads and main-looper callbacks both
 * run. Results are read from the screen's views, the latest AlertDialog, the shadow SmsManager and
 * the activations the CentreServer recorded. activations() counts only requests added after it is
 * called, so it has to follow the step that triggers them.
 */
package com.lordalin.my112;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lordalin.my112.stubs.CentreServer;
import com.lordalin.my112.stubs.StandIns;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.alerts.db.ContactStore;
import app.alerts.db.EncryptedPrefs;
import app.chat.Contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The emergency screen as the widget opens it, with a fix set on the device and the centre stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyTest {
    /**
     * Set anew before each test, since Robolectric hands every test a new Application.
     */
    private Application app;
    /**
     * Kept so close() can destroy whatever the test opened; open() sets it even in tests that also
     * hold the activity in a local of the same name.
     */
    private ActivityController<EmergenciaActivity> screen;

    /**
     * Started once for the whole class, so recorded activations pile up across tests and
     * activations() has to measure from the count it finds.
     */
    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    @Before
    public void configured() throws Exception {
        // Runs first so LocationTracker's static client, listeners and last fix from an earlier
        // test are cleared and the centres reloaded before the application is used.
        Jobs.freshDevice();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the location, call-state and SMS paths run without stopping on a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        // Marks the device as configured and stores the caller number before any screen opens.
        EncryptedPrefs.INSTANCE.putBoolean(app, "configurado", true);
        EncryptedPrefs.INSTANCE.putString(app, "ani", "600123456");
    }

    /** Its timers would go on reporting into the next test. */
    @After
    public void close() {
        // Stays null when a test fails before anything was opened.
        if (screen != null) {
            screen.destroy();
        }
    }

    @Test
    public void reportsThePositionToEachCentreThereAndDials() throws Exception {
        EmergenciaActivity screen = open();
        fix(40.4168, -3.7038);
        // Polls every 200 ms for up to 5 s for the dial intent the fix triggers.
        Intent dial = Jobs.nextStarted(screen, 5);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", dial.getData().toString());
        // Coordinates are shown with six decimals, so 40.4168 reads as 40.416800.
        assertEquals("40.416800", text(screen, R.id.tv_emergencia_valor_latitud));
        assertEquals("-3.703800", text(screen, R.id.tv_emergencia_valor_longitud));
        assertEquals("Comunidad de Madrid", text(screen, R.id.tv_emergencia_valor_centro));

        // At least three activations after this point; their centre ids are collected so the check
        // below does not depend on the order they arrived in.
        List<CentreServer.Request> sent = activations(3);
        List<Integer> centres = new ArrayList<>();
        for (CentreServer.Request r : sent) {
            centres.add(r.centre);
            assertEquals(40.4168, r.latitude(), 1e-6);
            assertEquals(-3.7038, r.longitude(), 1e-6);
            assertEquals("POSICIONANDO", r.json.getJSONObject("activation").getString("status"));
        }
        // The list is the assertion message, so a failure shows which centres were reached.
        assertTrue(centres.toString(), centres.contains(7) && centres.contains(8) && centres.contains(13));
    }

    @Test
    public void callStatesReachTheScreenAndTheCentre() throws Exception {
        // A warning contact is stored before the screen opens, so the end-of-call dialog has a
        // number to text.
        ContactStore.INSTANCE.insert(app, new Contact(0, "Ana", "600111222"));
        EmergenciaActivity screen = open();
        fix(41.3874, 2.1686);
        TelephonyManager phone = screen.getSystemService(TelephonyManager.class);
        // No time is passed before the check, so the label must change as soon as the shadow
        // reports the new state.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(app.getString(R.string.llamada_en_curso), text(screen, R.id.tv_emergencia_estado_sistema));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ib_emergencia_enviar_foto).getVisibility());
        // The off-hook state sends one more activation, whose status is AUDIO.
        assertEquals("AUDIO", activations(1).get(0).json.getJSONObject("activation").getString("status"));

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(app.getString(R.string.llamada_finalizada), text(screen, R.id.tv_emergencia_estado_sistema));
        // Confirming the end-of-call dialog sends a multipart SMS to the stored contact.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("600111222", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void aPhotoTakenInACallBeforeAnyFixGoesToTheLastCentre() throws Exception {
        // No fix is simulated in this test, so the photo can only be routed by the centre id
        // stored here.
        EncryptedPrefs.INSTANCE.putInt2(app, "ultimoCentro", 13);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Registers an activity answering the image capture intent with the default category, so
        // the screen finds a camera to start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        EmergenciaActivity screen = open();
        shadowOf(screen.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // The photo button is pressed while the call is off-hook.
        screen.findViewById(R.id.ib_emergencia_enviar_foto).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The camera writes the picture into the file it was handed.
        for (File file : screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles((dir, name) -> new File(dir, name).length() == 0)) {
            // Only empty files are filled, which are the ones the screen handed to the camera;
            // three bytes make the uploaded size checkable.
            Files.write(file.toPath(), new byte[] {1, 2, 3});
        }
        // RESULT_OK with null data, so the screen has to take the picture from its own file rather
        // than from the result intent.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        CentreServer.Request photo = null;
        // Up to 25 rounds of 200 ms, about 5 s, for the first activation that carries photo bytes.
        for (int i = 0; i < 25 && photo == null; i++) {
            Jobs.pass(200);
            photo = StandIns.centre().activations().stream().filter(r -> r.photo != null).findFirst().orElse(null);
        }
        assertNotNull(photo);
        assertEquals(13, photo.centre);
        assertEquals(3, photo.photo.length);
    }

    @Test
    public void offlineItOffersThePositionBySmsPastTheLimitToo() throws Exception {
        // A null active network makes the device look offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        EncryptedPrefs.INSTANCE.putBoolean(app, "backupSmsEmergencia", true);
        // A limit of 0 puts any SMS past the limit, which brings up the over-limit warning after
        // the first confirmation.
        EncryptedPrefs.INSTANCE.putInt2(app, "backupLimiteSms", 0);
        open();
        fix(41.3874, 2.1686);
        // The first dialog offers the position by SMS; accepting leads to the limit warning, whose
        // own confirmation sends it anyway.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.limite_sms_superado_mensaje), message());
        click(DialogInterface.BUTTON_POSITIVE);
        String text = String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
        // The SMS body carries coordinates with five decimals, so 41.3874 appears as 41.38740 and
        // 2.1686 as 2.16860.
        assertTrue(text, text.contains("\"B\":9") && text.contains("\"F\":\"41.38740\"") && text.contains("\"G\":\"2.16860\""));
    }

    @Test
    public void whereAmIShowsTheNearestKnownAddressOrNoPosition() throws Exception {
        // Reached as a user does: home's emergency button starts the screen, and that started
        // intent is built into the activity.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.b_inicio_emergencia).performClick();
        home.pause();
        screen = Robolectric.buildActivity(EmergenciaActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        Jobs.pass(300);
        fix(40.4168, -3.7038);
        // Called directly, with the content view standing for the pressed view.
        screen.get().mostrarUbicacion(screen.get().findViewById(android.R.id.content));
        Jobs.pass(300);
        assertEquals("Puerta del Sol, 7. Madrid (Madrid)", message());
        click(DialogInterface.BUTTON_POSITIVE);

        Jobs.pass(3000); // the tracker's update interval
        // A second fix, given after the tracker's interval so it is taken, at a point with no
        // known address nearby.
        fix(42.0, -6.5);
        screen.get().mostrarUbicacion(screen.get().findViewById(android.R.id.content));
        Jobs.pass(300);
        assertEquals(app.getString(R.string.no_posicion), message());
    }

    private EmergenciaActivity open() throws InterruptedException {
        // The same action and extra the widget puts in its intent, so the screen takes the widget
        // path with no back button.
        Intent widget = new Intent(app, EmergenciaActivity.class).setAction("EMERGENCIA_SHORTCUT").putExtra("SHOW_BACK_BUTTON", false);
        screen = Robolectric.buildActivity(EmergenciaActivity.class, widget).setup();
        // 300 ms lets the screen's start-up work on worker threads and the looper finish.
        Jobs.pass(300);
        return screen.get();
    }

    private void fix(double lat, double lng) throws InterruptedException {
        // Accuracy 10 m and the current time make it a fresh fix.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(Jobs.location(lat, lng, 10f));
        Jobs.pass(300);
    }

    /** Waits up to 17 s (the send timer's 15 s) for this many new activations. */
    private static List<CentreServer.Request> activations(int count) throws InterruptedException {
        int before = StandIns.centre().activations().size();
        // 85 rounds of 200 ms give the 17 s, stopping early once enough have arrived.
        for (int i = 0; i < 85 && StandIns.centre().activations().size() < before + count; i++) {
            Jobs.pass(200);
        }
        List<CentreServer.Request> all = StandIns.centre().activations();
        // Fails showing how many arrived, when fewer than count did.
        assertTrue("activations: " + (all.size() - before), all.size() >= before + count);
        // Returns every new activation, which may be more than count.
        return all.subList(before, all.size());
    }

    private static String text(EmergenciaActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String message() {
        // The cast fails if the latest dialog is not an appcompat AlertDialog.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Trimmed before comparing.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString().trim();
    }

    private static void click(int button) throws InterruptedException {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(d);
        // The 300 ms after the click lets the button's handler and anything it posts run.
        d.getButton(button).performClick();
        Jobs.pass(300);
    }
}

/*
 * Walks a new user through first-run setup under Robolectric: the splash, the terms, the phone
 * number with a chosen country, the SMS code check, backup and centre subscription, ending on
 * home, plus the ways a number or code is refused. Jobs.freshDevice() runs first and the local
 * servers are started before and stopped after each test. Screens are driven by finding buttons by
 * their label in the view tree, and each next screen is built from the intent the previous one
 * started, so every step consumes exactly one started intent. until() and Jobs.nextStarted() poll
 * through Jobs.pass so worker threads and the main looper both advance.
 */
package com.lordalin.my112;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.lordalin.my112.stubs.CentreServer;
import com.lordalin.my112.stubs.FirebaseHost;
import com.lordalin.my112.stubs.SmsNetwork;
import com.lordalin.my112.stubs.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.alerts.db.CenterRepository;
import app.alerts.db.EncryptedPrefs;
import app.alerts.db.LocationTracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    /**
     * The current test's Application, fetched after the reset.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Jobs.freshDevice();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        // Started per test, so the request counts asserted below start from zero in each test.
        StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIns.stop();
    }

    @Test
    public void newUserGoesFromTheLauncherToHome() throws Exception {
        AvisoLegalActivity terms = start(AvisoLegalActivity.class, Jobs.nextStarted(launch(), 10));
        // Accepting with the switch off only shows a dialog asking to accept.
        click(terms, R.string.aceptar);
        assertTrue(dialogText().contains(app.getString(R.string.debe_aceptar_condiciones)));
        ((SwitchMaterial) terms.findViewById(R.id.sw_terminos_condiciones)).setChecked(true);
        click(terms, R.string.aceptar);

        ActivityController<ConfiguracionAniActivity> number = Robolectric.buildActivity(ConfiguracionAniActivity.class,
                expect(terms, ConfiguracionAniActivity.class)).setup();
        number.get().findViewById(R.id.b_seleccionar_pais).performClick();
        SeleccionPaisActivity countries = start(SeleccionPaisActivity.class, expect(number.get(), SeleccionPaisActivity.class));
        Jobs.pass(100);
        ((RecyclerView) countries.findViewById(R.id.rv_lista_paises)).findViewHolderForAdapterPosition(2).itemView.performClick();
        countries.finish();
        // Pause and resume let the number screen show the country chosen on the other screen.
        number.pause().resume();
        assertEquals("Alemania", ((TextView) number.get().findViewById(R.id.b_seleccionar_pais)).getText().toString());
        assertEquals("+49", ((TextView) number.get().findViewById(R.id.tv_prefijo)).getText().toString());

        // Sets the last fix directly on the tracker, without a location update, before Next is
        // pressed.
        LocationTracker.INSTANCE.setLastLocation(madrid());
        ((EditText) number.get().findViewById(R.id.et_num_telefono)).setText("600111222");
        click(number.get(), R.string.siguiente);
        // Up to 20 s for the number screen to finish its requests and start the code screen.
        Intent next = Jobs.nextStarted(number.get(), 20);
        // The device must be subscribed to the topic checked here, and the number screen must be
        // closing.
        assertTrue(FirebaseHost.topics().contains("2-13") && number.get().isFinishing());
        ValidacionCodigoSMSActivity code = start(ValidacionCodigoSMSActivity.class, is(next, ValidacionCodigoSMSActivity.class));
        next = Jobs.nextStarted(code, 20);
        // The code SMS goes to the chosen prefix joined to the typed number: +49 and 600111222
        // give +49600111222.
        assertEquals("+49600111222", SmsNetwork.lastSms().to);
        // Registration reaches the centre server from a worker thread, so it is polled.
        until(() -> !CentreServer.current().registrations().isEmpty());
        assertEquals(13, CentreServer.current().registrations().get(0).centre);
        // An alarm must be scheduled by the time the code is accepted.
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        assertTrue(code.isFinishing());

        ConfiguracionBackupActivity backup = start(ConfiguracionBackupActivity.class, is(next, ConfiguracionBackupActivity.class));
        // The SMS tracking switch is shown on the backup screen.
        assertEquals(View.VISIBLE, backup.findViewById(R.id.sw_sms_tracking).getVisibility());
        click(backup, R.string.siguiente);
        SuscripcionCentrosActivity centres = start(SuscripcionCentrosActivity.class, expect(backup, SuscripcionCentrosActivity.class));
        Jobs.pass(100);
        View row = ((RecyclerView) centres.findViewById(R.id.rv_lista_centros)).getChildAt(0);
        // The first centre row already has a switch on.
        assertTrue(views(row).stream().anyMatch(v -> v instanceof SwitchMaterial && ((SwitchMaterial) v).isChecked()));
        centres.findViewById(R.id.b_aceptar).performClick();
        expect(centres, HomeActivity.class);
        // After setup, launching again goes straight to home.
        is(Jobs.nextStarted(launch(), 10), HomeActivity.class);
    }

    @Test
    public void aWrongNumberOrCodeIsRefused() throws Exception {
        ConfiguracionAniActivity number = numberScreen();
        // Next with no number is refused with a dialog and no screen started.
        click(number, R.string.siguiente);
        assertTrue(dialogText().contains(app.getString(R.string.numero_incorrecto_mensaje)));
        assertNull(shadowOf(number).getNextStartedActivity());

        ValidacionCodigoSMSActivity code = codeScreen(number, "600111333");
        // No fix: the code is asked for after 5 s; the main looper is not run, so the SMS is not read.
        for (int i = 0; i < 80 && CentreServer.current().smsRequests().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, CentreServer.current().smsRequests().size());
        // Validating an empty field asks for the code.
        click(code, R.string.validar);
        assertTrue(dialogText().contains(app.getString(R.string.debe_introducir_codigo)));
        ((EditText) code.findViewById(R.id.et_codigo_validar)).setText("000000");
        // A code the server never sent is refused, and no registration follows.
        click(code, R.string.validar);
        assertTrue(dialogText().contains(app.getString(R.string.codigo_incorrecto_mensaje)));
        assertNull(shadowOf(code).getNextStartedActivity());
        assertTrue(CentreServer.current().registrations().isEmpty());
    }

    @Test
    public void aRefusedRequestStopsAndEveryCentreThatCannotSendIsTriedOnce() throws Exception {
        ConfiguracionAniActivity number = numberScreen();
        LocationTracker.INSTANCE.setLastLocation(madrid());
        codeScreen(number, "12 34"); // of the phone pattern, refused by the centre (3106)
        // until() gives false if the error dialog never shows within about 10 s.
        assertTrue(until(() -> dialogText().contains(app.getString(R.string.error_peticion_usuario))));
        assertEquals(1, CentreServer.current().smsRequests().size());

        // Every loaded centre is marked unable to send SMS, so the code request fails at each.
        CenterRepository.INSTANCE.getCenters().forEach(c -> CentreServer.current().setSmsOutOfService(c.getId(), true));
        codeScreen(number, "600111444");
        assertTrue(until(() -> dialogText().contains(app.getString(R.string.error_peticion_servidor))));
        // Index 1 is the first request of this second attempt, after the refused one.
        assertEquals(13, CentreServer.current().smsRequests().get(1).pathCentre);
        // One refused request plus nine tries, each to a different centre, so no centre is asked
        // twice.
        assertEquals(10, CentreServer.current().smsRequests().size());
        assertEquals(9, CentreServer.current().smsRequests().stream().skip(1).map(r -> r.pathCentre).distinct().count());
        // Searches every dialog shown, not just the latest, for the try count reaching (9/9).
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> text(d.getWindow().getDecorView()).contains("(9/9)")));
    }

    /** A user who accepted the terms and stopped before the number: the launcher opens the number screen. */
    private ConfiguracionAniActivity numberScreen() throws Exception {
        EncryptedPrefs.INSTANCE.putBoolean(app, "condicionesAceptadas", true);
        EncryptedPrefs.INSTANCE.putBoolean(app, "autoSuscribirse", false);
        // With the terms accepted and no number, the splash routes to the number screen.
        return start(ConfiguracionAniActivity.class, is(Jobs.nextStarted(launch(), 10), ConfiguracionAniActivity.class));
    }

    private static ValidacionCodigoSMSActivity codeScreen(ConfiguracionAniActivity number, String typed) {
        ((EditText) number.findViewById(R.id.et_num_telefono)).setText(typed);
        click(number, R.string.siguiente);
        return start(ValidacionCodigoSMSActivity.class, expect(number, ValidacionCodigoSMSActivity.class));
    }

    private static Activity launch() {
        // setup() carries the splash through create, start and resume, so it begins routing at
        // once.
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    private static boolean until(BooleanSupplier done) throws InterruptedException {
        // Up to 50 rounds of 200 ms, about 10 s; the condition is read once more after the loop
        // for the result.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Jobs.pass(200);
        }
        return done.getAsBoolean();
    }

    private static Location madrid() {
        // No time or accuracy is set, unlike Jobs.location().
        Location madrid = new Location("gps");
        madrid.setLatitude(40.42);
        madrid.setLongitude(-3.70);
        return madrid;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent expect(Activity from, Class<?> type) {
        return is(shadowOf(from).getNextStartedActivity(), type);
    }

    private static Intent is(Intent next, Class<?> type) {
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void click(Activity activity, int text) {
        // Only the activity's own window is searched, matching the label in its resources; get()
        // throws when no such button is shown.
        views(activity.getWindow().getDecorView()).stream().filter(v -> v instanceof Button
                && ((Button) v).getText().toString().equals(activity.getString(text))).findFirst().get().performClick();
    }

    private static List<View> views(View view) {
        // Depth first: the view itself, then each child's subtree in order; a view that is not a
        // group gives just itself.
        List<View> all = new ArrayList<>(List.of(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }

    private static String text(View root) {
        StringBuilder text = new StringBuilder();
        // Each TextView's text followed by '|', so separate labels don't run together.
        views(root).stream().filter(v -> v instanceof TextView).forEach(v -> text.append(((TextView) v).getText()).append('|'));
        return text.toString();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog shown yet the text is empty, so contains() checks fail instead of
        // throwing.
        return dialog == null ? "" : text(dialog.getWindow().getDecorView());
    }
}

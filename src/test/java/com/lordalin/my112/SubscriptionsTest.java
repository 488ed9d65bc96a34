package com.lordalin.my112;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lordalin.my112.stubs.CentreServer;
import com.lordalin.my112.stubs.FirebaseHost;
import com.lordalin.my112.stubs.ShadowFirebaseMessaging;
import com.lordalin.my112.stubs.StandIns;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.Arrays;

import app.alerts.db.AutoSubscriber;
import app.alerts.db.CenterRepository;
import app.alerts.db.CenterStore;
import app.alerts.db.EncryptedPrefs;
import app.alerts.db.NoticeStore;
import app.alerts.db.SimConfigStore;
import app.chat.Aviso;
import app.chat.Center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {
    /**
     * Application context that the stores and intents use; it is set afresh in setUp for every
     * test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Jobs.freshDevice();
        app = RuntimeEnvironment.getApplication();
        StandIns.start();
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void subscribingACentreFromSetup() throws Exception {
        // CONFIGURACION_INICIAL true selects the setup flow, where the accept button is shown and
        // leads home. Opened without these extras, as from the drawer, the same screen hides that
        // button.
        Intent setup = new Intent(app, SuscripcionCentrosActivity.class)
                .putExtra("CONFIGURACION_INICIAL", true).putExtra("SHOW_BACK_BUTTON", false);
        SuscripcionCentrosActivity screen = Robolectric.buildActivity(SuscripcionCentrosActivity.class, setup).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_lista_centros);
        // The list has one row per centre in CenterRepository, in that order, which is what lets
        // centreSwitch turn a centre id into an adapter position.
        assertEquals(CenterRepository.INSTANCE.getCenters().size(), list.getAdapter().getItemCount());
        // Centre 13 maps to topic "2-13": the topic is "2-" followed by the centre id.
        SwitchMaterial madrid = centreSwitch(list, 13);
        madrid.performClick();
        // Gives the asynchronous subscription time to finish before the switch, the host topics
        // and the stored record are checked.
        Jobs.pass(300);
        assertTrue(madrid.isChecked());
        // After one switch is turned on, the host holds exactly one topic, with no leftovers from
        // other centres.
        assertEquals(Arrays.asList("2-13"), Arrays.asList(FirebaseHost.topics().toArray()));
        assertTrue(CenterStore.INSTANCE.isSubscribed(app, "2-13"));

        // Accepting in setup mode stores suscripcionesConfigurado as true and opens home.
        screen.findViewById(R.id.b_aceptar).performClick();
        assertEquals(HomeActivity.class.getName(), Jobs.nextStarted(screen, 1).getComponent().getClassName());
        assertTrue(EncryptedPrefs.INSTANCE.getBoolean(app, "suscripcionesConfigurado", false));
    }

    @Test
    public void unsubscribingACentreFromTheDrawerDropsItsWarnings() throws Exception {
        SuscripcionCentrosActivity screen = Robolectric.buildActivity(SuscripcionCentrosActivity.class,
                new Intent(app, SuscripcionCentrosActivity.class)).setup().get();
        // Without the setup extras, the accept button is GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.b_aceptar).getVisibility());
        SwitchMaterial madrid = centreSwitch((RecyclerView) screen.findViewById(R.id.rv_lista_centros), 13);
        madrid.performClick();
        Jobs.pass(300);
        // The warnings screen now asks the subscribed centre and keeps its warnings.
        Robolectric.buildActivity(AvisosActivity.class).setup();
        Jobs.pass(2000);
        assertEquals(13, CentreServer.current().warningRequests().get(0).pathCentre);
        assertFalse(NoticeStore.INSTANCE.findRecent(app).isEmpty());

        // Turning the same switch off drops the host topic and the CenterStore record, and also
        // deletes the stored warnings of that channel.
        madrid.performClick();
        Jobs.pass(300);
        assertFalse(madrid.isChecked());
        assertTrue(FirebaseHost.topics().isEmpty());
        assertFalse(CenterStore.INSTANCE.isSubscribed(app, "2-13"));
        assertTrue(NoticeStore.INSTANCE.findRecent(app).isEmpty());
    }

    @Test
    public void autoSubscriptionFromTheSplash() throws Exception {
        // With the terms, backup and subscription setup marked done and a SIM configuration saved,
        // the splash goes straight to home and runs the automatic subscription on the way.
        EncryptedPrefs.INSTANCE.putBoolean(app, "condicionesAceptadas", true);
        EncryptedPrefs.INSTANCE.putBoolean(app, "backupConfigurado", true);
        EncryptedPrefs.INSTANCE.putBoolean(app, "suscripcionesConfigurado", true);
        SimConfigStore.INSTANCE.saveSimConfig(app, "0", "34", "600000000");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), Jobs.nextStarted(splash, 10).getComponent().getClassName());
        // Every centre in the repository must end up subscribed, both at the push host and in
        // CenterStore.
        for (Center centre : CenterRepository.INSTANCE.getCenters()) {
            assertTrue(FirebaseHost.topics().contains("2-" + centre.getId()));
            assertTrue(CenterStore.INSTANCE.isSubscribed(app, "2-" + centre.getId()));
        }
        // The default passed here is true, so the check passes only if autoSuscribirse was
        // actually written as false after the run.
        assertFalse(EncryptedPrefs.INSTANCE.getBoolean(app, "autoSuscribirse", true));

        // The subscriptions screen shows the notice once.
        Robolectric.buildActivity(SuscripcionCentrosActivity.class, new Intent(app, SuscripcionCentrosActivity.class)).setup();
        // The notice is read from the message view of the latest dialog. Afterwards
        // mostrarMensajeAutoSuscrito reads false even against a default of true.
        TextView notice = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.mensaje_autosuscrito), notice.getText().toString().trim());
        assertFalse(EncryptedPrefs.INSTANCE.getBoolean(app, "mostrarMensajeAutoSuscrito", true));
    }

    @Test
    public void addingATestChannel() throws Exception {
        EncryptedPrefs.INSTANCE.putBoolean2(app, "easterEggActivado", true);
        EasterEggActivity screen = Robolectric.buildActivity(EasterEggActivity.class,
                new Intent(app, EasterEggActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_lista_avisos_prueba);
        // On a fresh device no test channel exists, so the list starts with zero rows.
        assertEquals(0, list.getAdapter().getItemCount());
        screen.findViewById(R.id.floatingActionButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button's enabled state follows the two fields as they are edited. With
        // centre 13, channel "x-prueba" keeps it off and "2-prueba" turns it on.
        Button add = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ((EditText) dialog.findViewById(R.id.et_mensaje_centro)).setText("13");
        ((EditText) dialog.findViewById(R.id.et_mensaje_canal)).setText("x-prueba");
        assertFalse(add.isEnabled());
        ((EditText) dialog.findViewById(R.id.et_mensaje_canal)).setText("2-prueba");
        assertTrue(add.isEnabled());
        // A centre past the int range is no centre id.
        ((EditText) dialog.findViewById(R.id.et_mensaje_centro)).setText("99999999999");
        // 99999999999 is above Integer.MAX_VALUE (2147483647), so parsing it as an int fails and
        // the button turns off again.
        assertFalse(add.isEnabled());
        ((EditText) dialog.findViewById(R.id.et_mensaje_centro)).setText("13");
        add.performClick();
        Jobs.pass(100);

        list = screen.findViewById(R.id.rv_lista_avisos_prueba);
        assertEquals(1, list.getAdapter().getItemCount());
        // The row label is the centre's name, two spaces, then the channel in brackets. The new
        // channel starts unsubscribed.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Comunidad de Madrid  [2-prueba]",
                ((TextView) row.findViewById(R.id.tv_adapter_prueba_suscrito_nombre)).getText().toString());
        SwitchMaterial channel = row.findViewById(R.id.sw_adapter_prueba_suscrito);
        assertFalse(channel.isChecked());
        // Switching the row on subscribes to the channel exactly as typed, in the same way as a
        // centre topic.
        channel.performClick();
        Jobs.pass(300);
        assertTrue(FirebaseHost.topics().contains("2-prueba"));
        assertTrue(CenterStore.INSTANCE.isSubscribed(app, "2-prueba"));
    }

    /** The push host refuses the topics of the first centres, and every unsubscription. */
    @Implements(value = FirebaseMessaging.class, isInAndroidSdk = false)
    public static class RefusingFirebase extends ShadowFirebaseMessaging {
        @Implementation
        @Override
        protected Task<Void> subscribeToTopic(String topic) {
            if (Arrays.asList("2-6", "2-7", "2-8", "2-9", "2-13").contains(topic)) {
                return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
            }
            return super.subscribeToTopic(topic);
        }

        /**
         * Every unsubscription fails, so under this shadow a subscribed centre can never be turned
         * off.
         */
        @Implementation
        @Override
        protected Task<Void> unsubscribeFromTopic(String topic) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
    }

    @Test
    @Config(shadows = RefusingFirebase.class)
    public void aRefusedSubscriptionCountsOnce() throws Exception {
        SuscripcionCentrosActivity screen = Robolectric.buildActivity(SuscripcionCentrosActivity.class,
                new Intent(app, SuscripcionCentrosActivity.class)).setup().get();
        SwitchMaterial madrid = centreSwitch((RecyclerView) screen.findViewById(R.id.rv_lista_centros), 13);
        madrid.performClick();
        Jobs.pass(300);
        // One refused subscription reverts the switch and leaves exactly one alert dialog showing,
        // not one per attempt.
        assertFalse(madrid.isChecked());
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d instanceof AlertDialog).count());

        // Five refused, four subscribed: the auto-subscription still ends with its successes.
        boolean[] answer = new boolean[2];
        // The callback records that it ran and the flag it was given. The loop then waits at most
        // 10 × 200 ms = 2 s for it.
        AutoSubscriber.INSTANCE.start(app, (context, subscribed) -> {
            answer[0] = true;
            answer[1] = subscribed;
        });
        for (int i = 0; i < 10 && !answer[0]; i++) {
            Jobs.pass(200);
        }
        // A partly refused run still reports true and still clears autoSuscribirse.
        assertTrue(answer[1]);
        assertFalse(EncryptedPrefs.INSTANCE.getBoolean(app, "autoSuscribirse", true));
    }

    @Test
    @Config(shadows = RefusingFirebase.class)
    public void aRefusedUnsubscriptionKeepsTheCentreAndItsWarnings() throws Exception {
        // Centre 13 is stored as subscribed before the screen opens, so its switch starts on.
        CenterStore.INSTANCE.setSubscription(app, 13, "2-13", true);
        // org.json accepts the unquoted keys and single-quoted string used here. The warning has
        // iden 5 on channel "2-13", so a successful unsubscription would delete it.
        NoticeStore.INSTANCE.save(app, new Aviso(new JSONObject("{centro:13,iden:5,fechaInicio:0,fechaFin:0,"
                + "fechaModificado:0,titulo:t,texto:x,latitud:0,longitud:0,radio:1,canalPublicacion:'2-13'}")));
        SuscripcionCentrosActivity screen = Robolectric.buildActivity(SuscripcionCentrosActivity.class,
                new Intent(app, SuscripcionCentrosActivity.class)).setup().get();
        SwitchMaterial madrid = centreSwitch((RecyclerView) screen.findViewById(R.id.rv_lista_centros), 13);
        // The shadow refuses the unsubscription, so the switch returns to on and both the
        // subscription record and warning 5 survive.
        madrid.performClick();
        Jobs.pass(300);
        assertTrue(madrid.isChecked());
        assertTrue(CenterStore.INSTANCE.isSubscribed(app, "2-13"));
        assertNotNull(NoticeStore.INSTANCE.findByCenterAndId(app, 13, 5));
    }

    /**
     * Finds a centre's adapter position by walking CenterRepository's list in order. An id that is
     * not in the list walks past the end and throws IndexOutOfBoundsException.
     */
    private static SwitchMaterial centreSwitch(RecyclerView list, int centreId) {
        int position = 0;
        while (CenterRepository.INSTANCE.getCenters().get(position).getId() != centreId) {
            position++;
        }
        // Scrolling and then idling the main looper binds the row;
        // findViewHolderForAdapterPosition returns null for a position with no bound view.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.sw_adapter_centro_suscrito);
    }
}

/*
 * Checks the emergency contacts screen and the settings screen under Robolectric, with a contacts
 * provider registered by the test. It covers picked, duplicate and incomplete contacts, deletion,
 * the SMS sent to every contact and its monthly count, the clipped monthly SMS limit, and how
 * changing the phone number clears the setup. Each test starts from Jobs.freshDevice. pick plays
 * the system contact picker by queuing one row and returning a result to the screen.
 */
package com.lordalin.my112;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lordalin.my112.stubs.FirebaseHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import app.alerts.db.CenterStore;
import app.alerts.db.ContactStore;
import app.alerts.db.EncryptedPrefs;
import app.alerts.db.NoticeStore;
import app.chat.Aviso;
import app.chat.Contact;
import database.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsSettingsTest {

    private Application app;

    /** The phone's contacts: one phone row per picked uri, as the picker returns it. */
    private final MatrixCursor[] picked = new MatrixCursor[1];

    @Before
    public void setUp() throws Exception {
        Jobs.freshDevice();
        app = RuntimeEnvironment.getApplication();
        // SMS permission for the sending test.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        // Any query to the contacts authority returns the row the current pick queued, whatever
        // the uri; writes do nothing.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return picked[0]; }
            @Override public String getType(Uri u) { return null; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    /**
     * Queues the contact row, taps add, checks that the screen asked for a pick and hands it back
     * a content uri. The uri only has to reach the provider, which ignores it.
     */
    private void pick(ContactosAvisoActivity screen, String name, String number) {
        picked[0] = new MatrixCursor(new String[]{"display_name", "data1"});
        picked[0].addRow(new Object[]{name, number});
        screen.aniadirContacto(screen.findViewById(R.id.b_nuevo_contacto));
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
    }

    /**
     * Message of the newest dialog, trimmed of surrounding whitespace.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().trim();
    }

    @Test
    public void addingAPickedContactStoresAndListsIt() {
        ContactosAvisoActivity screen = Robolectric.buildActivity(ContactosAvisoActivity.class).setup().get();
        // With no contacts, the empty note shows and the send button is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_contactos_sin_contactos).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.b_enviar_sms).getVisibility());

        pick(screen, "Ana", "+34 600 123 456");
        assertEquals("Ana", ContactStore.INSTANCE.getAll(app).get(0).getNombre());
        RecyclerView list = screen.findViewById(R.id.rv_contactos_aviso);
        // Measuring and laying out the list makes it bind its rows, which the delete click below
        // needs.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.b_enviar_sms).getVisibility());

        // The same name and number again is refused with a dialog, and the store keeps one row.
        pick(screen, "Ana", "+34 600 123 456");
        assertEquals(app.getString(R.string.contacto_existe), dialogMessage());
        assertEquals(1, ContactStore.INSTANCE.getAll(app).size());

        // Deleting the only row empties the store and brings back the empty note.
        list.getChildAt(0).findViewById(R.id.ib_adapter_contacto_borrar).performClick();
        assertTrue(ContactStore.INSTANCE.getAll(app).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_contactos_sin_contactos).getVisibility());
    }

    @Test
    public void aPickedRowWithoutNameOrNumberShowsTheError() {
        ContactosAvisoActivity screen = Robolectric.buildActivity(ContactosAvisoActivity.class).setup().get();
        // An empty name, then an empty number, each show the read error.
        pick(screen, "", "600123456");
        assertEquals(app.getString(R.string.error_obtener_contacto), dialogMessage());
        // Reset so the next check cannot read the first dialog if no new one appears.
        ShadowDialog.reset();
        pick(screen, "Ana", "");
        assertEquals(app.getString(R.string.error_obtener_contacto), dialogMessage());
        assertTrue(ContactStore.INSTANCE.getAll(app).isEmpty());
    }

    @Test
    public void theSmsTextGoesToEveryContactAndCounts() {
        ContactStore.INSTANCE.insert(app, new Contact("Ana", "600123456"));
        ContactStore.INSTANCE.insert(app, new Contact("Luis", "600654321"));
        ContactosAvisoActivity screen = Robolectric.buildActivity(ContactosAvisoActivity.class).setup().get();
        screen.enviarSMS(screen.findViewById(R.id.b_enviar_sms));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Send stays disabled until a text is typed.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.et_mensaje_sms)).setText("Estoy bien");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // One SMS is counted per contact, so two contacts give 2 this month.
        assertEquals(2, EncryptedPrefs.INSTANCE.getSmsSentThisMonth(app));
        ShadowSmsManager.TextMultipartParams last = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // The last message went to the second contact inserted.
        assertEquals("600654321", last.getDestinationAddress());
        // The text may be split into parts; joined, they must give the typed text.
        assertEquals("Estoy bien", String.join("", last.getParts()));
    }

    @Test
    public void aMonthlySmsLimitPastTheIntRangeIsCutWhenLeavingTheSettings() {
        ActivityController<ConfiguracionActivity> settings = Robolectric.buildActivity(ConfiguracionActivity.class).setup();
        ((EditText) settings.get().findViewById(R.id.et_sms_por_mes_configuracion)).setText("99999999999");
        // Pausing the settings screen saves the limit. 99999999999 does not fit an int, whose
        // maximum is 2147483647, and is stored as 999999999.
        settings.pause();
        assertEquals(999999999, EncryptedPrefs.INSTANCE.getInt2(app, "backupLimiteSms", 0));
    }

    @Test
    public void changingTheNumberDropsEveryCentreAndRestartsSetup() throws Exception {
        // A configured +33 number, a subscribed topic and centre, and one saved warning on that
        // channel, all of which the number change must clear.
        EncryptedPrefs.INSTANCE.putString(app, "aniPrefijo", "+33");
        EncryptedPrefs.INSTANCE.putString(app, "ani", "612345678");
        EncryptedPrefs.INSTANCE.putBoolean(app, "configurado", true);
        FirebaseMessaging.getInstance().subscribeToTopic("2-1");
        CenterStore.INSTANCE.setSubscription(app, 1, "2-1", true);
        // org.json accepts unquoted keys and values, so this short form parses.
        NoticeStore.INSTANCE.save(app, new Aviso(new JSONObject("{centro:1,iden:5,fechaInicio:0,fechaFin:0,"
                + "fechaModificado:0,titulo:t,texto:x,latitud:0,longitud:0,radio:1,canalPublicacion:'2-1'}")));

        ConfiguracionActivity screen = Robolectric.buildActivity(ConfiguracionActivity.class).setup().get();
        // The number shows as prefix, a space, then the number.
        assertEquals("+33 612345678", ((TextView) screen.findViewById(R.id.tv_configuracion_numero)).getText().toString());
        screen.cambiarNumero(screen.findViewById(R.id.tv_configuracion_numero));

        // The prefix goes back to +34 and setup is marked undone.
        assertEquals("+34", EncryptedPrefs.INSTANCE.getString(app, "aniPrefijo", null));
        assertFalse(EncryptedPrefs.INSTANCE.getBoolean(app, "configurado", true));
        // The push topic, the centre subscriptions and every warning are gone.
        assertFalse(FirebaseHost.topics().contains("2-1"));
        assertTrue(CenterStore.INSTANCE.getSubscribed(app).isEmpty());
        assertEquals(0, DatabaseUtils.queryNumEntries(new DatabaseHelper(app).getReadableDatabase(), "avisos"));
        // A widget update broadcast is sent so home screen widgets redraw.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "android.appwidget.action.APPWIDGET_UPDATE".equals(i.getAction())));
        // The screen then opens the number setup and finishes itself.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ConfiguracionAniActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}

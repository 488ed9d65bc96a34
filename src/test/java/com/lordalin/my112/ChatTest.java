/*
 * Runs the emergency screen's chat against the servers StandIns starts once for the class. Each
 * test stores a phone number and a location no centre covers, then opens the screen as the widget
 * does. The test plays Android's part in starting and binding BravoraService, waits for the chat
 * button and opens ChatActivity. One test sends a message, checks the operator's reply and checks
 * the teardown of screen, service and socket. The other checks the participants tab and which
 * tab's callback the service keeps.
 */
package com.lordalin.my112;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lordalin.my112.services.BravoraService;
import com.lordalin.my112.stubs.ChatServer;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.alerts.db.EncryptedPrefs;
import app.alerts.db.LocationTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private Application app;
    /**
     * Controller for the service, kept so binding, start and teardown all reach the same instance.
     */
    private ServiceController<BravoraService> bravora;
    private ActivityController<EmergenciaActivity> emergency;

    /**
     * Started once for the class and stopped after its last test.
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
        Jobs.freshDevice();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // As on Android, unbinding a service does not report a lost connection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Marks setup as done and stores the caller's prefix and number.
        EncryptedPrefs.INSTANCE.putBoolean(app, "configurado", true);
        EncryptedPrefs.INSTANCE.putString(app, "aniPrefijo", "+34");
        EncryptedPrefs.INSTANCE.putString(app, "ani", "600111222");
        // The phone already knows where it is: at sea, where no centre covers it, so the screen starts the chat.
        LocationTracker.INSTANCE.setLastLocation(Jobs.location(36.5, -12.25, 20f));
    }

    @After
    public void leaveNoSocket() {
        // Clears the shared location and destroys any service left running, so neither a location
        // nor a chat socket carries into the next test.
        LocationTracker.INSTANCE.setLastLocation(null);
        if (bravora != null) {
            bravora.destroy();
        }
    }

    @Test
    public void sentMessageAndTheOperatorsAnswerShow() throws Exception {
        EmergenciaActivity screen = emergencyScreenWithChat();
        assertEquals("BRAVORA: SETUP CORRECTO", ((TextView) screen.findViewById(R.id.tv_estado_bravora)).getText().toString());
        ChatActivity chat = openChat(screen);
        // An empty text is not sent (the server would refuse it, and the client drop the whole session).
        chat.findViewById(R.id.floatingActionButton2).performClick();
        // Gives the client time to act on the empty send before the real text is typed.
        Jobs.pass(500);
        ((EditText) chat.findViewById(R.id.editText)).setText("Hay humo en la escalera");
        chat.findViewById(R.id.floatingActionButton2).performClick();
        List<String> shown = new ArrayList<>();
        // Polls at most 25 rounds until both the sent text and the operator's answer are listed,
        // stopping early once two texts show.
        for (int i = 0; i < 25 && shown.size() < 2; i++) {
            Jobs.pass(200);
            shown = texts(chat.findViewById(R.id.rv_chat_mensajes), R.id.tv_adapter_mensaje_chat_mensaje);
        }
        assertEquals(2, shown.size());
        assertEquals("Hay humo en la escalera", shown.get(0));
        // The answer echoes the text and the stored location with five decimals: 36.5 shows as
        // 36.50000 and -12.25 as -12.25000.
        assertTrue(shown.get(1), shown.get(1).startsWith("Recibido: \"Hay humo en la escalera\". Le situamos en 36.50000, -12.25000"));

        // Destroying the screen must stop BravoraService; other stopped services are skipped until
        // its intent is found.
        emergency.pause().stop().destroy();
        Intent stopped = shadowOf(app).getNextStoppedService();
        while (stopped != null && !BravoraService.class.getName().equals(stopped.getComponent().getClassName())) {
            stopped = shadowOf(app).getNextStoppedService();
        }
        assertNotNull(stopped);
        // The screen also lets go of its binding, so the service can end.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(ReflectionHelpers.getField(screen, "bravoraConnection")));
        // Once the service is destroyed, the newest session on ChatServer must be marked closed.
        bravora.destroy();
        bravora = null;
        Jobs.pass(500);
        List<ChatServer.Session> sessions = StandIns.chat().sessions();
        assertTrue(sessions.get(sessions.size() - 1).closed);
    }

    @Test
    public void participantsTabListsTheRoomsUsers() throws Exception {
        ChatActivity chat = openChat(emergencyScreenWithChat());
        ((BottomNavigationView) chat.findViewById(R.id.chat_bottombar)).setSelectedItemId(R.id.action_chat_participantes);
        Jobs.pass(500);
        List<String> names = texts(chat.findViewById(R.id.rv_chat_participantes), R.id.tv_adapter_participante_chat_nombre);
        // "Tú" is the caller's own entry, listed next to ChatServer's operator.
        assertTrue(names.toString(), names.contains("Tú") && names.contains(ChatServer.OPERATOR_NAME));
        // Of the two tabs the service holds only the one on screen: 1 is the messages tab, 2 the participants tab.
        Map<?, ?> listeners = ReflectionHelpers.getField(bravora.get(), "callbacks");
        assertTrue(listeners.containsKey(2) && !listeners.containsKey(1));
        ((BottomNavigationView) chat.findViewById(R.id.chat_bottombar)).setSelectedItemId(R.id.action_chat_mensajes);
        Jobs.pass(500);
        // Switching back moves the kept callback to the messages tab.
        assertTrue(listeners.containsKey(1) && !listeners.containsKey(2));
    }

    /** Opens the emergency screen as the widget does; plays Android's part for the chat service it starts and binds. */
    private EmergenciaActivity emergencyScreenWithChat() throws Exception {
        // The service is built here but created only once the screen starts it. Its binder is
        // registered first so the screen's bindService reaches this instance.
        bravora = Robolectric.buildService(BravoraService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BravoraService.class),
                bravora.get().onBind(new Intent()));
        // The widget's shortcut action, without a back button.
        Intent widget = new Intent(app, EmergenciaActivity.class).setAction("EMERGENCIA_SHORTCUT").putExtra("SHOW_BACK_BUTTON", false);
        emergency = Robolectric.buildActivity(EmergenciaActivity.class, widget).setup();
        EmergenciaActivity screen = emergency.get();
        Intent started = null;
        // Waits up to 25 rounds for the screen to start BravoraService, draining every
        // started-service intent each round.
        for (int i = 0; i < 25 && started == null; i++) {
            Jobs.pass(200);
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (BravoraService.class.getName().equals(next.getComponent().getClassName())) {
                    started = next;
                }
            }
        }
        assertNotNull(started);
        // Runs create and startCommand with the screen's own intent, as Android would after
        // startService.
        bravora.withIntent(started).create().startCommand(0, 1);
        View button = screen.findViewById(R.id.ib_emergencia_bravora_chat);
        // Waits up to 50 rounds for the chat button to become visible.
        for (int i = 0; i < 50 && button.getVisibility() != View.VISIBLE; i++) {
            Jobs.pass(200);
        }
        assertEquals(View.VISIBLE, button.getVisibility());
        return screen;
    }

    private ChatActivity openChat(EmergenciaActivity screen) throws Exception {
        screen.findViewById(R.id.ib_emergencia_bravora_chat).performClick();
        Intent next;
        // Skips other started activities until ChatActivity's intent comes up.
        do {
            next = Jobs.nextStarted(screen, 2);
        } while (next != null && !ChatActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
        Jobs.pass(500);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        Jobs.pass(300);
        return chat;
    }

    /**
     * Collects, depth first, the text of every TextView with the given id anywhere under the view.
     */
    private static List<String> texts(View view, int id) {
        List<String> found = new ArrayList<>();
        if (view != null && view.getId() == id) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }
}

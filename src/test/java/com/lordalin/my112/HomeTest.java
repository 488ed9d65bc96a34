/*
 * Checks the home screen of a user who finished setup, reached the way the launcher reaches it:
 * home() writes the setup preferences and SIM number, starts the splash screen and builds
 * HomeActivity from the intent the splash starts. The tests then drive the navigation drawer menu,
 * the accessible layout switched on in settings, the launcher shortcut and the home-screen widget,
 * reading results from started intents and view state. Jobs.freshDevice() runs before each test to
 * reset process-wide state that Robolectric keeps between tests.
 */
package com.lordalin.my112;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.lordalin.my112.widget.EmergenciaWidgetProvider;

import app.alerts.db.DeviceInfo;
import app.alerts.db.EncryptedPrefs;
import app.alerts.db.SimConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home as a set-up user reaches it from the launcher: its drawer, the accessible layout, the widget and the shortcut. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The current test's Application, fetched after the reset.
     */
    private Application app;

    @Before
    public void freshDevice() throws Exception {
        // Clears static state left by earlier tests before the application is fetched.
        Jobs.freshDevice();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void drawerOpensEachScreenItListsAndBackClosesItFirst() throws Exception {
        ActivityController<HomeActivity> controller = home();
        HomeActivity home = controller.get();
        // The emergency button draws its own red background, not the theme's tint.
        View emergency = home.findViewById(R.id.b_inicio_emergencia);
        // Checks the drawable resource the background was inflated from, and that no tint list
        // overrides it.
        assertEquals(R.drawable.boton_rojo, shadowOf(emergency.getBackground()).getCreatedFromResId());
        assertNull(emergency.getBackgroundTintList());
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Test channels and the close item start hidden for this user.
        assertFalse(menu.findItem(R.id.nav_menu_pruebas).isVisible());
        assertFalse(menu.findItem(R.id.nav_cerrar).isVisible());
        // Each row pairs a menu item id with the activity it must start; every started intent is
        // drained as it is checked, so the next check sees only its own.
        Object[][] items = {{R.id.nav_aviso_legal, AvisoLegalMenuActivity.class}, {R.id.nav_acerca_de, AcercaDeActivity.class},
                {R.id.nav_centros, SuscripcionCentrosActivity.class}, {R.id.nav_configuracion, ConfiguracionActivity.class},
                {R.id.nav_contactos_aviso, ContactosAvisoActivity.class}, {R.id.nav_consejos, ActivacionConsejosActivity.class}};
        for (Object[] item : items) {
            menu.performIdentifierAction((Integer) item[0], 0);
            assertEquals(((Class<?>) item[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The legal item is opened once more so its intent can be built into a real activity and
        // its text read.
        menu.performIdentifierAction(R.id.nav_aviso_legal, 0);
        AvisoLegalMenuActivity legal = Robolectric.buildActivity(AvisoLegalMenuActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) legal.findViewById(R.id.tv_aviso_legal)).getText().toString().startsWith("Condiciones de uso"));

        // The test channels appear once the hidden code was entered (EasterEggInicioActivity writes the flag).
        EncryptedPrefs.INSTANCE.putBoolean2(app, "easterEggActivado", true);
        // Home reads the flag on resume; the menu object fetched earlier is still the one shown,
        // so its visibility changes in place.
        controller.pause().resume();
        assertTrue(menu.findItem(R.id.nav_menu_pruebas).isVisible());
        menu.performIdentifierAction(R.id.nav_centros_prueba, 0);
        assertEquals(EasterEggActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Home also puts the emergency shortcut on the launcher.
        List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getDynamicShortcuts(app);
        // Exactly one dynamic shortcut, carrying the same action the widget uses.
        assertEquals(1, shortcuts.size());
        assertEquals("EMERGENCIA_SHORTCUT", shortcuts.get(0).getIntent().getAction());
        assertEquals(EmergenciaActivity.class.getName(), shortcuts.get(0).getIntent().getComponent().getClassName());

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opened without animation; closing on back animates, so the loop below steps it.
        drawer.openDrawer(Gravity.START, false);
        home.onBackPressed();
        // Ten 50 ms frames with computeScroll each time carry the closing animation through to a
        // shut drawer.
        for (int frame = 0; frame < 10; frame++) {
            Jobs.pass(50);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // The first back only closes the drawer; the second finishes home.
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void accessibleModeSetInSettingsSwapsTheHomeLayoutOnResume() throws Exception {
        // A screen reader is marked on before home starts, since the close menu item depends on
        // it.
        AccessibilityManager accessibility = app.getSystemService(AccessibilityManager.class);
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setTouchExplorationEnabled(true);
        ActivityController<HomeActivity> controller = home();
        // In the standard layout the emergency button has weight 0.
        assertEquals(0f, emergencyButtonWeight(controller.get()), 0f);

        ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_configuracion, 0);
        ConfiguracionActivity settings = Robolectric.buildActivity(ConfiguracionActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        ((CompoundButton) settings.findViewById(R.id.sw_configuracion_modo_interfaz)).setChecked(true);
        controller.pause().resume();
        Jobs.pass(200);

        HomeActivity accessible = HomeActivity.getInstance();
        // In the accessible layout the emergency button takes weight 1.
        assertEquals(1f, emergencyButtonWeight(accessible), 0f);
        // The drawer's close item shows only with a screen reader on.
        assertTrue(((NavigationView) accessible.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_cerrar).isVisible());
    }

    @Test
    public void widgetOffersSetupUntilTheNumberIsCheckedThenTheEmergency() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Before any number is checked, a new widget shows the configure label and opens the
        // splash.
        int id = shadowOf(widgets).createWidget(EmergenciaWidgetProvider.class, R.layout.widget_emergencia);
        assertEquals(app.getString(R.string.configurar), widgetText(widgets, id));
        shadowOf(widgets).getViewFor(id).performClick();
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The SMS check saves the number this way and asks the widgets to update.
        SimConfigStore.INSTANCE.saveSimConfig(app, DeviceInfo.INSTANCE.getZeroSubscriberId(app), "+34", "600111222");
        // 100 ms lets the widget update the save requested redraw the widget's view.
        Jobs.pass(100);
        // Once the number is saved the label switches to the emergency action.
        assertEquals(app.getString(R.string.marcar_112), widgetText(widgets, id));
        shadowOf(widgets).getViewFor(id).performClick();
        Intent emergency = shadowOf(app).getNextStartedActivity();
        assertEquals(EmergenciaActivity.class.getName(), emergency.getComponent().getClassName());
        assertEquals("EMERGENCIA_SHORTCUT", emergency.getAction());
        // Read with a default of true, so false proves the widget put the extra.
        assertFalse(emergency.getBooleanExtra("SHOW_BACK_BUTTON", true));
    }

    /** Setup as it leaves the settings, then the launcher: the splash routes to home. */
    private ActivityController<HomeActivity> home() throws Exception {
        // Each write is one finished setup step the splash checks; with all of them set it must
        // route to home.
        EncryptedPrefs.INSTANCE.putBoolean(app, "condicionesAceptadas", true);
        SimConfigStore.INSTANCE.saveSimConfig(app, DeviceInfo.INSTANCE.getZeroSubscriberId(app), "+34", "600111222");
        EncryptedPrefs.INSTANCE.putBoolean2(app, "backupConfigurado", true);
        EncryptedPrefs.INSTANCE.putBoolean(app, "suscripcionesConfigurado", true);
        EncryptedPrefs.INSTANCE.putBoolean(app, "autoSuscribirse", false);
        // Waits up to 10 s for the splash to start its next screen.
        Intent next = Jobs.nextStarted(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), 10);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Home is built from the splash's intent, as the launcher path would give it.
        return Robolectric.buildActivity(HomeActivity.class, next).setup();
    }

    private static float emergencyButtonWeight(HomeActivity home) {
        // Weight of the emergency button in its LinearLayout; the cast fails if the layout puts
        // the button in another kind of parent.
        return ((LinearLayout.LayoutParams) home.findViewById(R.id.b_inicio_emergencia).getLayoutParams()).weight;
    }

    private static String widgetText(AppWidgetManager widgets, int id) {
        // Reads the action label inside the widget's rendered view.
        return ((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.tv_accion_widget)).getText().toString();
    }
}

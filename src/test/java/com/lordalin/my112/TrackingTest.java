package com.lordalin.my112;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.lordalin.my112.services.TrackingService;
import com.lordalin.my112.stubs.CentreServer;
import com.lordalin.my112.stubs.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Service built by the current test. Tests that destroy it themselves set it back to null, so
     * tearDown does not destroy it twice.
     */
    private ServiceController<TrackingService> service;

    @Before
    public void setUp() throws Exception {
        Jobs.freshDevice();
        StandIns.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        StandIns.stop();
    }

    /** Home's tracking button opens the screen; switching on, through the permission dialog, starts the service. */
    private TrackingActivity switchOn() {
        TrackingActivity screen = Robolectric.buildActivity(TrackingActivity.class).setup().get();
        ((SwitchMaterial) screen.findViewById(R.id.sw_tracking)).setChecked(true);
        click(DialogInterface.BUTTON_POSITIVE);
        return screen;
    }

    /**
     * Presses a button of the latest AlertDialog, then idles the main looper so that the click's
     * follow-up work has run before the caller checks anything.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Feeds one fix with 5 m accuracy and gives worker threads 200 ms. It then advances the main
     * looper 3 s, so the tracker's next request falls due.
     */
    private void fix(double lat, double lon) throws InterruptedException {
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(Jobs.location(lat, lon, 5));
        // The tracker asks for a fix every 3 s.
        Jobs.pass(200);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void theServiceSendsTheThirdFixToTheCentre() throws Exception {
        // Background location is already granted, so switching on needs only the first dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        TrackingActivity screen = switchOn();
        Intent started = shadowOf(screen).getNextStartedService();
        assertEquals(TrackingService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the intent the screen started is
        // driven through a ServiceController.
        service = Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1);
        assertTrue(TrackingService.Companion.isRunning());
        // The running service has posted a foreground notification.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        Jobs.pass(500);

        // Pamplona: only Navarra (15), which takes tracking positions.
        for (int i = 0; i < 3; i++) {
            fix(42.8125, -1.6458);
        }
        CentreServer.Request sent = null;
        for (int i = 0; i < 25 && sent == null; i++) {
            Jobs.pass(200);
            sent = CentreServer.current().trackingPositions().isEmpty() ? null : CentreServer.current().trackingPositions().get(0);
        }
        assertNotNull(sent);
        // The position goes to centre 15, with a latitude within 1e-4 of the fix.
        assertEquals(15, sent.centre);
        assertEquals(42.8125, sent.latitude(), 1e-4);

        ((SwitchMaterial) screen.findViewById(R.id.sw_tracking)).setChecked(false);
        // Unchecking the switch makes the screen stop the service. Destroy is then called by hand
        // and the field cleared, so tearDown skips it.
        assertEquals(TrackingService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        service = null;
        assertFalse(TrackingService.Companion.isRunning());
    }

    /** The choice between the centre and an SMS is made on connectivity (it once tested the GPS provider). */
    @Test
    public void offlineWithSmsBackupTheServiceOffersAnSms() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // A null active network puts the device offline, which is the case that leads to an SMS
        // offer.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        TrackingActivity screen = switchOn();
        ((SwitchMaterial) screen.findViewById(R.id.sw_tracking_sms)).setChecked(true);
        Intent started = shadowOf(screen).getNextStartedService();
        service = Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1);
        Jobs.pass(500);
        for (int i = 0; i < 3; i++) {
            fix(42.8125, -1.6458);
        }
        Jobs.pass(2000);
        // Notification id 21 carries the offer: its content intent opens an SMS to 112, and no
        // position reaches the centre.
        Notification offer = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(21);
        assertEquals("smsto:112", shadowOf(offer.contentIntent).getSavedIntent().getDataString());
        assertTrue(CentreServer.current().trackingPositions().isEmpty());
    }

    @Test
    public void refusingBackgroundLocationTurnsTheSwitchOff() throws Exception {
        // Background location is not granted here, so switching on brings a second dialog. Its
        // positive button makes the screen request that permission.
        TrackingActivity screen = switchOn();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by hand with request code 10. The main switch ends off, the SMS
        // switch disabled and no service started.
        screen.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(((SwitchMaterial) screen.findViewById(R.id.sw_tracking)).isChecked());
        assertFalse(screen.findViewById(R.id.sw_tracking_sms).isEnabled());
        assertNull(shadowOf(screen).getNextStartedService());
    }
}

/*
 * Robolectric tests of where the splash screen leads. On a fresh device, the launcher splash
 * starts the terms screen. A splash whose configuration changes during its delay still starts a
 * next screen and finishes.
 */
package com.lordalin.my112;

import android.content.Intent;
import android.content.res.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs before each test, so every test starts from the device state that Jobs.freshDevice sets
     * up.
     */
    @Before
    public void freshDevice() throws Exception {
        Jobs.freshDevice();
    }

    @Test
    public void launcherOpensTheTermsOnAFreshInstall() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = Jobs.nextStarted(splash, 10);
        assertNotNull(next);
        assertEquals(AvisoLegalActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSplashTurnedDuringItsDelayStillOpensTheNextScreenAndCloses() throws Exception {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The change can recreate the activity, so the splash is read from the controller only
        // after the change, and that is the instance checked for a started screen and for
        // finishing.
        controller.configurationChange(turned);
        SplashScreenActivity splash = controller.get();
        assertNotNull(Jobs.nextStarted(splash, 10));
        assertTrue(splash.isFinishing());
    }
}

package com.lordalin.my112;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
}

/*
 * Drives the advice flow under Robolectric, from the home drawer to the topic list and into the
 * detail pager on topic 3. One arrow press then moves to topic 4. At each step the test checks the
 * current page, the title the shown fragment displays and the indicator icons.
 */
package com.lordalin.my112;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.alerts.db.EncryptedPrefs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdviceTest {

    /**
     * Finds the fragment for the pager's current page by the tag "android:switcher:<pager
     * id>:<page>" and reads its title view.
     */
    private static String shownTitle(DetallesConsejoActivity details) {
        int page = ((ViewPager) details.findViewById(R.id.vp_detalle_consejo)).getCurrentItem();
        Fragment shown = details.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_detalle_consejo + ":" + page);
        return ((TextView) shown.requireView().findViewById(R.id.tv_detalle_consejo_titulo)).getText().toString();
    }

    @Before
    public void freshDevice() throws Exception {
        Jobs.freshDevice();
    }

    @Test
    public void aTopicOpensOnItsPageAndTheArrowGoesToTheNext() throws Exception {
        // With the flag set, the drawer's advice item leads to the advice list instead of the code
        // entry.
        EncryptedPrefs.instance.putBoolean2(RuntimeEnvironment.getApplication(), "consejosActivados", true);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().onNavigationItemSelected(((NavigationView) home.get().findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_consejos));
        Intent drawer = shadowOf(home.get()).getNextStartedActivity();
        // Pauses home, as Android does when the next activity comes to the front.
        home.pause();
        ConsejosActivity list = Robolectric.buildActivity(ConsejosActivity.class, drawer).setup().get();
        // Tag "3" opens the third topic, which the detail screen shows on page 2.
        list.getWindow().getDecorView().findViewWithTag("3").performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(DetallesConsejoActivity.class.getName(), opened.getComponent().getClassName());

        DetallesConsejoActivity details = Robolectric.buildActivity(DetallesConsejoActivity.class, opened).setup().get();
        ViewPager pager = details.findViewById(R.id.vp_detalle_consejo);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(details.getString(R.string.consejos_titulo_3), shownTitle(details));

        details.findViewById(R.id.ib_detalle_consejo_flecha_der).performClick();
        // Idling the main looper lets the pager finish the move and run the page-change listener
        // that redraws the indicator.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(details.getString(R.string.consejos_titulo_4), shownTitle(details));
        ViewGroup indicator = details.findViewById(R.id.ib_detalle_consejo_indicator);
        // After the move only indicator child 3 has the selected icon; child 2, the previous page,
        // is back to unselected.
        assertEquals(R.drawable.ic_selected, shadowOf(((ImageView) indicator.getChildAt(3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_unselected, shadowOf(((ImageView) indicator.getChildAt(2)).getDrawable()).getCreatedFromResId());
    }
}

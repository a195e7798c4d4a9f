/*
 * Starts the app with StandIn.startApp and checks its first screen: the pager's adapter offers
 * nine pages, the pager is on position 0, and each of the five image button ids finds an
 * ImageButton.
 */
package com.welvoza.a1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnThePagerOfNinePagesWithTheTop10Buttons() throws Exception {
        MainActivity activity = StandIn.startApp();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The count comes from the adapter, so pages the pager has not built yet still count.
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        for (int id : new int[] {R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4, R.id.imageButton5}) {
            assertTrue(activity.findViewById(id) instanceof ImageButton);
        }
    }
}

package com.welvoza.a1;

import static com.welvoza.a1.StandIn.later;
import static com.welvoza.a1.StandIn.row;
import static com.welvoza.a1.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.welvoza.ch2.Ch2Dat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reading jobs, from MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    MainActivity activity;
    ViewPager pager;

    @Before
    public void start() throws Exception {
        activity = StandIn.startApp();
        pager = (ViewPager) activity.findViewById(R.id.pager);
    }

    @Test
    public void top10ListsAndOpeningAThread() throws Exception {
        final ListView top10 = StandIn.view(activity, fragment10.class, R.id.listView1);
        activity.findViewById(R.id.imageButton2).performClick();
        waitFor("the news Top10", () -> top10.getAdapter().getCount() > 0);
        Ch2Dat first = (Ch2Dat) top10.getAdapter().getItem(0);
        assertEquals("hayabusa3.2ch.net", first.getHost());

        later(3);
        activity.findViewById(R.id.f10Title).performClick();
        waitFor("the live Top10", () -> ((Ch2Dat) top10.getAdapter().getItem(0)).getBrd().equals("livenhk"));
        assertTrue(((TextView) activity.findViewById(R.id.f10Title)).getText().toString().startsWith("実況"));

        later(3);
        final Ch2Dat dat = (Ch2Dat) top10.getAdapter().getItem(0);
        row(top10, 0).findViewById(R.id.textView2).performClick();
        waitFor("the thread on page 4", () -> pager.getCurrentItem() == 4
                && activity.getProgressDialog() != null && !activity.getProgressDialog().isShowing()
                && ((Souko) activity.getApplication()).getF50adapter().getCount() > 1);
        assertEquals(dat.getUrl(), ((Souko) activity.getApplication()).getCurrentDat().getUrl());
    }
}

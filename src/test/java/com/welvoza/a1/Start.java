package com.welvoza.a1;


import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (README): runs the app from MainActivity under Robolectric against the
 * stand-in server, prints what the screen shows and saves it as target/screen.png.
 * -Dpage=N shows page N; -Drefresh=true first presses the refresh button and OK, which fetches the
 * board menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        final MainActivity activity = StandIn.startApp();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        if (Boolean.getBoolean("refresh")) {
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        pager.setCurrentItem(Integer.getInteger("page", 0), false);
        Thread.sleep(500);
        StandIn.waitFor("the loads to end", () -> !activity.getProgressDialog().isShowing());
        StandIn.later(3);

        View screen = activity.getWindow().getDecorView();
        System.out.println("== page " + pager.getCurrentItem() + " of " + pager.getAdapter().getCount() + " ==");
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/screen.png ==");
    }

    /** The texts of the views that are on screen (the pager lays out its other pages too). */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i));
            }
        }
    }
}

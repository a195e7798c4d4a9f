package com.welvoza.a1;


import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (README): runs the app from MainActivity under Robolectric against the
 * stand-in server, prints what the screen shows and saves it as target/screen.png.
 * -Dpage=N shows page N; with -Dpage=2, -Dcategory=N taps category N, as a new user would: the
 * first time, OK in the dialog fetches the board menu from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        final MainActivity activity = StandIn.startApp();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(Integer.getInteger("page", 0), false);
        StandIn.idle();
        Integer category = Integer.getInteger("category");
        if (category != null) {
            // on page 2, as a new user: tap a category; without a board menu yet, OK fetches it
            ListView categories = StandIn.view(activity, fragment31.class, R.id.listView1);
            categories.performItemClick(StandIn.row(categories, category), category, category);
            AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            if (ask != null && ask.isShowing()) {
                ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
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

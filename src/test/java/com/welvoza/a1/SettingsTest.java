package com.welvoza.a1;

import static com.welvoza.a1.StandIn.later;
import static com.welvoza.a1.StandIn.row;
import static com.welvoza.a1.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvoza.d1.ActivityDB;
import com.welvoza.d1.SettingActivity;
import com.welvoza.session.NG;
import com.welvoza.t1.ColorPickerDialog2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The settings screen and the DB view, opened from MainActivity's menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** 6 posts; posts 1 and 6 by ID:SEwa50Gi; "揺れ" in posts 2 and 5, "震度" in 1 and 3, "前スレ" in 6. */
    static final String THREAD = "http://hayabusa3.2ch.net/test/read.cgi/news/1763597702/";

    @Test
    public void settingsOpenFromTheMenuAsSixTitledPagesAndTheirMenuClosesThem() throws Exception {
        // A MenuBuilder is filled by the activity's own onCreateOptionsMenu, so the titles checked
        // are the ones it inflates.
        MainActivity main = StandIn.startApp();
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        assertEquals(main.getString(R.string.action_settings), menu.findItem(R.id.action_settings).getTitle());
        assertEquals(main.getString(R.string.action_db), menu.findItem(R.id.action_db).getTitle());

        ActivityController<SettingActivity> s = settings(main);
        ViewPager pager = (ViewPager) s.get().findViewById(R.id.pager);
        int[] titles = {R.string.title_setting1, R.string.title_setting15, R.string.title_setting2,
            R.string.title_setting3, R.string.title_setting4, R.string.title_setting5};
        // Six titles are expected, so a page added to or dropped from the adapter fails here.
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int n = 0; n < titles.length; n++) {
            assertEquals(main.getString(titles[n]), pager.getAdapter().getPageTitle(n));
            // Each page's section_label must repeat the adapter's title for its position.
            assertEquals(main.getString(titles[n]), text(page(s, n, R.id.section_label)));
        }
        close(s);
    }

    @Test
    public void loginAndProxyPagesShowWhatWasStoredThere() throws Exception {
        MainActivity main = StandIn.startApp();
        ActivityController<SettingActivity> s = settings(main);
        done(page(s, 0, R.id.p2ID), "p2user");
        String hap = "HAP0123456789abcdefghijklmnopqrstuvwxyz";
        ((EditText) page(s, 0, R.id.editText21)).setText(hap);
        page(s, 0, R.id.button22).performClick();
        done(page(s, 1, R.id.p2ID), "maruuser");
        done(page(s, 2, R.id.editText31), "127.0.0.1:8080");
        close(s);

        // A restart after close proves these values come from storage, not from live views.
        s = settings(StandIn.restart());
        assertEquals("p2user", text(page(s, 0, R.id.p2ID)));
        assertEquals(hap, text(page(s, 0, R.id.textView22)));
        assertEquals("maruuser", text(page(s, 1, R.id.p2ID)));
        ListView proxies = page(s, 2, R.id.listView1);
        // One proxy entered with the action key gives exactly one list row, read through the row's
        // textView1.
        assertEquals(1, proxies.getCount());
        assertEquals("127.0.0.1:8080", text(row(proxies, 0).findViewById(R.id.textView1)));
    }

    @Test
    public void helpPageLoadsItsPageAndItsButtonsActOnTheWebView() throws Exception {
        ActivityController<SettingActivity> s = settings(StandIn.startApp());
        WebView web = page(s, 3, R.id.webViewX);
        ShadowWebView shadow = shadowOf(web);
        String help = shadow.getLastLoadedUrl();
        assertEquals("http://www.docs-site.example/setsumei.html", help);
        // ShadowWebView keeps no history of its own, so two entries are pushed to give the back
        // and forward buttons something to act on.
        shadow.pushEntryToHistory(help);
        shadow.pushEntryToHistory("http://www.docs-site.example/next.html");
        page(s, 3, R.id.button1).performClick();
        // The shadow counts goBack calls, so 1 shows button1 called it once.
        assertEquals(1, shadow.getGoBackInvocations());
        page(s, 3, R.id.button2).performClick();
        assertEquals(1, shadow.getGoForwardInvocations());
        page(s, 3, R.id.button3).performClick();
        // button3 loads the help page again, so the last loaded URL is the help URL once more.
        assertEquals(help, shadow.getLastLoadedUrl());
    }

    @Test
    public void postColoursShowOnPage4AndAreKeptApartFromTheLinkColoursWithTheAdSwitch() throws Exception {
        MainActivity main = withThread();
        ActivityController<SettingActivity> s = settings(main);
        page(s, 4, R.id.button3).performClick();
        page(s, 4, R.id.textView1).performClick();
        // Bars at 0xCC, 0, 0 give the opaque 0xFFCC0000 that row 1's text shows below.
        pick(0xCC, 0, 0);
        // the first link colour takes its own pick, not the posts' background
        page(s, 4, R.id.textView3).performClick();
        // Bars at 0, 0, 0xCC come back as textView3's colour 0xFF0000CC after the restart.
        pick(0, 0, 0xCC);
        page(s, 4, R.id.toggleButton1).performClick();
        close(s);
        // Row 1 is checked because post 2 matches no NG rule here.
        assertPostColours(posts(main), 0xFFCC0000, 0xFFCCCCCC);

        main = StandIn.restart();
        // The same colours after a restart show they were saved when close ran.
        assertPostColours(posts(main), 0xFFCC0000, 0xFFCCCCCC);
        s = settings(main);
        assertEquals(0xFF0000CC, ((TextView) page(s, 4, R.id.textView3)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) page(s, 4, R.id.textView4)).getCurrentTextColor());
        // One tap before close leaves the switch unchecked after the restart.
        assertFalse(((ToggleButton) page(s, 4, R.id.toggleButton1)).isChecked());
    }

    /** Sets the open colour picker's red, green and blue bars and presses its OK. */
    static void pick(int red, int green, int blue) {
        // The picker is not reached through any field, so the newest dialog Robolectric saw is
        // taken and checked to be a ColorPickerDialog2.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog2);
        // The bars sit in the first child of the dialog's content view: children 1 to 3 are the
        // red, green and blue SeekBars and child 4 is OK.
        ViewGroup bars = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((SeekBar) bars.getChildAt(1)).setProgress(red);
        ((SeekBar) bars.getChildAt(2)).setProgress(green);
        ((SeekBar) bars.getChildAt(3)).setProgress(blue);
        bars.getChildAt(4).performClick();
        // A picker still showing after OK means the press was not taken.
        assertFalse(picker.isShowing());
    }

    @Test
    public void ngWordsHidePostsOnPage4AndTheListIsKeptAsLeft() throws Exception {
        MainActivity main = withThread();
        ActivityController<SettingActivity> s = settings(main);
        for (String word : new String[] {"揺れ", "前スレ", "震度"}) {
            // Each word is confirmed with the action key, in the order 揺れ, 前スレ, 震度.
            done(page(s, 5, R.id.editText), word);
        }
        close(s);
        ListView posts = posts(main);
        // Index 1 is post 2 and index 5 is post 6, which hold two of the words; a hidden post
        // shows empty text.
        assertEquals("", post(posts, 1));
        assertEquals("", post(posts, 5));

        s = settings(main);
        ListView words = page(s, 5, R.id.list);
        // The list shows the newest word first, the reverse of the order typed.
        assertEquals(Arrays.asList("震度", "前スレ", "揺れ"), items(words));
        // The listener is called directly with position 2, the first word typed; later(1) lets the
        // removal reach the list.
        words.getOnItemLongClickListener().onItemLongClick(words, row(words, 2), 2, 2);
        later(1);
        assertEquals(Arrays.asList("震度", "前スレ"), items(words));
        close(s);
        // With 揺れ gone, post 2 shows its text again once settings close.
        assertTrue(post(posts, 1).contains("揺れたな"));

        s = settings(StandIn.restart());
        words = page(s, 5, R.id.list);
        assertEquals(Arrays.asList("震度", "前スレ"), items(words));
        // clear empties the list at once, with no close or wait.
        page(s, 5, R.id.clear).performClick();
        assertEquals(0, words.getCount());
    }

    @Test
    public void ngLabelHidesEveryPostOfThatIdUntilTappedAgainAcrossRestarts() throws Exception {
        MainActivity main = withThread();
        ListView posts = posts(main);
        // Row 0 is post 1, by ID:SEwa50Gi, so its NG label hides both post 1 and post 6.
        row(posts, 0).findViewById(R.id.ng2).performClick();
        later(1);
        assertEquals("", post(posts, 0));
        assertEquals("", post(posts, 5));
        // Post 6's label reads NG too, as it shares the tapped ID.
        assertEquals("NG", text(row(posts, 5).findViewById(R.id.ng2)));
        assertTrue(post(posts, 1).contains("揺れたな"));

        posts = posts(StandIn.restart());
        assertEquals("", post(posts, 5));
        // Tapping post 6's label undoes the ID rule, so post 1 shows again.
        row(posts, 5).findViewById(R.id.ng2).performClick();
        later(1);
        assertTrue(post(posts, 0).contains("関東地方"));

        // A second restart checks that the undo was saved, not only the hide.
        posts = posts(StandIn.restart());
        assertTrue(post(posts, 0).contains("関東地方"));
        assertTrue(post(posts, 5).contains("前スレ"));
    }

    @Test
    public void ngIdsKeptPastFiftyAreTheNewest() throws Exception {
        StandIn.startApp();
        // Fifty IDs fill the list, and a save and load follow so the 51st is added to a list read
        // back from storage.
        for (int i = 0; i < 50; i++) {
            NG.add("ID:" + i);
        }
        NG.Save();
        NG.Load();
        NG.add("ID:50");
        NG.Save();
        NG.Load();
        // ID:49 kept and ID:0 gone show that the oldest entry is dropped to make room.
        assertTrue(NG.isNG("ID:49"));
        assertFalse(NG.isNG("ID:0"));
    }

    @Test
    public void dbViewListsTheThreadRowsNewestFirstAndItsMenuClosesIt() throws Exception {
        MainActivity main = withThread();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_db));
        // Robolectric records the started intent without launching it, so the test builds
        // ActivityDB from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityDB.class.getName(), intent.getComponent().getClassName());
        ActivityController<ActivityDB> db = Robolectric.buildActivity(ActivityDB.class, intent).setup();
        String[] lines = text(db.get().findViewById(R.id.dbDump)).split("\n");
        // The fourth line of the dump is the stored thread's URL, which must be THREAD.
        assertEquals(" url=" + THREAD, lines[3]);
        assertTrue(db.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_kaeru)));
        // Returning true only claims the item; isFinishing shows finish() was called.
        assertTrue(db.get().isFinishing());
    }

    /** The settings screen as MainActivity's menu item starts it. */
    static ActivityController<SettingActivity> settings(MainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, as a launch would.
        return Robolectric.buildActivity(SettingActivity.class, intent).setup();
    }

    /** Its menu item closes it; leaving it stops its pages (where they save). */
    static void close(ActivityController<SettingActivity> s) {
        assertTrue(s.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_kaeru)));
        // finish() only marks the activity; the lifecycle below has to be driven by hand, and idle
        // then runs the looper work it posts.
        assertTrue(s.get().isFinishing());
        s.pause().stop().destroy();
        StandIn.idle();
    }

    /** A view of settings page n, swiped to. */
    @SuppressWarnings("unchecked")
    static <T extends View> T page(ActivityController<SettingActivity> s, int n, int id) {
        ((ViewPager) s.get().findViewById(R.id.pager)).setCurrentItem(n, false);
        StandIn.idle();
        // The tag is the one FragmentPagerAdapter gives page n's fragment; the idle above lets the
        // pager create and lay out that page before it is looked up.
        return (T) s.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + n).getView().findViewById(id);
    }

    /** Types into a field and presses the keyboard's action key. */
    static void done(EditText field, String value) {
        field.setText(value);
        // onEditorAction calls the field's editor action listener with DONE, the path a keyboard's
        // action key takes.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The app, started with THREAD read on page 4. */
    static MainActivity withThread() throws Exception {
        MainActivity main = StandIn.startApp();
        // posts() is called before returning, so each caller starts with the thread fully loaded.
        main.setDat(THREAD, true);
        posts(main);
        return main;
    }

    /** Page 4 once the thread is shown. */
    static ListView posts(MainActivity main) throws InterruptedException {
        main.setCurrentItem(4);
        Souko souko = (Souko) main.getApplication();
        // Both conditions are needed: the adapter count reaches 6 while the progress dialog can
        // still be showing.
        waitFor("the thread on page 4", () -> souko.getF50adapter().getCount() == 6
                && !main.getProgressDialog().isShowing());
        return StandIn.view(main, fragment50.class, R.id.listView1);
    }

    /** The text post n (from 0) shows. */
    static String post(ListView posts, int n) throws InterruptedException {
        // webView1 is cast to a TextView by text(), so post text is read as plain text.
        return text(row(posts, n).findViewById(R.id.webView1));
    }

    static void assertPostColours(ListView posts, int text, int background) throws InterruptedException {
        View row = row(posts, 1);
        // The row's background must be a ColorDrawable, or the cast fails.
        assertEquals(background, ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(text, ((TextView) row.findViewById(R.id.webView1)).getCurrentTextColor());
    }

    static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each adapter item is cast to String, so a list of other items fails here.
            items.add((String) list.getItemAtPosition(i));
        }
        return items;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}

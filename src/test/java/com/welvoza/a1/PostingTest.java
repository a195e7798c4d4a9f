/*
 * Robolectric tests that post through the app's own screens and check where each post ends up: on
 * screen, in the thread's dat file, in the request log kept by StandIn, and on the settings pages.
 * Each test starts the app with StandIn.startApp or withThread, drives views with performClick,
 * and uses waitFor until the asynchronous result appears. The helpers reply and newThread fill in
 * and send the page 4 and page 3 forms, and fish runs the service that a proxy search queued.
 * Before a test sends again after an earlier send, it calls later(3).
 */
package com.welvoza.a1;

import static com.welvoza.a1.SettingsTest.done;
import static com.welvoza.a1.SettingsTest.page;
import static com.welvoza.a1.SettingsTest.settings;
import static com.welvoza.a1.StandIn.later;
import static com.welvoza.a1.StandIn.row;
import static com.welvoza.a1.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvoza.ch2.Ch2Dat;
import com.welvoza.d1.SettingActivity;
import com.welvoza.s1.A1Kouho;
import com.welvoza.s1.A1IntentService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Posting (reply, new thread, through a proxy, through p2), the proxy list, HAP and the sign-ins, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PostingTest {
    /**
     * Board folder path under StandIn.WORK's data directory; DAT below is the thread's file inside
     * it.
     */
    static final String BOARD = "boards/ikura.2ch.net/trafficinfo";
    /** 4 posts. */
    static final String THREAD = "http://ikura.2ch.net/test/read.cgi/trafficinfo/1764064230/";
    /**
     * Holds one line per post, so its line count is the thread's post count and its last line is
     * the newest post.
     */
    static final File DAT = new File(StandIn.WORK, "data/" + BOARD + "/1764064230.dat");

    @Test
    public void replyIsStoredAndShownAndItsNameAndMailBecomeCandidates() throws Exception {
        MainActivity main = withThread();
        reply(main, "釧路太郎", "age", "返信のテスト");
        waitFor("the new post on page 4", () -> posts(main) == 5);
        // A stored post begins with the name and the mail, each followed by the <> separator.
        assertTrue(lastPost().startsWith("釧路太郎<>age<>"));
        assertTrue(lastPost().contains("返信のテスト"));
        // A successful send empties the message box.
        assertEquals("", text(main, R.id.message));
        assertTrue(text(main, R.id.denden).startsWith("書き込み しました"));

        // Reopens the form so that its name and mail boxes hold the refreshed candidate lists.
        StandIn.view(main, fragment50.class, R.id.button4).performClick();
        assertTrue(items(StandIn.view(main, fragment50.class, R.id.name)).contains("釧路太郎"));
        assertTrue(items(StandIn.view(main, fragment50.class, R.id.email)).contains("age"));

        // the form has no check of its own: the board refuses an empty message, and the form says so
        reply(main, "", "", "");
        waitFor("the board's refusal", () -> text(main, R.id.denden).startsWith("書き込み 失敗"));
        assertTrue(text(main, R.id.denden).contains("本文がありません"));
        // Still five lines: the refused post was not stored.
        assertEquals(5, Files.readAllLines(DAT.toPath()).size());

        // the candidates come back newest first, after the form's own
        assertEquals(Arrays.asList("釧路太郎", "tasukeruyo", "!ninja!nanja", "fusianasan"),
                new A1Kouho(StandIn.restart(), "name").getList());
    }

    @Test
    public void newThreadIsListedOnItsBoardAndAnEmptyTitleOrMessageIsRefused() throws Exception {
        MainActivity main = StandIn.startApp();
        main.setIta("交通情報", "http://ikura.2ch.net/trafficinfo/", true);
        main.setCurrentItem(3);
        ListView threads = StandIn.view(main, fragment40.class, R.id.listView1);
        // The board starts with two threads.
        waitFor("the board's threads", () -> threads.getAdapter().getCount() == 2);

        StandIn.view(main, fragment40.class, R.id.suretate).performClick();
        // The form itself turns away an empty title or an empty message and puts its reason in
        // dengon.
        newThread(main, "", "本文");
        assertEquals("タイトルが入力されてないぞ", text40(main, R.id.dengon));
        newThread(main, "新しいスレ", "");
        assertEquals("本文が入力されてないぞ", text40(main, R.id.dengon));

        later(3);
        newThread(main, "新しいスレ", "スレ立てのテスト");
        waitFor("the new thread in the list", () -> threads.getAdapter().getCount() == 3);
        // The new thread is first in the list; trim ignores any spaces around the subject.
        assertEquals("新しいスレ", ((Ch2Dat) threads.getAdapter().getItem(0)).getSubject().trim());
        assertTrue(text40(main, R.id.denden).startsWith("スレ立て しました"));
    }

    @Test
    public void proxyListTakesTypedAndFishedProxiesAndIsReleased() throws Exception {
        MainActivity main = StandIn.startApp();
        ActivityController<SettingActivity> s = settings(main);
        ListView list = page(s, 2, R.id.listView1);
        // A typed host:port entry is added at once; its row shows the port after a space and the
        // rating 500A.
        done(page(s, 2, R.id.editText31), "127.0.0.9:3128");
        assertEquals(1, list.getCount());
        assertEquals("127.0.0.9:3128", rowText(list, 0, R.id.textView1));
        assertEquals(" 3128", rowText(list, 0, R.id.f50La2));
        assertEquals("500A", rowText(list, 0, R.id.f50La3));

        s.pause().stop().restart().start().resume(); // left and come back to: the messages still show
        // A URL typed into the same box starts a fishing trip instead, which fish then runs.
        done(page(s, 2, R.id.editText31), "http://ippon.proxies.example/list.html");
        fish();
        assertEquals(2, list.getCount());
        // Two proxies come back, and the page reports the catch.
        assertTrue(((TextView) page(s, 2, R.id.denden)).getText().toString().startsWith("一本釣り から帰港 2 匹"));

        int[] seas = {R.id.button21, R.id.button22, R.id.button23, R.id.button24, R.id.button25};
        // Each of the five sea buttons starts its own trip, and fish runs each one in turn.
        for (int button : seas) {
            page(s, 2, button).performClick();
            fish();
        }
        for (String sea : new String[] {"taiheiyo", "okhotsk", "kushirogawa", "harutori", "suehiro"}) {
            assertTrue(sea, StandIn.requests().contains("GET http://" + sea + ".proxies.example/list.html"));
        }
        // The list still holds two entries after the five trips.
        assertEquals(2, list.getCount());

        // button1 releases every proxy; idle lets the list update before it is counted.
        page(s, 2, R.id.button1).performClick();
        StandIn.idle();
        assertEquals(0, list.getCount());
    }

    @Test
    public void replyGoesThroughTheBestProxyAndMovesItsRating() throws Exception {
        MainActivity main = withThread();
        ActivityController<SettingActivity> s = settings(main);
        done(page(s, 2, R.id.editText31), "127.0.0.1:8080");
        // Turns proxy use on; the settings are closed before the reply is sent.
        page(s, 2, R.id.toggleButton).performClick();
        SettingsTest.close(s);

        reply(main, "", "sage", "串からのテスト");
        waitFor("the new post on page 4", () -> posts(main) == 5);
        // The request log line carries the proxy's port, which shows the post went through it.
        assertTrue(StandIn.requests().contains("8080 POST http://ikura.2ch.net/test/bbs.cgi"));
        s = settings(main);
        // A post that got through moves the proxy's rating from 500A to 510A.
        assertEquals("510A", rowText(page(s, 2, R.id.listView1), 0, R.id.f50La3));
    }

    @Test
    public void hapCookieOfThePostIsShownCopiedAndReplaced() throws Exception {
        MainActivity main = withThread();
        reply(main, "", "", "HAP のテスト");
        waitFor("the new post on page 4", () -> posts(main) == 5);
        ActivityController<SettingActivity> s = settings(main);
        String hap = ((TextView) page(s, 0, R.id.textView22)).getText().toString();
        // The board issued a HAP of 40 letters and digits with the first post.
        assertTrue(hap, hap.matches("[A-Za-z0-9]{40}"));

        // button21 both copies the HAP to the clipboard and starts a share Intent that carries it
        // as EXTRA_TEXT.
        page(s, 0, R.id.button21).performClick();
        ClipboardManager clip = (ClipboardManager) s.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(hap, clip.getPrimaryClip().getItemAt(0).getText());
        Intent send = shadowOf(s.get()).getNextStartedActivity();
        assertEquals(hap, send.getStringExtra(Intent.EXTRA_TEXT));

        // a HAP brought from elsewhere: pasted, then set; the board then issues no new one
        String other = "HAPfromAnotherDevice0123456789abcdef";
        clip.setPrimaryClip(ClipData.newPlainText("hap", other));
        // button23 pastes the clipboard into editText21, and button22 then makes it the shown HAP,
        // although it is 36 characters long rather than 40.
        page(s, 0, R.id.button23).performClick();
        assertEquals(other, ((EditText) page(s, 0, R.id.editText21)).getText().toString());
        page(s, 0, R.id.button22).performClick();
        assertEquals(other, ((TextView) page(s, 0, R.id.textView22)).getText().toString());
        SettingsTest.close(s);

        later(3);
        reply(main, "", "", "HAP をつけて");
        waitFor("the new post on page 4", () -> posts(main) == 6);
        s = settings(main);
        // The second post kept the pasted HAP instead of getting a newly issued one.
        assertEquals(other, ((TextView) page(s, 0, R.id.textView22)).getText().toString());
    }

    @Test
    public void p2LoginShowsItsSessionAndAReplyGoesThroughP2() throws Exception {
        MainActivity main = withThread();
        ActivityController<SettingActivity> s = settings(main);
        ((EditText) page(s, 0, R.id.p2ID)).setText("p2user@example.com");
        ((EditText) page(s, 0, R.id.p2PW)).setText("p2secret");
        // button1 signs in to p2; the session's csrfid and cid then show in DMDM and MDMD, 16 and
        // 32 characters long.
        page(s, 0, R.id.button1).performClick();
        TextView csrfid = page(s, 0, R.id.DMDM);
        waitFor("p2's csrfid", () -> csrfid.getText().toString().matches("csrfid=[A-Za-z0-9]{16}"));
        assertTrue(((TextView) page(s, 0, R.id.MDMD)).getText().toString().matches("cid=[A-Za-z0-9]{32}"));
        // Turns posting through p2 on.
        page(s, 0, R.id.toggleButton).performClick();
        SettingsTest.close(s);

        later(3);
        reply(main, "", "", "p2 からのテスト");
        waitFor("the new post on page 4", () -> posts(main) == 5);
        // The reply went to p2's post endpoint, yet it still lands in the thread's dat file.
        assertTrue(StandIn.requests().contains("POST http://w2.p2.2ch.net/p2/post.php?guid=ON"));
        assertTrue(lastPost().contains("p2 からのテスト"));

        // p2 off again: its switch is kept in a static that outlives this test here
        s = settings(main);
        page(s, 0, R.id.toggleButton).performClick();
        SettingsTest.close(s);
    }

    @Test
    public void maruLoginReachesTheSignInService() throws Exception {
        MainActivity main = StandIn.startApp();
        ActivityController<SettingActivity> s = settings(main);
        ((EditText) page(s, 1, R.id.p2ID)).setText("maruuser@example.com");
        ((EditText) page(s, 1, R.id.p2PW)).setText("marusecret");
        // Sends the sign-in; the request goes out on port 443.
        page(s, 1, R.id.button1).performClick();
        // one toast as the request leaves, one when the service has answered
        waitFor("the service's answer", () -> ShadowToast.shownToastCount() == 2);
        assertTrue(StandIn.requests().contains("443 POST /futen.cgi 2chv.tora3.net"));
        SettingsTest.close(s);
        // After a restart, the ID that was entered is still in its box, so it was saved.
        s = settings(StandIn.restart());
        assertEquals("maruuser@example.com", ((EditText) page(s, 1, R.id.p2ID)).getText().toString());
    }

    /** The app with THREAD read on page 4. */
    static MainActivity withThread() throws Exception {
        // Waits until the four posts are in and the progress dialog has closed, so the caller
        // starts from a finished load.
        MainActivity main = StandIn.startApp();
        main.setDat(THREAD, true);
        main.setCurrentItem(4);
        waitFor("the thread on page 4", () -> posts(main) == 4 && !main.getProgressDialog().isShowing());
        return main;
    }

    /** Opens page 4's form, fills it and sends it. */
    static void reply(MainActivity main, String name, String mail, String message) {
        // button4 opens the form; the texts are set exactly as given, empty ones included, with no
        // check here.
        StandIn.view(main, fragment50.class, R.id.button4).performClick();
        ((TextView) StandIn.view(main, fragment50.class, R.id.name)).setText(name);
        ((TextView) StandIn.view(main, fragment50.class, R.id.email)).setText(mail);
        ((TextView) StandIn.view(main, fragment50.class, R.id.message)).setText(message);
        StandIn.view(main, fragment50.class, R.id.post).performClick();
    }

    /** Fills page 3's open form and sends it. */
    static void newThread(MainActivity main, String title, String message) {
        ((TextView) StandIn.view(main, fragment40.class, R.id.title)).setText(title);
        ((TextView) StandIn.view(main, fragment40.class, R.id.message)).setText(message);
        // Assumes the form is already open, as the click on suretate leaves it.
        StandIn.view(main, fragment40.class, R.id.post).performClick();
    }

    /** Runs the fishing trip that the settings page started, as the system would, and lets its broadcast arrive. */
    static void fish() {
        // getNextStartedService hands out queued service Intents one at a time, in order. The loop
        // skips those for other services and throws if the queue runs out first.
        Intent trip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!trip.getComponent().getClassName().equals(A1IntentService.class.getName())) {
            trip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Runs the trip's handleIntent synchronously on this thread; idle then delivers what it
        // broadcast.
        Robolectric.buildIntentService(A1IntentService.class, trip).create().handleIntent();
        StandIn.idle();
    }

    static int posts(MainActivity main) {
        // Page 4's post count, read from the adapter that Souko holds.
        return ((Souko) main.getApplication()).getF50adapter().getCount();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) StandIn.view(main, fragment50.class, id)).getText().toString();
    }

    static String text40(MainActivity main, int id) {
        return ((TextView) StandIn.view(main, fragment40.class, id)).getText().toString();
    }

    static String rowText(ListView list, int pos, int id) throws InterruptedException {
        // Looks the field up in the row view that StandIn.row gives for pos.
        View row = row(list, pos);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The thread's last post as the server stored it. */
    static String lastPost() throws Exception {
        List<String> lines = Files.readAllLines(DAT.toPath(), StandardCharsets.UTF_8);
        // Fails with IndexOutOfBoundsException if the file is empty.
        return lines.get(lines.size() - 1);
    }

    static List<String> items(AutoCompleteTextView box) {
        ListAdapter a = box.getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // String.valueOf turns a null item into the text null instead of throwing.
            items.add(String.valueOf(a.getItem(i)));
        }
        return items;
    }
}

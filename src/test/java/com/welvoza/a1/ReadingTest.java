/*
 * Robolectric tests for the reading side of MainActivity: the Top10 lists, board menu, thread
 * lists, threads, links, favourites and history, search, keyword ranking, and the info and web
 * pages. start creates a fresh activity before each test and keeps its ViewPager, whose page
 * number tells which fragment is in front. Tests act through views and clicks, then poll with
 * waitFor until the pager position, adapter counts and Souko's current dat show that the load has
 * finished. The shared helpers keys, subjects, body and clickLink turn lists and post texts into
 * values the assertions compare, and openNewsThread and openThread bring a given thread onto page
 * 4.
 */
package com.welvoza.a1;

import static com.welvoza.a1.StandIn.later;
import static com.welvoza.a1.StandIn.row;
import static com.welvoza.a1.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvoza.ch2.Ch2Dat;
import com.welvoza.ch2.Ch2Ita;
import com.welvoza.t1.ColorPickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The reading jobs, from MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    /**
     * Replaced, together with pager, by StandIn.restart in the test that restarts the app.
     */
    MainActivity activity;
    ViewPager pager;

    /**
     * Runs before each test, so each test starts from a fresh activity from StandIn.startApp.
     */
    @Before
    public void start() throws Exception {
        activity = StandIn.startApp();
        // Its current item tells which page is showing; tests compare it with 3 for a thread list,
        // 4 for a thread and 5 for search results.
        pager = (ViewPager) activity.findViewById(R.id.pager);
    }

    @Test
    public void top10ListsAndOpeningAThread() throws Exception {
        final ListView top10 = StandIn.view(activity, fragment10.class, R.id.listView1);
        // imageButton2 loads the news Top10, whose first row comes from the host asserted below.
        activity.findViewById(R.id.imageButton2).performClick();
        waitFor("the news Top10", () -> top10.getAdapter().getCount() > 0);
        Ch2Dat first = (Ch2Dat) top10.getAdapter().getItem(0);
        assertEquals("hayabusa3.2ch.net", first.getHost());

        later(3);
        // Clicking the title switches to the live Top10, and imageButton4 below switches to the
        // misc one with ten rows.
        activity.findViewById(R.id.f10Title).performClick();
        waitFor("the live Top10", () -> ((Ch2Dat) top10.getAdapter().getItem(0)).getBrd().equals("livenhk"));
        assertTrue(((TextView) activity.findViewById(R.id.f10Title)).getText().toString().startsWith("実況"));

        later(3);
        activity.findViewById(R.id.imageButton4).performClick();
        waitFor("the misc Top10", () -> ((TextView) activity.findViewById(R.id.f10Title)).getText().toString().startsWith("いろいろ"));
        assertEquals(10, top10.getAdapter().getCount());

        later(3);
        final Ch2Dat dat = (Ch2Dat) top10.getAdapter().getItem(0);
        // Opening a row switches to page 4; the wait also needs the progress dialog to have been
        // created and closed and more than one post to be loaded.
        row(top10, 0).findViewById(R.id.textView2).performClick();
        waitFor("the thread on page 4", () -> pager.getCurrentItem() == 4
                && activity.getProgressDialog() != null && !activity.getProgressDialog().isShowing()
                && ((Souko) activity.getApplication()).getF50adapter().getCount() > 1);
        // The current dat's URL matches the row's, so the row opened its own thread.
        assertEquals(dat.getUrl(), ((Souko) activity.getApplication()).getCurrentDat().getUrl());
    }

    @Test
    public void boardMenuFetchedABoardOpenedAndBothKept() throws Exception {
        // The board menu is on page 2; idle lets its views be built before they are looked up.
        pager.setCurrentItem(2);
        StandIn.idle();
        ListView categories = StandIn.view(activity, fragment31.class, R.id.listView1);
        final ListView boards = StandIn.view(activity, fragment31.class, R.id.listView2);
        // The category list's second row is the news category.
        assertEquals("ニュース", categories.getAdapter().getItem(1));
        // Picking a category asks first, and the positive button confirms fetching the board menu.
        categories.performItemClick(row(categories, 1), 1, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the board menu", () -> boards.getAdapter().getCount() > 0);
        assertEquals("ニュース速報", boards.getAdapter().getItem(0));

        later(3);
        // Opening the first board moves to page 3, which shows its three threads.
        boards.performItemClick(row(boards, 0), 0, 0);
        final ListView threads = StandIn.view(activity, fragment40.class, R.id.listView1);
        waitFor("the board's threads", () -> pager.getCurrentItem() == 3 && threads.getAdapter().getCount() == 3
                && ((Ch2Dat) threads.getAdapter().getItem(0)).getBrd().equals("news"));

        // a new start shows the menu from its cached copy, and reopens the last board
        activity = StandIn.restart();
        pager = (ViewPager) activity.findViewById(R.id.pager);
        // After the restart, paging to 2 and then 3 shows both the menu and the board restored,
        // without a new choice.
        pager.setCurrentItem(2);
        StandIn.idle();
        final ListView cached = StandIn.view(activity, fragment31.class, R.id.listView2);
        waitFor("the cached board menu", () -> cached.getAdapter().getCount() > 0);
        assertEquals("ニュース速報", cached.getAdapter().getItem(0));
        pager.setCurrentItem(3);
        StandIn.idle();
        final ListView reopened = StandIn.view(activity, fragment40.class, R.id.listView1);
        waitFor("the last board", () -> reopened.getAdapter().getCount() == 3);
        // The reopened board also keeps its title.
        assertEquals("ニュース速報 板", ((TextView) StandIn.view(activity, fragment40.class, R.id.f40Itatitle)).getText().toString());
    }

    private static List<String> keys(ListView list) {
        // Thread keys in adapter order, so comparing these lists checks both membership and order.
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            keys.add(((Ch2Dat) list.getAdapter().getItem(i)).getKey());
        }
        return keys;
    }

    @Test
    public void threadListSortedFilteredReloadedAndAddedToFavourites() throws Exception {
        later(3);
        activity.findViewById(R.id.imageButton1).performClick();
        final ListView threads = StandIn.view(activity, fragment40.class, R.id.listView1);
        waitFor("the news board", () -> pager.getCurrentItem() == 3 && threads.getAdapter().getCount() == 3);
        // subject.txt order; here the newest thread is also the one with the latest post
        final List<String> newest = Arrays.asList("1764540345", "1764063611", "1763597702");
        final List<String> busiest = Arrays.asList("1763597702", "1764063611", "1764540345");
        assertEquals(newest, keys(threads));
        // ikioi gives the busiest order and shinchaku returns to newest; clicking the board title
        // after ikioi also returns to the default order.
        StandIn.view(activity, fragment40.class, R.id.ikioi).performClick();
        assertEquals(busiest, keys(threads));
        StandIn.view(activity, fragment40.class, R.id.shinchaku).performClick();
        assertEquals(newest, keys(threads));
        StandIn.view(activity, fragment40.class, R.id.ikioi).performClick();
        StandIn.view(activity, fragment40.class, R.id.f40Itatitle).performClick();
        waitFor("the default order", () -> keys(threads).equals(newest));

        EditText filter = StandIn.view(activity, fragment40.class, R.id.editText1);
        // Only one thread matches this word and none matches the next one, and clearing the filter
        // brings back all three.
        filter.setText("台風");
        waitFor("the filtered rows", () -> keys(threads).equals(Arrays.asList("1764063611")));
        filter.setText("該当なし");
        waitFor("no rows", () -> threads.getAdapter().getCount() == 0);
        filter.setText("");
        waitFor("all rows again", () -> threads.getAdapter().getCount() == 3);

        later(3);
        // split gives one more piece than there are matches when text follows the last one, so two
        // matches followed by more text give 3; the wait only needs this count to grow.
        int before = StandIn.requests().split("news/subject.txt").length;
        long t = SystemClock.uptimeMillis();
        // A downward drag near the list's top, from y 10 to 410 in ten 40-pixel steps over 120 ms,
        // asks for a reload.
        threads.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int i = 1; i <= 10; i++) {
            threads.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 10 + i * 40, 0));
        }
        threads.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 410, 0));
        waitFor("the reload", () -> StandIn.requests().split("news/subject.txt").length > before);

        // okini adds the board to favourites after the confirm dialog, and page 1's first board
        // then shows it.
        StandIn.view(activity, fragment40.class, R.id.okini).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        pager.setCurrentItem(1);
        StandIn.idle();
        ListView boards = StandIn.view(activity, fragment29.class, R.id.listView1);
        assertEquals("ニュース速報", ((Ch2Ita) boards.getAdapter().getItem(0)).getSubject());
    }

    /** Opens the news board from the Top10 page, and from its list the thread with this key. */
    private ListView openNewsThread(String key) throws Exception {
        later(3);
        activity.findViewById(R.id.imageButton1).performClick();
        final ListView threads = StandIn.view(activity, fragment40.class, R.id.listView1);
        // Waits for the news board to reach page 3 with its three threads before picking one.
        waitFor("the news board", () -> pager.getCurrentItem() == 3 && threads.getAdapter().getCount() == 3);
        return openThread(threads, key);
    }

    private ListView openThread(ListView threads, String key) throws Exception {
        later(3);
        // An unknown key gives the index -1.
        row(threads, keys(threads).indexOf(key)).findViewById(R.id.textView2).performClick();
        final Souko souko = (Souko) activity.getApplication();
        // Done once page 4 is showing, loading has stopped, and Souko's current dat has this key
        // and has posts.
        waitFor("the thread", () -> pager.getCurrentItem() == 4 && !activity.getProgressDialog().isShowing()
                && souko.getCurrentDat().getKey().equals(key) && souko.getF50adapter().getCount() > 0);
        return StandIn.view(activity, fragment50.class, R.id.listView1);
    }

    private static String body(ListView posts, int no) throws Exception {
        // no counts posts from 1 and rows count from 0; webView1 is read here as a TextView.
        return ((TextView) row(posts, no - 1).findViewById(R.id.webView1)).getText().toString();
    }

    private static void clickLink(View row, String link) {
        TextView body = (TextView) row.findViewById(R.id.webView1);
        Spanned text = (Spanned) body.getText();
        // Finds the first ClickableSpan whose covered text equals link exactly and calls its
        // onClick directly, without any touch event; no match throws AssertionError.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(link)) {
                span.onClick(body);
                return;
            }
        }
        throw new AssertionError("no link " + link);
    }

    @Test
    public void wholeThreadThenOnlyItsNewPosts() throws Exception {
        final ListView posts = openNewsThread("1763597702");
        // The thread has six posts, and the first one holds the text checked.
        assertEquals(6, posts.getAdapter().getCount());
        assertTrue(body(posts, 1).contains("関東地方で強い地震がありました。"));

        later(3);
        // button3 asks for new posts; when there are none, it only shows a message in dengon.
        StandIn.view(activity, fragment50.class, R.id.button3).performClick();
        TextView dengon = StandIn.view(activity, fragment50.class, R.id.dengon);
        // contentEquals compares with the CharSequence directly, so styled text still matches.
        waitFor("the answer", () -> "新着はないみたい".contentEquals(dengon.getText()));
        assertEquals(6, posts.getAdapter().getCount());
        // the message fades out and stays faded
        for (int i = 0; i < 8; i++) {
            StandIn.idle();
        }
        // The fade has ended after eight idle passes, and a transformation taken at the current
        // time still gives alpha 0, so the end state is kept.
        Animation fade = dengon.getAnimation();
        assertTrue(fade != null && fade.hasEnded());
        Transformation faded = new Transformation();
        fade.getTransformation(SystemClock.uptimeMillis(), faded);
        assertEquals(0f, faded.getAlpha(), 0f);

        // Adds a seventh post on the server; the next button3 click brings it in, and the last
        // logged request is the GET of the thread's dat.
        StandIn.post("hayabusa3.2ch.net", "news", "1763597702", "新しい書き込み");
        later(3);
        StandIn.view(activity, fragment50.class, R.id.button3).performClick();
        waitFor("the new post", () -> posts.getAdapter().getCount() == 7);
        assertTrue(body(posts, 7).contains("新しい書き込み"));
        assertTrue(StandIn.requests().endsWith("80 GET /news/dat/1763597702.dat hayabusa3.2ch.net\n"));
    }

    @Test
    public void readPositionKeptAndPreviousNextThreads() throws Exception {
        ListView posts = openNewsThread("1763597702");
        // The read position set here must survive leaving the thread and coming back to it through
        // goA.
        posts.setSelection(3);
        StandIn.idle();
        later(3);
        StandIn.view(activity, fragment50.class, R.id.button3).performClick();
        StandIn.idle();

        activity.onBackPressed();
        StandIn.idle();
        openThread(StandIn.view(activity, fragment40.class, R.id.listView1), "1764063611");
        final Souko souko = (Souko) activity.getApplication();
        later(3);
        // goA opens the thread before this one in the list and restores its first visible row, 3;
        // goZ then goes forward to the four-post thread.
        StandIn.view(activity, fragment50.class, R.id.goA).performClick();
        waitFor("the previous thread", () -> souko.getCurrentDat().getKey().equals("1763597702") && souko.getF50adapter().getCount() == 6);
        StandIn.idle();
        assertEquals(3, StandIn.<ListView>view(activity, fragment50.class, R.id.listView1).getFirstVisiblePosition());

        later(3);
        StandIn.view(activity, fragment50.class, R.id.goZ).performClick();
        waitFor("the next thread", () -> souko.getCurrentDat().getKey().equals("1764063611") && souko.getF50adapter().getCount() == 4);
    }

    @Test
    public void anchorPopupLinksAndTheArchivedThread() throws Exception {
        ListView posts = openNewsThread("1763597702");
        // Clicking >>1 in post 3 opens the popup with post 1's text.
        clickLink(row(posts, 2), ">>1");
        TextView popup = StandIn.view(activity, fragment50.class, R.id.resPop2);
        // resPopScroll2 is the popup's scroll frame, and the click makes it visible.
        assertEquals(View.VISIBLE, StandIn.view(activity, fragment50.class, R.id.resPopScroll2).getVisibility());
        assertTrue(popup.getText().toString().contains("関東地方で強い地震がありました。"));

        later(3);
        // A board link in post 4 opens that board on page 3 with two threads.
        clickLink(row(posts, 3), "http://uni.2ch.net/eq/");
        final ListView threads = StandIn.view(activity, fragment40.class, R.id.listView1);
        waitFor("the linked board", () -> pager.getCurrentItem() == 3 && threads.getAdapter().getCount() == 2
                && ((Ch2Dat) threads.getAdapter().getItem(0)).getBrd().equals("eq"));

        activity.onBackPressed();
        StandIn.idle();
        later(3);
        // A link in post 6 to a thread that is gone shows a single post reporting it, and that
        // post's own link then fetches the archived copy with four posts.
        clickLink(row(posts, 5), "http://hayabusa3.2ch.net/test/read.cgi/news/1759374000/");
        final Souko souko = (Souko) activity.getApplication();
        waitFor("the gone post", () -> souko.getF50adapter().getCount() == 1 && !activity.getProgressDialog().isShowing());
        // The single post is read through the same posts list.
        assertTrue(body(posts, 1).contains("dat 落ち"));
        later(3);
        clickLink(row(posts, 0), "a1fox://2chDatOchi/host=hayabusa3.2ch.net/brd=news/key=1759374000");
        waitFor("the archived thread", () -> souko.getF50adapter().getCount() == 4);
        assertTrue(StandIn.requests().contains("/test/offlaw2.so?"));
    }

    private static List<String> subjects(ListView list) {
        // Returns the subjects of board, thread or plain items, so one helper reads every list
        // these tests check.
        List<String> subjects = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            subjects.add(item instanceof Ch2Ita ? ((Ch2Ita) item).getSubject()
                    : item instanceof Ch2Dat ? ((Ch2Dat) item).getSubject() : item.toString());
        }
        return subjects;
    }

    @Test
    public void favouritesAndHistoryListedToggledOpenedAndDeleted() throws Exception {
        openNewsThread("1763597702");
        // button5 adds the open thread to favourites after confirming.
        StandIn.view(activity, fragment50.class, R.id.button5).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();

        pager.setCurrentItem(1);
        StandIn.idle();
        final ListView boards = StandIn.view(activity, fragment29.class, R.id.listView1);
        final ListView threads = StandIn.view(activity, fragment29.class, R.id.listView2);
        TextView title = StandIn.view(activity, fragment29.class, R.id.f20Title);
        final String thread = "関東地方で強い地震 震度５弱 ";
        // Page 1 starts on favourites: the thread just added comes first, with its trailing space,
        // and the board list holds the traffic board but not the news board.
        assertEquals(thread, subjects(threads).get(0));
        assertTrue(subjects(boards).contains("交通情報"));
        assertTrue(!subjects(boards).contains("ニュース速報"));

        // Clicking the title flips between favourites and history, and the news board heads the
        // history.
        title.performClick();
        assertTrue(title.getText().toString().startsWith("これが私の履歴だ"));
        assertEquals("ニュース速報", subjects(boards).get(0));
        // the row picked stays picked when the app is left and come back to
        boards.performItemClick(row(boards, 1), 1, 1);
        // After StandIn.comeBack, the history row that was picked is still checked.
        StandIn.comeBack();
        assertEquals(1, boards.getCheckedItemPosition());
        title.performClick();
        assertTrue(title.getText().toString().startsWith("これが私のお気に入りだ"));

        later(3);
        // Opening a favourite board moves to page 3.
        row(boards, subjects(boards).indexOf("交通情報")).performClick();
        waitFor("page 3", () -> pager.getCurrentItem() == 3);
        final ListView list = StandIn.view(activity, fragment40.class, R.id.listView1);
        waitFor("the board", () -> list.getAdapter().getCount() == 2);
        assertTrue(((TextView) StandIn.view(activity, fragment40.class, R.id.f40Itatitle)).getText().toString().startsWith("交通情報"));

        activity.onBackPressed();
        StandIn.idle();
        later(3);
        // Opening the favourite thread moves to page 4 with its six posts.
        row(threads, 0).findViewById(R.id.textView2).performClick();
        final Souko souko = (Souko) activity.getApplication();
        waitFor("the thread", () -> pager.getCurrentItem() == 4 && souko.getF50adapter().getCount() == 6);

        activity.onBackPressed();
        StandIn.idle();
        // A long click asks to delete; once confirmed, the thread is gone, and two title clicks
        // back through history do not bring it back.
        row(threads, 0).findViewById(R.id.textView2).performLongClick();
        StandIn.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        assertTrue(!subjects(threads).contains(thread));
        title.performClick();
        title.performClick();
        assertTrue(!subjects(threads).contains(thread));
    }

    @Test
    public void threadOpenedFromALinkKeepsItsTitleAsAFavourite() throws Exception {
        ListView posts = openNewsThread("1764063611");
        later(3);
        // Follows post 2's link into a thread on another board; after it is added, page 1 lists it
        // under its own subject.
        clickLink(row(posts, 1), "http://ikura.2ch.net/test/read.cgi/trafficinfo/1764064230/");
        final Souko souko = (Souko) activity.getApplication();
        waitFor("the linked thread", () -> souko.getCurrentDat().getKey().equals("1764064230")
                && !activity.getProgressDialog().isShowing() && souko.getF50adapter().getCount() > 1);
        StandIn.view(activity, fragment50.class, R.id.button5).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();

        pager.setCurrentItem(1);
        StandIn.idle();
        assertEquals("首都圏の電車遅延情報スレ", subjects(StandIn.view(activity, fragment29.class, R.id.listView2)).get(0));
    }

    @Test
    public void threadFilterTakesTypedTextAsPlainText() throws Exception {
        StandIn.post("hayabusa3.2ch.net", "news", "1763597702", "震度(速報)");
        ListView posts = openNewsThread("1763597702");
        EditText filter = StandIn.view(activity, fragment50.class, R.id.editText1);
        // A ( is matched as plain text, not as a pattern, so only the post that holds it shows.
        filter.setText("(");
        // getChildCount must also be above 0, so that body has a laid-out row to read.
        waitFor("the filtered post", () -> posts.getAdapter().getCount() == 1 && posts.getChildCount() > 0);
        assertTrue(body(posts, 1).contains("震度(速報)"));
        // text at the very end of a post is shown, not dropped
        filter.setText("たな ");
        waitFor("the one post", () -> posts.getAdapter().getCount() == 1);
        assertTrue(body(posts, 1).contains("揺れたな"));
        filter.setText("該当なし");
        waitFor("no posts", () -> posts.getAdapter().getCount() == 0);
        // Clears the filter before the test ends.
        filter.setText("");
    }

    @Test
    public void goreMarkQuotingANumberTooLongForAPostIsReadAsNoQuote() throws Exception {
        // 99999999999 is beyond int's 2147483647, yet post 7 still shows its text.
        StandIn.post("hayabusa3.2ch.net", "news", "1763597702", "グロ注意 >>99999999999");
        ListView posts = openNewsThread("1763597702");
        later(1);
        // later(1) and idle let deferred work finish before post 7 is read.
        StandIn.idle();
        assertTrue(body(posts, 7).contains("グロ注意"));
    }

    @Test
    public void linkThatNoAppOpensLeavesAMessage() throws Exception {
        activity.setCurrentItem(4);
        // setDat loads an image thread directly on page 4, without going through a list.
        activity.setDat("http://engawa.2ch.net/test/read.cgi/anime3/1764508200/", true);
        final Souko souko = (Souko) activity.getApplication();
        waitFor("the image thread", () -> souko.getF50adapter().getCount() > 1 && !activity.getProgressDialog().isShowing());
        // checkActivities(true) makes startActivity throw when no activity matches, as on a
        // device; the app answers with the message in dengon.
        shadowOf(activity.getApplication()).checkActivities(true);
        clickLink(row(StandIn.view(activity, fragment50.class, R.id.listView1), 1), "http://img.stand.example/pics/red_circle.png");
        assertEquals("このリンクを開けるアプリがないよ",
                ((TextView) StandIn.view(activity, fragment50.class, R.id.dengon)).getText().toString());
    }

    @Test
    public void keywordSearchListsMatchesKeepsSuggestionsAndOpensAThread() throws Exception {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // Submits the query; the results open on page 5, and every subject contains the word.
        search.setQuery("地震", true);
        final ListView results = StandIn.view(activity, fragment60.class, R.id.kensakuKekka);
        waitFor("the results", () -> pager.getCurrentItem() == 5 && results.getAdapter().getCount() > 0);
        for (String subject : subjects(results)) {
            assertTrue(subject.contains("地震"));
        }
        assertEquals("「地震」で検索した結果だ", ((TextView) StandIn.view(activity, fragment60.class, R.id.subjectTitle)).getText().toString());

        later(3);
        search.setQuery("該当なし", true);
        waitFor("no results", () -> results.getAdapter().getCount() == 0);
        // Both submitted words are kept as suggestions, including the one with no results.
        waitFor("both searches kept", () -> suggestions().containsAll(Arrays.asList("地震", "該当なし")));

        search.setQuery("台風", true);
        waitFor("the results", () -> results.getAdapter().getCount() > 0);
        final Ch2Dat dat = (Ch2Dat) results.getAdapter().getItem(0);
        later(3);
        // Opening the first result of a third search loads that thread on page 4.
        row(results, 0).findViewById(R.id.textView2).performClick();
        final Souko souko = (Souko) activity.getApplication();
        waitFor("the thread", () -> pager.getCurrentItem() == 4 && souko.getCurrentDat().getUrl().equals(dat.getUrl())
                && souko.getF50adapter().getCount() > 0);
    }

    /** The recent searches that A1SuProvider keeps, as the search box asks for them. */
    private List<String> suggestions() {
        List<String> words = new ArrayList<String>();
        // Collects SUGGEST_COLUMN_TEXT_1 from each row of the provider's answer and closes the
        // cursor afterwards.
        Cursor c = activity.getContentResolver().query(Uri.parse("content://A1ProviderAuthority/search_suggest_query"),
                null, null, new String[] {""}, null);
        while (c.moveToNext()) {
            words.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        c.close();
        return words;
    }

    @Test
    public void keywordRankingListedAndAWordSearched() throws Exception {
        pager.setCurrentItem(6);
        StandIn.idle();
        final ListView words = StandIn.view(activity, fragment70.class, R.id.listView1);
        StandIn.view(activity, fragment70.class, R.id.kensakuButton).performClick();
        // kensakuButton loads ten ranked words on page 6; picking one runs a search whose results
        // show on page 5.
        waitFor("the ranking", () -> words.getAdapter().getCount() == 10 && !activity.getProgressDialog().isShowing());
        int i = subjects(words).indexOf("地震");
        // performItemClick gets the row's own view, position and id, as a tap would give.
        words.performItemClick(row(words, i), i, i);
        final ListView results = StandIn.view(activity, fragment60.class, R.id.kensakuKekka);
        waitFor("the results", () -> pager.getCurrentItem() == 5 && results.getAdapter().getCount() > 0);
        assertTrue(subjects(results).get(0).contains("地震"));
    }

    @Test
    public void infoPageAndWebPage() throws Exception {
        pager.setCurrentItem(7);
        StandIn.idle();
        // The info page is loaded as data with a base URL and carries the version and install
        // lines.
        String info = shadowOf((WebView) StandIn.view(activity, fragment80.class, R.id.webViewA1)).getLastLoadDataWithBaseURL().data;
        assertTrue(info.contains("versionName = 1.0.1.143"));
        assertTrue(info.contains("インストール: "));
        Button picker = StandIn.view(activity, fragment80.class, R.id.sip);
        assertEquals("Color Picker", picker.getText().toString());
        // The sip button opens a ColorPickerDialog, which is still showing afterwards.
        picker.performClick();
        // ShadowDialog.getLatestDialog returns the last dialog the app created.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        pager.setCurrentItem(8);
        StandIn.idle();
        // Page 8's WebView loads a fixed URL.
        assertEquals("http://tako8.ula.cc/?guid=ON", shadowOf((WebView) StandIn.view(activity, fragment90.class, R.id.webViewX)).getLastLoadedUrl());
    }
}

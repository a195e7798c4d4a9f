/*
 * Runs one bulk patrol end to end. read() stores three threads, two of them also as favourites,
 * and StandIn.post is called once for each thread; then ActivityBigjob is built with JOB 2 and the
 * test waits for its finishing line. After that it checks the progress lines, the request log past
 * the recorded offset, the saved board list, and the pos5 values and row count of the
 * DatOkiniHelper table. Last, it checks the labels on page 1 once back in main. Each helper opens
 * and closes its own DatOkiniHelper.
 */
package com.welvoza.d1;

import static com.welvoza.a1.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.welvoza.a1.MainActivity;
import com.welvoza.a1.R;
import com.welvoza.a1.Souko;
import com.welvoza.a1.StandIn;
import com.welvoza.a1.fragment29;
import com.welvoza.ch2.Ch2Dat;
import com.welvoza.ch2.DatOkiniHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bulk patrol of favourite threads (ActivityBigjob, JOB = 2) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BigjobTest {
    /**
     * NEWS and OTHER share one host and board, and APPLISM is on another, so the two favourites
     * lie on two boards, each expected to be fetched exactly once.
     */
    static final String NEWS = "http://hayabusa3.2ch.net/test/read.cgi/news/1764540345/";
    static final String APPLISM = "http://anago.2ch.net/test/read.cgi/applism/1762857000/";
    static final String OTHER = "http://hayabusa3.2ch.net/test/read.cgi/news/1763597702/";

    /**
     * read, pos5 and rows build their DatOkiniHelper from these, so they work only after the test
     * has set them.
     */
    MainActivity main;
    Souko souko;

    @Test
    public void patrolStoresTheNewPostCountsOfTheFavourites() throws Exception {
        main = StandIn.startApp();
        souko = (Souko) main.getApplication();
        // threads read earlier (as reading stores them), two of them made favourites
        read(NEWS, "新作アニメの放送日が発表される", 3, true);
        read(APPLISM, "無料アプリのおすすめを語るスレ", 2, true);
        read(OTHER, "【速報】関東地方で強い地震 震度５弱", 6, false);
        // Taken after the reads and compared again after the run: the patrol must add no rows.
        long rows = rows();

        for (String url : new String[] {NEWS, APPLISM, OTHER}) {
            String[] p = url.split("/"); // http: "" host test read.cgi brd key
            // For NEWS the parts are hayabusa3.2ch.net, news and 1764540345; every thread gets the
            // same text, favourite or not.
            StandIn.post(p[2], p[5], p[6], "新着です");
        }
        // Only the log after this offset is searched below, so requests made before the job do not
        // count.
        int before = StandIn.requests().length();

        Intent intent = new Intent(main, ActivityBigjob.class).putExtra("JOB", 2);
        ActivityBigjob job = Robolectric.buildActivity(ActivityBigjob.class, intent).setup().get();
        final ListView list = (ListView) job.findViewById(R.id.listView);
        waitFor("the finishing line", () -> list.getCount() > 0
                && "一括巡回　終了 (5秒まったな)".equals(list.getItemAtPosition(list.getCount() - 1)));
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            lines.add((String) list.getItemAtPosition(i));
        }
        assertEquals("一括巡回　β運用開始", lines.get(0));
        assertTrue(lines.contains("一括巡回　終了 (5秒待つのじゃ)"));
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("\nhttp://hayabusa3.2ch.net/news/")));
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("\nhttp://anago.2ch.net/applism/")));
        assertEquals(2, Collections.frequency(lines, "   通信中・・"));

        // each board once, its list saved
        String log = StandIn.requests().substring(before);
        // With limit -1 the split keeps empty ends, so the number of matches is the piece count
        // minus one: one request line gives two pieces, so a count of 1. The trailing space ends
        // the match at the request target.
        assertEquals(1, log.split("GET http://hayabusa3.2ch.net/news/subject.txt ", -1).length - 1);
        assertEquals(1, log.split("GET http://anago.2ch.net/applism/subject.txt ", -1).length - 1);
        String saved = new String(Files.readAllBytes(new File(
                A1Memory.makeFullDirName(job, "hayabusa3.2ch.net", "news"), "news.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains("1764540345.dat<>新作アニメの放送日が発表される (4)"));
        assertTrue(new File(A1Memory.makeFullDirName(job, "anago.2ch.net", "applism"), "applism.html").exists());

        // favourites get their new count, the other thread keeps its own, nothing is added
        assertEquals("4", pos5(NEWS));
        assertEquals("3", pos5(APPLISM));
        assertEquals("6", pos5(OTHER));
        assertEquals(rows, rows());

        // page 1, back in the app
        job.finish();
        StandIn.comeBack();
        // Page 1's list is fragment29's listView2 in main; each favourite's row should show +1.
        ListView okini = StandIn.view(main, fragment29.class, R.id.listView2);
        assertEquals("+1", shinchaku(okini, NEWS));
        assertEquals("+1", shinchaku(okini, APPLISM));
    }

    /** As opening and reading a thread store it (MainActivity.setDat, Souko), and the favourite dialog's OK. */
    void read(String url, String subject, int posts, boolean okini) {
        Ch2Dat dat = new Ch2Dat(main, souko);
        dat.setCh2Dat(1, "", subject, url);
        DatOkiniHelper helper = new DatOkiniHelper(main, souko);
        // Every thread is stored first under Ch2Dat.OKINI_KEEP with its count set to posts; a
        // favourite then gets a second AddDat with "1" and 0.
        helper.AddDat(Ch2Dat.OKINI_KEEP, dat.getSubject(), dat.getUrl(), dat.getNoI(), true);
        helper.updateDatCacheResNo(dat, posts);
        if (okini) {
            helper.AddDat("1", dat.getSubject(), dat.getUrl(), 0, true);
        }
        helper.close();
    }

    String pos5(String url) {
        DatOkiniHelper helper = new DatOkiniHelper(main, souko);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query(DatOkiniHelper.TBL_DAT_OKINI, new String[] {"pos5"}, "url = ?", new String[] {url}, null, null, null);
        // A url with no row leaves the cursor before the first row, so getString throws and the
        // test fails at this call.
        c.moveToFirst();
        String pos5 = c.getString(0);
        c.close();
        helper.close();
        return pos5;
    }

    long rows() {
        DatOkiniHelper helper = new DatOkiniHelper(main, souko);
        long n = DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), DatOkiniHelper.TBL_DAT_OKINI);
        helper.close();
        return n;
    }

    /** The new-posts label of the thread's row on the page. */
    static String shinchaku(ListView list, String url) throws InterruptedException {
        for (int i = 0; i < list.getCount(); i++) {
            // Items are Ch2Dat and are compared by exact url, so the trailing slash must match
            // too.
            if (((Ch2Dat) list.getItemAtPosition(i)).getUrl().equals(url)) {
                return ((TextView) StandIn.row(list, i).findViewById(R.id.f50La6)).getText().toString();
            }
        }
        throw new AssertionError(url + " is not on page 1");
    }
}

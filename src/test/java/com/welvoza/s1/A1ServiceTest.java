package com.welvoza.s1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.welvoza.a1.MainActivity;
import com.welvoza.a1.Souko;
import com.welvoza.a1.StandIn;
import com.welvoza.ch2.DatOkiniHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The background service that MainActivity starts: its version check and its patrol of a favourite board, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class A1ServiceTest {
    static final File VERSION = new File("target/standin/data/version.txt");

    @Test
    public void versionCheckNotifiesOnlyOfANewerVersion() throws Exception {
        MainActivity main = StandIn.startApp();
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(A1Service.class.getName(), started.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        String app = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        byte[] shipped = Files.readAllBytes(VERSION.toPath()); // older than the app's
        try {
            check(started, "1.0.2.108\n".getBytes(StandardCharsets.US_ASCII));
            List<Notification> posted = shadowOf(nm).getAllNotifications();
            assertEquals(1, posted.size());
            assertEquals("A1fox 1.0.2.108が公開されたのだ", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            check(started, (app + "\n").getBytes(StandardCharsets.US_ASCII));
            check(started, shipped);
            // an error page with dots is no version, and the service's timer goes on
            check(started, "Not found. Try. Again. Later.\n".getBytes(StandardCharsets.US_ASCII));
            assertEquals(1, shadowOf(nm).getAllNotifications().size());
        } finally {
            Files.write(VERSION.toPath(), shipped);
        }
    }

    @Test
    public void patrolOnItsTickFetchesAFavouriteBoardAndStoresItsThreads() throws Exception {
        MainActivity main = StandIn.startApp();
        Intent started = shadowOf(main).getNextStartedService();
        // 緊急自然災害, the first of the favourite boards a new install has, is patrolled first
        StandIn.post("uni.2ch.net", "lifeline", "1763985600", "巡回のテスト");
        tick(started, 10); // a patrol tick: no version check
        assertTrue(StandIn.requests().endsWith("80 GET http://uni.2ch.net/lifeline/subject.txt uni.2ch.net\n"));
        DatOkiniHelper helper = new DatOkiniHelper(main, (Souko) main.getApplication());
        Cursor c = helper.getReadableDatabase().query(DatOkiniHelper.TBL_DAT_OKINI, new String[] {"pos5"}, "url = ?",
                new String[] {"http://uni.2ch.net/test/read.cgi/lifeline/1763985600/"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("4", c.getString(0));
        c.close();
        helper.close();
    }

    /** One start of the service, as in a new process (its tick count starts at 1000), until its first check is done. */
    static void check(Intent intent, byte[] served) throws Exception {
        Files.write(VERSION.toPath(), served);
        tick(intent, 1000);
    }

    /** One start of the service with its tick count at kai, until its first tick is done. */
    static void tick(Intent intent, int kai) throws Exception {
        A1Service._kai = kai;
        ServiceController<A1Service> service = Robolectric.buildService(A1Service.class, intent).create();
        try {
            StandIn.waitFor("the service's tick", () -> A1Service._kai == kai + 1);
        } finally {
            service.destroy();
        }
    }
}

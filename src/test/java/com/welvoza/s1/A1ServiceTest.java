package com.welvoza.s1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welvoza.a1.MainActivity;
import com.welvoza.a1.StandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The background service that MainActivity starts: its version check against the stand-in's version file. */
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
            assertEquals(1, shadowOf(nm).getAllNotifications().size());
        } finally {
            Files.write(VERSION.toPath(), shipped);
        }
    }

    /** One start of the service, as in a new process (its tick count starts at 1000), until its first check is done. */
    static void check(Intent intent, byte[] served) throws Exception {
        Files.write(VERSION.toPath(), served);
        A1Service._kai = 1000;
        ServiceController<A1Service> service = Robolectric.buildService(A1Service.class, intent).create();
        try {
            StandIn.waitFor("the version check", () -> A1Service._kai == 1001);
        } finally {
            service.destroy();
        }
    }
}

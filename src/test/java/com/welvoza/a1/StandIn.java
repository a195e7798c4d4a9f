package com.welvoza.a1;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test support: starts the stand-in server of stubs/ once per test JVM (the JVM settings of the pom
 * point the app at it), gives each test the app as a fresh start would (the app keeps activities,
 * adapters and databases in static fields, which outlive a test here), and runs the main looper
 * until a condition holds.
 */
public final class StandIn {
    static final File WORK = new File("target/standin");

    private StandIn() {
    }

    private static ActivityController<MainActivity> controller = null;
    private static Canvas canvas = null;
    /** What killed one of the app's threads: on a device, the app would have crashed. */
    private static volatile Throwable crash = null;

    /** Starts the server if this JVM has not, with its boards as shipped, and the app on its main screen. */
    public static MainActivity startApp() throws Exception {
        startServer();
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
        Path boards = new File(WORK, "data/boards").toPath();
        try (Stream<Path> files = Files.walk(boards)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        try (Stream<Path> files = Files.walk(Paths.get("stubs/data/boards"))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, boards.resolve(Paths.get("stubs/data/boards").relativize(f).toString()));
            }
        }
        return start();
    }

    /** Leaves the app (it saves on pause) and starts it again. */
    public static MainActivity restart() throws Exception {
        controller.pause().stop().destroy();
        return start();
    }

    /** Comes back to MainActivity from another screen of the app. */
    public static void comeBack() {
        controller.pause().stop().restart().start().resume();
        idle();
    }

    /** Starts MainActivity as a new process would. */
    private static MainActivity start() throws Exception {
        resetStatics(new File("target/classes/com/welvoza"), "com.welvoza");
        // the application object outlives a start here: give it the fields of a new one
        Souko fresh = new Souko();
        for (Field field : Souko.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(RuntimeEnvironment.getApplication(), field.get(fresh));
            }
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** A reply posted to the stand-in's bbs.cgi, as another user would. */
    public static void post(String host, String bbs, String key, String message) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + "/test/bbs.cgi").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        String form = "bbs=" + bbs + "&key=" + key + "&FROM=&mail=sage&MESSAGE=" + URLEncoder.encode(message, "Shift_JIS");
        c.getOutputStream().write(form.getBytes(StandardCharsets.US_ASCII));
        String answer = new String(c.getInputStream().readAllBytes(), "Shift_JIS");
        c.disconnect();
        assertTrue(answer, answer.contains("書きこみました"));
    }

    public static synchronized void startServer() throws Exception {
        if (System.getProperty("standin.started") != null) {
            return;
        }
        String java = System.getProperty("java.home") + "/bin/java";
        final Process server = new ProcessBuilder(java, "stubs/StandInServer.java", WORK.getPath())
                .redirectError(new File("target/standin.err")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        for (String line = out.readLine(); !"READY".equals(line); line = out.readLine()) {
            if (line == null) {
                fail("the stand-in server did not start: see target/standin.err");
            }
        }
        System.setProperty("standin.started", "yes");
    }

    /** Every request the server got: "port METHOD target host" lines. */
    public static String requests() {
        try {
            return new String(Files.readAllBytes(new File(WORK, "requests.log").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Sets the app's static references back to null, as in a new process. */
    static void resetStatics(File dir, String pkg) throws Exception {
        for (File f : dir.listFiles()) {
            String name = f.getName();
            if (f.isDirectory()) {
                resetStatics(f, pkg + "." + name);
            } else if (name.endsWith(".class") && !name.equals("R.class") && !name.startsWith("R$")) {
                Class<?> c = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false,
                        StandIn.class.getClassLoader());
                for (Field field : c.getDeclaredFields()) {
                    int m = field.getModifiers();
                    Class<?> t = field.getType();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !t.isPrimitive() && t != String.class) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }

    /** A view of the page that shows the given fragment. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(MainActivity activity, Class<? extends Fragment> page, int id) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) {
                return (T) f.getView().findViewById(id);
            }
        }
        throw new AssertionError(page.getSimpleName() + " is not shown");
    }

    /** The row view at pos, once the list has laid it out. */
    public static View row(ListView list, int pos) throws InterruptedException {
        list.setSelection(pos);
        for (int i = 0; i < 100; i++) {
            View v = list.getChildAt(pos - list.getFirstVisiblePosition());
            if (v != null) {
                return v;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError("row " + pos + " is not laid out");
    }

    /** Lets half a second of looper time pass (layouts, scrolls and animations end). */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            frame(100);
        }
    }

    /** Lets ms of looper time pass and draws the screen, as a device does each frame (the pager scrolls while drawn). */
    static void frame(int ms) {
        if (crash != null) {
            throw new AssertionError("a thread of the app crashed", crash);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        if (controller != null && !controller.get().isDestroyed()) {
            View screen = controller.get().getWindow().getDecorView();
            if (canvas == null) {
                canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
            }
            screen.draw(canvas);
        }
    }

    /** Lets time pass, real and the looper's (the app refuses a second load within 3 s of real time). */
    public static void later(int seconds) throws InterruptedException {
        Thread.sleep(seconds * 1000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until cond holds, while the app's worker threads do their part. */
    public static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        // counted in real sleeps: the app's clock here stands still unless a test moves it
        for (int i = 0; i < 1000; i++) {
            frame(20);
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}

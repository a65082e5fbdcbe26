/*
 * Base class for Robolectric tests that drive the app from the splash screen onwards against an
 * HTTP server running as a separate process. Before every test it clears the app's singletons, the
 * image loaders and the server's records, so each test starts with fresh objects but the same
 * running server. The helpers then install the catalogue on disk, walk the user's path through the
 * screens, and click or fling views; each next activity is built from the intent the app fired,
 * taken off the shadow application in order.
 */
package com.cylara.edu.kh;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.cylara.edu.kh.host.AndroidHost;
import com.cylara.edu.kh.model.data.contract.BaseResourceURLConfiguration;
import com.cylara.edu.kh.model.data.contract.GeneralKeyConfig;
import com.cylara.edu.kh.model.data.contract.RESTBodyAndHeaderConfig;
import com.cylara.edu.kh.model.data.factory.ModelFactoryData;
import com.cylara.edu.kh.model.data.factory.SelectedBookData;
import com.cylara.edu.kh.repositories.services.NbcDownloadResourceHelper;
import com.cylara.edu.kh.repositories.services.TrackingUserOfflineHelper;
import com.cylara.edu.kh.repositories.services.UserAgentInfo;
import com.cylara.edu.kh.view.app_activities.BookRoomScreen;
import com.cylara.edu.kh.view.app_activities.BookSloganActivity;
import com.cylara.edu.kh.view.app_activities.EachBookDetailsScreen;
import com.cylara.edu.kh.view.app_activities.MainMenuAppScreen;
import com.cylara.edu.kh.view.app_activities.MainSplashScreen;
import com.cylara.edu.kh.view.view_utils.SharePrefHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fresh app for each test, in its host (AndroidHost) against the server stand-in, which runs as
 * its own process on a free port of 127.0.0.1 with a copy of stubs/server/data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String DEVICE_ID = "5f3a9c0d2b7e4a61";
    /**
     * Started by the first test to run and reused by all later ones in the same JVM; a shutdown
     * hook ends its process when the JVM exits.
     */
    private static TestServer sharedServer;

    protected Application app;
    protected AndroidHost host;
    protected TestServer server;

    @Before
    public void freshApp() throws Exception {
        // Any static field whose type is the class itself is set to null, so the next getInstance
        // builds a fresh object for the new application; static fields of other types in these
        // classes are left as they are.
        for (Class<?> singleton : new Class<?>[]{ModelFactoryData.class, SelectedBookData.class, UserAgentInfo.class,
                RESTBodyAndHeaderConfig.class, NbcDownloadResourceHelper.class, BaseResourceURLConfiguration.class,
                TrackingUserOfflineHelper.class, SharePrefHelper.class, GeneralKeyConfig.class, MainMenuAppScreen.class,
                FirebaseInstanceId.class}) {
            for (java.lang.reflect.Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    ReflectionHelpers.setStaticField(field, null);
                }
            }
        }
        // Not of its class's own type, so the loop above misses it and it is cleared by name.
        ReflectionHelpers.setStaticField(EachBookDetailsScreen.class, "PASSAGE_ORDERING_NUMBER", null);
        // Destroyed only when initialised, so the app can initialise it again against the new
        // application.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        Glide.tearDown();
        // Port 0 is passed to the server process as its port argument; the URL it prints is the
        // one used.
        if (sharedServer == null) sharedServer = TestServer.start(copyOfServerData(), 0);
        server = sharedServer;
        // Only the devices, ratings and histories files are removed; the pictures, audio and
        // catalogue in the data copy stay shared by all tests.
        server.clearRecords();
        System.setProperty("nbc.base.url", server.url);
        app = RuntimeEnvironment.getApplication();
        host = new AndroidHost(app);
        host.setDeviceId(DEVICE_ID);
    }

    protected static Path copyOfServerData() throws IOException {
        Path copy = Files.createTempDirectory("nbc-server");
        // Copied so that the records the server writes land in a temporary folder, never in
        // stubs/server/data; the relative path resolves against the working directory.
        Path data = Paths.get("stubs/server/data");
        // Files.walk lists a folder before its contents, so each directory exists before files are
        // copied into it; the root itself maps to the copy.
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : files.collect(Collectors.toList())) {
                Path target = copy.resolve(data.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target);
            }
        }
        return copy;
    }

    /** What the server answers to GET api/v1/books, as the app would receive it. */
    protected String catalogueJson() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url + "api/v1/books").openConnection();
        // getInputStream throws an IOException if the server answers with an error status.
        connection.setRequestProperty("Authorization", "Bearer YOUR_AUTH_TOKEN");
        try (InputStream in = connection.getInputStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    protected File booksFolder() {
        return new File(app.getExternalFilesDir(null), "nbc_books");
    }

    /** The state that a first load leaves: the catalogue in stories.txt and every file on disk. */
    protected void installCatalogue() throws IOException {
        booksFolder().mkdirs();
        for (String folder : new String[]{"images", "audio"}) {
            // Files from images and audio go flat into nbc_books by name; Files.copy without
            // options throws if a target exists, so a second call on the same folder fails.
            for (File file : server.dataDir.resolve(folder).toFile().listFiles()) {
                Files.copy(file.toPath(), new File(booksFolder(), file.getName()).toPath());
            }
        }
        // Written after the files, holding the catalogue text exactly as served.
        Files.write(new File(booksFolder(), "stories.txt").toPath(), catalogueJson().getBytes(StandardCharsets.UTF_8));
    }

    protected MainSplashScreen startSplash() {
        MainSplashScreen splash = Robolectric.buildActivity(MainSplashScreen.class).setup().get();
        host.allowPermissionPrompt(splash);
        return splash;
    }

    /** The user's way in: the splash screen reads the installed catalogue and opens the main menu. */
    protected MainMenuAppScreen openMainMenu() throws Exception {
        installCatalogue();
        startSplash();
        // Waits up to 10 seconds, through the host, for the splash to start the main menu, then
        // builds the menu from that very intent.
        return Robolectric.buildActivity(MainMenuAppScreen.class, waitForActivity(MainMenuAppScreen.class, 10000))
                .setup().get();
    }

    /** From the main menu: the book card at that position opens the book room, its story opens the slogan page. */
    protected Intent openStory(int bookPosition, int storyPosition) throws Exception {
        clickItem(openMainMenu().findViewById(R.id.recycler_book_passage), bookPosition);
        BookRoomScreen room = Robolectric.buildActivity(BookRoomScreen.class, nextActivity(BookRoomScreen.class)).setup().get();
        clickItem(room.findViewById(R.id.my_recycler_view), storyPosition);
        return nextActivity(BookSloganActivity.class);
    }

    protected void clickItem(RecyclerView list, int position) {
        // Idling first lets the list lay out its rows; findViewHolderForAdapterPosition is null
        // for a row not laid out, and then this throws.
        shadowOf(getMainLooper()).idle();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // The row is clicked when it has its own listener, otherwise its thumbnail view; idling
        // afterwards runs what the click posted.
        View thumbnail = item.findViewById(R.id.thumbnail);
        (item.hasOnClickListeners() ? item : thumbnail).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected Intent waitForActivity(final Class<? extends Activity> activity, long timeoutMillis) throws Exception {
        assertTrue("waited for " + activity.getSimpleName(), host.runUntil(() -> {
            // peek leaves the intent queued, so once this holds, getNextStartedActivity below
            // consumes the matching intent.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(activity.getName());
        }, timeoutMillis));
        return shadowOf(app).getNextStartedActivity();
    }

    /** The activity started next, which must be of that class. */
    protected Intent nextActivity(Class<? extends Activity> activity) {
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Consumes the next started intent and fails with a null class name when none was started.
        assertEquals(activity.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** Ends an activity that finished, as the system does, so that its sound stops. */
    protected static void close(ActivityController<? extends Activity> controller) {
        // Only an activity that has finished is paused, stopped and destroyed; one still running
        // is left alone.
        if (controller.get().isFinishing()) controller.pause().stop().destroy();
    }

    protected static Dialog latestDialog(Class<? extends Dialog> type) {
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(type.isInstance(dialog) && dialog.isShowing());
        return dialog;
    }

    protected static void fling(View view, float fromX, float toX) {
        long time = android.os.SystemClock.uptimeMillis();
        float y = view.getHeight() * 0.3f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Four moves and an up, 10 ms apart, each a fifth of the way: from x 600 to x 100 the
        // points are 500, 400, 300, 200, 100, a 500 px travel well past OnSwipeTouchHelper's 100
        // px and 100 px/s limits.
        for (int step = 1; step <= 5; step++) {
            float x = fromX + (toX - fromX) * step / 5;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, step == 5 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        shadowOf(getMainLooper()).idle();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The server stand-in, java stubs/server/BookServer.java PORT DATA_DIR, as a process of its own. */
    protected static class TestServer {
        final Process process;
        final Path dataDir;
        final Path log;
        final String url;

        private TestServer(Process process, Path dataDir, Path log, String url) {
            this.process = process;
            this.dataDir = dataDir;
            this.log = log;
            this.url = url;
        }

        static TestServer start(Path dataDir, int port) throws Exception {
            Path log = Files.createTempFile("nbc-server", ".log");
            // Runs BookServer.java with the JVM that runs these tests, passing the port and data
            // folder, with output and errors merged into the log file.
            Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "stubs/server/BookServer.java", String.valueOf(port), dataDir.toString())
                    .redirectErrorStream(true).redirectOutput(log.toFile()).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Polls the log up to 300 times at 100 ms, about 30 seconds, for the startup line.
            for (int i = 0; i < 300; i++) {
                String first = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
                if (first.contains("listening on ")) {
                    // The URL is everything from the first "http" to the end of the log, trimmed,
                    // so it must be the last thing printed; callers append paths such as
                    // api/v1/books straight onto it, which relies on it ending with a slash.
                    return new TestServer(process, dataDir, log, first.substring(first.indexOf("http")).trim());
                }
                Thread.sleep(100);
            }
            throw new IllegalStateException("the server did not start");
        }

        static int freePort() throws IOException {
            // Port 0 lets the system pick a free port; the socket closes on return, so the port is
            // free again but not reserved.
            try (ServerSocket socket = new ServerSocket(0)) {
                return socket.getLocalPort();
            }
        }

        /** The records the server kept for that endpoint (devices, ratings, histories), one JSON a line. */
        List<String> records(String endpoint) throws IOException {
            Path file = dataDir.resolve(endpoint + ".jsonl");
            // No file yet means no records: an empty list rather than an error.
            return Files.exists(file) ? Files.readAllLines(file) : Collections.<String>emptyList();
        }

        /** The requests it served, "METHOD PATH -> STATUS" a line. */
        List<String> served() throws IOException {
            // Every log line, the startup line included, in a new list the caller may change.
            return new ArrayList<>(Files.readAllLines(log));
        }

        void clearRecords() throws IOException {
            for (String endpoint : new String[]{"devices", "ratings", "histories"}) {
                Files.deleteIfExists(dataDir.resolve(endpoint + ".jsonl"));
            }
        }

        void stop() throws InterruptedException {
            process.destroy();
            process.waitFor();
        }
    }
}

/*
 * Checks the splash screen's first load and its recovery paths. On a first load it fetches the
 * catalogue, writes it unchanged to stories.txt in the books folder, requests each listed file
 * once from DownloadManager, shows download progress and then starts the main menu; it stays while
 * any listed file is missing. When the server is down or refuses the token a retry dialog is
 * shown, and with stories.txt already present the menu opens offline with no downloads.
 */
package com.cylara.edu.kh;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.cylara.edu.kh.model.data.contract.BaseResourceURLConfiguration;
import com.cylara.edu.kh.model.data.factory.ModelFactoryData;
import com.cylara.edu.kh.view.app_activities.MainMenuAppScreen;
import com.cylara.edu.kh.view.app_activities.MainSplashScreen;
import com.cylara.edu.kh.view.view_utils.CustomAlertMessageDialog;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the first load from the server and the offline relaunch. */
public class SplashScreenTest extends AppTestBase {

    /** The names of the files that the catalogue lists. */
    private Set<String> catalogueFiles() {
        // The names come from the server's images and audio folders, so a file moved out of them,
        // as in the missing-file test, drops out of this set.
        Set<String> names = new HashSet<>();
        for (String folder : new String[]{"images", "audio"}) {
            names.addAll(Arrays.asList(server.dataDir.resolve(folder).toFile().list()));
        }
        return names;
    }

    @Test
    public void firstLoadCachesTheCatalogueDownloadsEveryFileAndOpensTheMainMenu() throws Exception {
        final MainSplashScreen splash = startSplash();
        // The title is expected to use a typeface other than the default.
        assertNotEquals(Typeface.DEFAULT, splash.tvNBC.getTypeface());
        final List<String> shown = new ArrayList<>();
        // Polls until the menu is started, recording every progress text shown along the way.
        assertTrue(host.runUntil(() -> {
            if (splash.mTvDownloadPercentage.getVisibility() == View.VISIBLE) {
                shown.add(splash.mTvLoading.getText() + " " + splash.mTvDownloadPercentage.getText());
            }
            return shadowOf(app).peekNextStartedActivity() != null;
        }, 60000));
        nextActivity(MainMenuAppScreen.class);

        // Half way through, the text reads the downloading label followed by 50%.
        assertTrue(shown.contains(app.getString(R.string.downloading) + " 50%"));
        String stories = new String(Files.readAllBytes(new File(booksFolder(), "stories.txt").toPath()), StandardCharsets.UTF_8);
        assertEquals(catalogueJson(), stories);
        Set<String> onDisk = new HashSet<>(Arrays.asList(booksFolder().list()));
        // stories.txt is not a download, so it is left out before comparing.
        onDisk.remove("stories.txt");
        assertEquals(catalogueFiles(), onDisk);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // One request per file, so no file is requested twice.
        assertEquals(catalogueFiles().size(), shadowOf(downloads).getRequestCount());
        assertEquals(4, ModelFactoryData.getInstance().allBooksAndStories.size());
    }

    @Test
    public void theSplashStaysWhileAListedFileIsMissing() throws Exception {
        // Moving p33.png out of the served images folder keeps its download from finishing;
        // finally puts it back for the other tests.
        Files.move(server.dataDir.resolve("images/p33.png"), server.dataDir.resolve("p33.png"));
        try {
            final MainSplashScreen splash = startSplash();
            assertFalse(host.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
            // The catalogue still lists p33.png, so listed is one more than the files left; with
            // 19 files left, listed is 20 and the text reads 19 * 100 / 20 = 95%.
            int listed = catalogueFiles().size() + 1;
            assertEquals((listed - 1) * 100 / listed + "%", splash.mTvDownloadPercentage.getText().toString());
            // The progress bar counts finished files, not percent.
            assertEquals(listed - 1, splash.mDownloadProgress.getProgress());
        } finally {
            Files.move(server.dataDir.resolve("p33.png"), server.dataDir.resolve("images/p33.png"));
        }
    }

    @Test
    public void aRetryAfterTheServerWasDownLoadsTheCatalogue() throws Exception {
        // Points the app at a free port where nothing listens, so the first load fails and the
        // retry dialog appears.
        int port = TestServer.freePort();
        System.setProperty("nbc.base.url", "http://127.0.0.1:" + port + "/");
        startSplash();
        assertTrue(host.runUntil(() -> latestShowing() != null, 20000));
        // A server started on that same port with the same data lets the retry succeed.
        TestServer upAgain = TestServer.start(server.dataDir, port);
        try {
            latestShowing().findViewById(R.id.btn_alert_action).performClick();
            waitForActivity(MainMenuAppScreen.class, 60000);
        } finally {
            upAgain.stop();
        }
    }

    @Test
    public void aRefusedLoadShowsTheRetryDialog() throws Exception {
        // A wrong bearer token makes the server refuse with 401.
        BaseResourceURLConfiguration.getInstance().BASE_AUTH_TOKEN = "Bearer WRONG";
        startSplash();
        assertTrue(host.runUntil(() -> latestShowing() != null, 20000));
        assertTrue(server.served().contains("GET /api/v1/books -> 401"));
        // A refused load leaves no stories.txt behind.
        assertFalse(new File(booksFolder(), "stories.txt").exists());
    }

    @Test
    public void anOfflineRelaunchReadsTheCatalogueFromStoriesTxt() throws Exception {
        // With the cached catalogue installed and the server unreachable, the menu must still open
        // from stories.txt.
        installCatalogue();
        System.setProperty("nbc.base.url", "http://127.0.0.1:" + TestServer.freePort() + "/");
        startSplash();
        waitForActivity(MainMenuAppScreen.class, 10000);
        assertEquals(4, ModelFactoryData.getInstance().allBooksAndStories.size());
        assertEquals("STORY", ModelFactoryData.getInstance().allBooksAndStories.get(0).getType());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    private static CustomAlertMessageDialog latestShowing() {
        // Only a showing CustomAlertMessageDialog counts; any other latest dialog gives null.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog instanceof CustomAlertMessageDialog && dialog.isShowing() ? (CustomAlertMessageDialog) dialog : null;
    }
}

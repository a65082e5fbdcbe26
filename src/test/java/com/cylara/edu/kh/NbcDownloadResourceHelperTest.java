/*
 * Checks which calls to NbcDownloadResourceHelper.downloadSingleFile reach the system
 * DownloadManager, the URL and destination each request gets, and what the listener hears when a
 * download completes. In this test a name is requested only when it is in the listed names, not
 * already in the books folder and not in the filter list passed in; images and audio are fetched
 * from different server paths. The context is put into ModelFactoryData before the helper runs.
 */
package com.cylara.edu.kh;

import android.app.DownloadManager;
import android.content.Context;

import com.cylara.edu.kh.model.data.factory.ModelFactoryData;
import com.cylara.edu.kh.repositories.callback_listener.LoadDataListener;
import com.cylara.edu.kh.repositories.services.NbcDownloadResourceHelper;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What NbcDownloadResourceHelper asks DownloadManager for, and what it reports when a file arrives. */
public class NbcDownloadResourceHelperTest extends AppTestBase {

    @Test
    public void onlyListedFilesNotOnDiskAreRequestedAndCoversAreReported() throws Exception {
        ModelFactoryData.getInstance().context = app;
        // Registering cover.png as a main menu cover is what makes its completion be reported as a
        // cover.
        ModelFactoryData.getInstance().allMainMenuBookCoverUrls.add("cover.png");
        booksFolder().mkdirs();
        // An empty file is enough for onDisk.png to count as already present.
        new File(booksFolder(), "onDisk.png").createNewFile();
        final List<String> told = new ArrayList<>();
        LoadDataListener listener = new LoadDataListener() {
            @Override
            public void loadRefreshAdapter(String whenComplete) {
                told.add(whenComplete);
            }

            @Override
            public void loadBooksFromFactory(String path) {
            }

            @Override
            public void createBookFromFactory(String path) {
            }
        };
        List<String> listed = Arrays.asList("onDisk.png", "cover.png", "page.wav", "filtered.png");
        NbcDownloadResourceHelper helper = NbcDownloadResourceHelper.getInstance();
        // onDisk.png is on disk, notListed.png is not listed and filtered.png is filtered out, so
        // of these four names only cover.png should be requested.
        for (String name : new String[]{"onDisk.png", "notListed.png", "filtered.png", "cover.png"}) {
            helper.downloadSingleFile(name, "Image", listener, listed, Collections.singletonList("filtered.png"));
        }
        helper.downloadSingleFile("page.wav", "Audio", listener, listed, Collections.<String>emptyList());

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // One request for cover.png, one for page.wav.
        assertEquals(2, shadowOf(downloads).getRequestCount());
        assertEquals(server.url + "storage/images/large/cover.png", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals(server.url + "storage/media/mp3/page.wav", shadowOf(shadowOf(downloads).getRequest(1)).getUri().toString());
        // Files are saved straight into the books folder under their own names.
        assertEquals(new File(booksFolder(), "page.wav").getPath(), shadowOf(shadowOf(downloads).getRequest(1)).getDestination().getPath());

        host.transferNextDownload();
        // Completion reports are delivered on the main looper, so it is idled before the reports
        // are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // One report a file, however many files were enqueued.
        assertEquals(Arrays.asList("On Download Cover", "On Download"), told);
    }
}

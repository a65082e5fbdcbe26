package com.cylara.edu.kh;

import com.cylara.edu.kh.model.data.api_model.LocalUserRatingModel;
import com.cylara.edu.kh.model.data.api_model.LocalUserUsageModel;
import com.cylara.edu.kh.repositories.services.TrackingUserOfflineHelper;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The offline record files that ratings and usage go through before they are sent. */
public class TrackingUserOfflineHelperTest extends AppTestBase {

    @Test
    public void aRecordIsWrittenReadOnceAndRemovedByItsFileName() throws IOException {
        TrackingUserOfflineHelper helper = TrackingUserOfflineHelper.getInstance();
        helper.writeUserRatingOfflineData(new LocalUserRatingModel("d1", "books", 3, 0), "rate1", app);
        helper.writeUserUsageOfflineData(new LocalUserUsageModel("d1", "2026-12-16 10:00:00", "2026-12-16 10:05:00", null), "usage1", app);

        LocalUserRatingModel rating = helper.readUserRatingOfflineData(app);
        assertEquals("device id : d1, reference id : 3, reference type : books, rating mode : 0", rating.toString());
        assertEquals("rate1.txt", rating.getFileName());
        LocalUserUsageModel usage = helper.readUserUsageOfflineData(app);
        assertEquals("2026-12-16 10:05:00", usage.getEndTime());

        // Reading closes the record's file.
        assertFalse(openFiles().contains(new File(app.getExternalFilesDir(null), "nbc_user_offline/rate1.txt").getCanonicalPath()));
        assertFalse(openFiles().contains(new File(app.getExternalFilesDir(null), "nbc_user_history_offline/usage1.txt").getCanonicalPath()));

        helper.removeRatedFile(rating.getFileName(), app);
        assertNull(helper.readUserRatingOfflineData(app));
        helper.removeUsageFile(usage.getFileName(), app);
        assertNull(helper.readUserUsageOfflineData(app));
    }

    /** The files this process holds open. */
    private static List<String> openFiles() throws IOException {
        List<String> open = new ArrayList<>();
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                try {
                    open.add(Files.readSymbolicLink(descriptor).toString());
                } catch (IOException closedMeanwhile) {
                }
            }
        }
        return open;
    }

    @Test
    public void aFileHoldingAnotherClassIsRefused() throws Exception {
        File folder = new File(app.getExternalFilesDir(null), "nbc_user_offline");
        folder.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, "rate2.txt")))) {
            out.writeObject(new java.net.URI("http://127.0.0.1/"));
        }
        assertNull(TrackingUserOfflineHelper.getInstance().readUserRatingOfflineData(app));
    }
}

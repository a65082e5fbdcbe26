/*
 * Checks the rating sent from LastBookPageScreen: a smile goes to the server as rate 1 and a sad
 * face as 0, for the story that was read or, for a book of passages, for the book itself. Ratings
 * are expected in the nbc_user_offline folder until the server accepts them, after which the
 * folder is emptied; when the server refuses one for lack of a device id, its file stays and no
 * device registration is sent.
 */
package com.cylara.edu.kh;

import android.provider.Settings;
import android.widget.TextView;

import com.cylara.edu.kh.host.AndroidHost;
import com.cylara.edu.kh.view.app_activities.BookRoomScreen;
import com.cylara.edu.kh.view.app_activities.BookSloganActivity;
import com.cylara.edu.kh.view.app_activities.LastBookPageScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 9: the last page's rating, stored offline and sent to the server. */
public class RatingTest extends AppTestBase {

    private File storedRatings() {
        // Folder of rating records the server has not yet accepted.
        return new File(app.getExternalFilesDir(null), "nbc_user_offline");
    }

    private static void assertFields(String record, String... fields) {
        // Checks substrings rather than parsing JSON, so field order and extra fields don't
        // matter; the whole record is the failure message.
        for (String field : fields) assertTrue(record, record.contains(field));
    }

    @Test
    public void aSmileOnAStoryReachesTheServerAndItsFileIsRemoved() throws Exception {
        // openStory(0, 1) selects a story of the first book, story 11 as the reference_id below
        // shows, so the last page knows what was read.
        openStory(0, 1);
        LastBookPageScreen last = Robolectric.buildActivity(LastBookPageScreen.class).setup().get();
        assertEquals(app.getString(R.string.love_this_story_question), ((TextView) last.findViewById(R.id.tv_question)).getText());
        last.findViewById(R.id.btn_smile).performClick();
        // The smile leads back to the book room.
        nextActivity(BookRoomScreen.class);
        assertTrue(host.runUntil(() -> server.records("ratings").size() == 1, 10000));
        assertFields(server.records("ratings").get(0), "\"device_id\":\"" + DEVICE_ID + "\"", "\"reference_id\":11",
                "\"reference_type\":\"stories\"", "\"rate\":1");
        assertTrue(host.runUntil(() -> storedRatings().list().length == 0, 5000));
    }

    @Test
    public void aSadFaceOnABookOfPassagesIsSentAsZeroForTheBook() throws Exception {
        clickItem(openMainMenu().findViewById(R.id.recycler_book_passage), 2);
        nextActivity(BookSloganActivity.class);
        LastBookPageScreen last = Robolectric.buildActivity(LastBookPageScreen.class).setup().get();
        assertEquals(app.getString(R.string.love_this_book_question), ((TextView) last.findViewById(R.id.tv_question)).getText());
        last.findViewById(R.id.btn_sad).performClick();
        assertTrue(host.runUntil(() -> server.records("ratings").size() == 1, 10000));
        assertFields(server.records("ratings").get(0), "\"reference_id\":3", "\"reference_type\":\"books\"", "\"rate\":0");
    }

    @Test
    public void withoutADeviceIdTheRatingIsRefusedAndKeptAndNoRegistrationIsSent() throws Exception {
        // Clearing ANDROID_ID leaves the app with no device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        AndroidHost.deliverNewToken("token-without-device");
        openStory(0, 1);
        Robolectric.buildActivity(LastBookPageScreen.class).setup().get().findViewById(R.id.btn_smile).performClick();
        // The server answers 422 to a rating with no device id.
        assertTrue(host.runUntil(() -> server.served().toString().contains("POST /api/v1/ratings -> 422"), 10000));
        // Waits so that a late deletion or a registration would show in the checks below.
        host.runUntil(() -> false, 500);
        assertEquals(1, storedRatings().list().length);
        assertTrue(server.records("devices").isEmpty());
    }
}

/*
 * Walks through the reading screens: a story's slogan page, the passage pages of
 * EachBookDetailsScreen turned by buttons, flings and the end of the narration, and a quiz page
 * whose answers show a result dialog. Each passage page is built with a PassageOrderingID extra,
 * and a page turn is observed as the next started activity and its extra, after which the old page
 * is closed by hand. A story is opened with openStory before any page is built, since the pages
 * read the current selection.
 */
package com.cylara.edu.kh;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylara.edu.kh.view.app_activities.BookRoomScreen;
import com.cylara.edu.kh.view.app_activities.BookSloganActivity;
import com.cylara.edu.kh.view.app_activities.EachBookDetailsScreen;
import com.cylara.edu.kh.view.app_activities.LastBookPageScreen;
import com.cylara.edu.kh.view.view_utils.CustomAlertAnswerResultDialog;
import com.cylara.edu.kh.view.view_utils.CustomComfirmExitAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5, 7 and 8: the slogan page, the passages and the quiz. */
public class ReadingTest extends AppTestBase {

    /**
     * Builds and sets up a passage page for the ordering given as a string, "0" for the first
     * passage.
     */
    private ActivityController<EachBookDetailsScreen> page(String ordering) {
        return Robolectric.buildActivity(EachBookDetailsScreen.class,
                new Intent(app, EachBookDetailsScreen.class).putExtra("PassageOrderingID", ordering)).setup();
    }

    /** The page the next started activity shows, its own page closed as the system would. */
    private String nextPage(ActivityController<EachBookDetailsScreen> from) {
        // The next started activity must be a passage page; its ordering extra is returned for
        // comparison.
        Intent next = nextActivity(EachBookDetailsScreen.class);
        // Closing the old page runs its teardown, after which its narration player is expected to
        // have ended.
        close(from);
        return next.getStringExtra("PassageOrderingID");
    }

    private static String pageText(android.app.Activity page) {
        // The page text is the first child of description_layout.
        return ((TextView) ((RelativeLayout) page.findViewById(R.id.description_layout)).getChildAt(0)).getText().toString();
    }

    @Test
    public void aStoryOpensItsSloganPageWhoseNextOpensPassageZeroAndCheckoutReturnsToTheRoom() throws Exception {
        Intent intent = openStory(0, 1);
        ActivityController<BookSloganActivity> slogan = Robolectric.buildActivity(BookSloganActivity.class, intent).setup();
        assertEquals("ការប្រណាំងដ៏អស្ចារ្យ", pageText(slogan.get()));
        View title = ((RelativeLayout) slogan.get().findViewById(R.id.description_layout)).getChildAt(0);
        // The title is expected to carry an animation.
        assertFalse(shadowOf(title).getAnimations().isEmpty());
        ImageView sound = slogan.get().findViewById(R.id.btn_sound);
        // The sound button keeps its state in its tag: ON at first, OFF after one click, with the
        // play icon shown.
        assertEquals("ON", sound.getTag());
        sound.performClick();
        assertEquals("OFF", sound.getTag());
        assertEquals(R.drawable.ic_button_play_v2, shadowOf(sound.getDrawable()).getCreatedFromResId());

        slogan.get().findViewById(R.id.next_button_layout).performClick();
        // Next on the slogan page opens passage ordering "0".
        assertEquals("0", nextActivity(EachBookDetailsScreen.class).getStringExtra("PassageOrderingID"));
        close(slogan);

        // A new slogan page from the same intent, since the first one was closed.
        slogan = Robolectric.buildActivity(BookSloganActivity.class, intent).setup();
        slogan.get().findViewById(R.id.btn_home_lyout).performClick();
        // Home asks for confirmation; that dialog's close button returns to the room with the
        // book's title as RoomTitle.
        latestDialog(CustomComfirmExitAlertDialog.class).findViewById(R.id.close_button_layout).performClick();
        assertEquals("សត្វទន្សាយឆ្លាត", nextActivity(BookRoomScreen.class).getStringExtra("RoomTitle"));
    }

    @Test
    public void passagesTurnByButtonsSwipesAndTheEndOfTheNarration() throws Exception {
        openStory(0, 1);
        ActivityController<EachBookDetailsScreen> page = page("0");
        assertEquals("ទន្សាយរត់លឿនណាស់។", pageText(page.get()));
        // The page's narration player is kept to check its state after the page closes.
        MediaPlayer narration = ReflectionHelpers.getField(page.get(), "mPassageSoundPlayer");
        page.get().findViewById(R.id.next_button_layout).performClick();
        assertEquals("1", nextPage(page));
        // The page that closed let its narration go.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(narration).getState());

        page = page("1");
        assertEquals("ខ្យងវារយឺតៗ។", pageText(page.get()));
        View content = page.get().findViewById(R.id.book_detail_content);
        // A fling from 250 to 20 is expected to turn forward, from ordering 1 to 2.
        fling(content, 250, 20);
        assertEquals("2", nextPage(page));

        page = page("2");
        // Next on ordering 2, the last passage, leads to the last page.
        page.get().findViewById(R.id.next_button_layout).performClick();
        nextActivity(LastBookPageScreen.class);
        close(page);

        page = page("1");
        // Previous goes back one ordering, from 1 to 0.
        page.get().findViewById(R.id.prev_button_layout).performClick();
        assertEquals("0", nextPage(page));

        page = page("0");
        // The opposite fling on the first passage goes back to the slogan page.
        fling(page.get().findViewById(R.id.book_detail_content), 20, 250);
        nextActivity(BookSloganActivity.class);
        close(page);

        // Nothing else turns a page by itself: the end of the narration (one second) does.
        page = page("0");
        // Idles 1.1 s, just past the one-second narration, with no button or fling used.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("1", nextPage(page));
    }

    @Test
    public void aBadAnswerStaysAndAGoodAnswerMovesOn() throws Exception {
        // Passage ordering 1 of this story is a quiz page.
        openStory(1, 0);
        ActivityController<EachBookDetailsScreen> page = page("1");
        // Both turn buttons are hidden on a quiz page, so only an answer can move on.
        assertEquals(View.INVISIBLE, page.get().findViewById(R.id.next_button_layout).getVisibility());
        assertEquals(View.INVISIBLE, page.get().findViewById(R.id.prev_button_layout).getVisibility());
        LinearLayout answers = page.get().findViewById(R.id.page_answer_layout);
        assertEquals(2, answers.getChildCount());
        // Child 0 is the good answer and child 1 the bad one.
        Button good = (Button) answers.getChildAt(0);
        Button bad = (Button) answers.getChildAt(1);
        assertEquals("ពណ៌ខ្មៅ", bad.getText().toString());

        bad.performClick();
        // The result dialog appears after a delay, within 450 ms here.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(450));
        CustomAlertAnswerResultDialog dialog = (CustomAlertAnswerResultDialog) latestDialog(CustomAlertAnswerResultDialog.class);
        ImageView result = dialog.findViewById(R.id.img_qa_result);
        assertEquals(R.drawable.wrong_alert_v2, shadowOf(result.getDrawable()).getCreatedFromResId());
        // Tapping the dialog closes it; after a bad answer no activity starts and the page stays
        // open.
        dialog.findViewById(R.id.qa_layout_dialog).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(page.get().isFinishing());

        good.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(450));
        dialog = (CustomAlertAnswerResultDialog) latestDialog(CustomAlertAnswerResultDialog.class);
        result = dialog.findViewById(R.id.img_qa_result);
        assertEquals(R.drawable.correct_alert_v1, shadowOf(result.getDrawable()).getCreatedFromResId());
        dialog.findViewById(R.id.qa_layout_dialog).performClick();
        // After a good answer, tapping the dialog turns to ordering 2.
        assertEquals("2", nextPage(page));
    }
}

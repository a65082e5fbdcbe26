/*
 * Drives the main menu activity and the book room and slogan screens it opens, against the test
 * server, and checks the grid, pull-to-refresh, device registration, the usage history upload and
 * what SelectedBookData holds once a book or story is chosen. The first test runs in a set order:
 * a push token is delivered, the grid is shown, the catalogue is refreshed, then the screen is
 * left so the usage record is sent. Two tests build BooksRoomAdapter or call initIntentStory
 * directly to reach edge cases without the server.
 */
package com.cylara.edu.kh;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylara.edu.kh.host.AndroidHost;
import com.cylara.edu.kh.model.data.api_model.BookModel;
import com.cylara.edu.kh.model.data.factory.SelectedBookData;
import com.cylara.edu.kh.repositories.services.BooksRoomAdapter;
import com.cylara.edu.kh.view.app_activities.BookRoomScreen;
import com.cylara.edu.kh.view.app_activities.BookSloganActivity;
import com.cylara.edu.kh.view.app_activities.MainMenuAppScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 4 and 6: the main menu, and the books it opens. */
public class MainMenuTest extends AppTestBase {

    /**
     * Counts only successful catalogue requests in the server log; a 401 or any other status is
     * not counted.
     */
    private static int booksRequests(List<String> served) {
        int count = 0;
        for (String line : served) if (line.equals("GET /api/v1/books -> 200")) count++;
        return count;
    }

    @Test
    public void mainMenuShowsTheBooksRefreshesRegistersAndSendsTheUsageAfterLeaving() throws Exception {
        // The token is delivered before the menu opens, since without one no registration is sent,
        // as noRegistrationIsSentWithoutAPushToken checks.
        AndroidHost.deliverNewToken("token-main-menu");
        final MainMenuAppScreen menu = openMainMenu();
        RecyclerView grid = menu.findViewById(R.id.recycler_book_passage);
        // Runs pending main-thread work so the view holders exist before they are looked up.
        shadowOf(getMainLooper()).idle();
        assertEquals(4, grid.getAdapter().getItemCount());
        // The first card's status text is expected to be empty, while the fourth card carries a
        // fixed status text.
        assertEquals("", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_menu_status)).getText().toString());
        assertEquals("មកដល់ឆាប់ៗ", ((TextView) grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_menu_status)).getText().toString());
        assertTrue(host.runUntil(() -> server.records("devices").size() == 1, 10000));
        assertTrue(server.records("devices").get(0).contains("\"device_id\":\"" + DEVICE_ID + "\""));

        // Pull down on the grid to refresh the catalogue.
        int before = booksRequests(server.served());
        final SwipeRefreshLayout swipe = menu.findViewById(R.id.swipe_container);
        // All events share one down time; the moves step down 40 px at a time to 400 px, far
        // enough that the layout is refreshing on release.
        long time = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 400; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(swipe.isRefreshing());
        // Robolectric ends the spinner's animation without View.onAnimationEnd, where the layout
        // calls its listener: call it as the layout does.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Exactly one more catalogue request and a stopped spinner show that the refresh fetched
        // the catalogue again and reported back to the screen.
        assertTrue(host.runUntil(() -> booksRequests(server.served()) == before + 1 && !swipe.isRefreshing(), 10000));
        assertEquals(4, grid.getAdapter().getItemCount());

        // Home, then the screen leaves: the usage record is stored and sent.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // Lets the home-key receiver run before the screen is trimmed.
        shadowOf(getMainLooper()).idle();
        // TRIM_MEMORY_UI_HIDDEN is the level the system sends when the app's UI leaves view.
        menu.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // Back before the server answered: that session is not recorded a second time.
        menu.onBackPressed();
        assertTrue(host.runUntil(() -> server.records("histories").size() == 1, 10000));
        String usage = server.records("histories").get(0);
        // Both start and end times are expected in a form that begins with a four-digit year.
        assertTrue(usage, usage.matches(".*\"start_time\":\"\\d{4}-.*\"end_time\":\"\\d{4}-.*"));
        // The offline history folder is expected to be emptied once the server has the record.
        assertTrue(host.runUntil(() -> new File(app.getExternalFilesDir(null), "nbc_user_history_offline").list().length == 0, 5000));
        // Waits half a second regardless, so a second upload of the same session would show up in
        // the count below.
        host.runUntil(() -> false, 500);
        assertEquals(1, server.records("histories").size());
    }

    @Test
    public void noRegistrationIsSentWithoutAPushToken() throws Exception {
        openMainMenu();
        // Waits 1.5 s with no condition, giving any registration time to reach the server.
        host.runUntil(() -> false, 1500);
        assertTrue(server.records("devices").isEmpty());
    }

    @Test
    public void aStoryBookOpensItsRoomWithTheStoriesInOrder() throws Exception {
        // Item 0 of the grid is a story book; clicking it starts the book room.
        clickItem(openMainMenu().findViewById(R.id.recycler_book_passage), 0);
        Intent intent = nextActivity(BookRoomScreen.class);
        // The room is built from the intent the menu started, so it reads the same extras.
        BookRoomScreen room = Robolectric.buildActivity(BookRoomScreen.class, intent).setup().get();
        assertEquals("សត្វទន្សាយឆ្លាត", ((TextView) room.findViewById(R.id.tv_book_room_title)).getText().toString());
        RecyclerView stories = room.findViewById(R.id.my_recycler_view);
        assertEquals(2, stories.getAdapter().getItemCount());
        // Stories are laid out two to a row.
        assertEquals(2, ((GridLayoutManager) stories.getLayoutManager()).getSpanCount());
        clickItem(stories, 0);
        nextActivity(BookSloganActivity.class);
        // Story 12 has ordering 1, story 11 ordering 2.
        assertEquals("12", SelectedBookData.getInstance().selectedDocID);
        assertEquals("ទន្សាយជួបក្រពើនៅមាត់ស្ទឹង", SelectedBookData.getInstance().selectedBookSloganData.getBookSloganTitle());
    }

    @Test
    @Config(qualifiers = "land")
    public void theBookRoomHasItsLandscapeBackgroundInLandscape() {
        // Built without an intent: only the land qualifier from @Config decides which background
        // is loaded.
        BookRoomScreen room = Robolectric.buildActivity(BookRoomScreen.class).setup().get();
        ImageView background = room.findViewById(R.id.img_background);
        assertEquals(R.drawable.book_room_background, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aStoryCardBoundAgainToAStoryWithoutAnIdOpensNothing() {
        BookModel.Story story = new BookModel.Story();
        story.setId("11");
        BookModel.Story withoutId = new BookModel.Story();
        withoutId.setId("");
        final List<BookModel.Story> opened = new ArrayList<>();
        // Two stories, the second with an empty id, and a click callback that records whichever
        // story was tapped.
        RecyclerView.Adapter adapter = new BooksRoomAdapter(Arrays.asList(story, withoutId), (view, tapped) -> opened.add(tapped));
        RecyclerView.ViewHolder card = adapter.createViewHolder(new FrameLayout(app), 0);
        // The same card is bound first to story 11 and then to the story with an empty id; the
        // click must follow the latest binding, so nothing is opened.
        adapter.bindViewHolder(card, 0);
        adapter.bindViewHolder(card, 1);
        card.itemView.findViewById(R.id.thumbnail).performClick();
        assertTrue(opened.isEmpty());
    }

    @Test
    public void aStoryWithoutPassagesDoesNotStopItsBookOpening() {
        BookModel.Story withoutPassages = new BookModel.Story();
        withoutPassages.setId("9");
        BookModel book = new BookModel();
        book.setStories(Arrays.asList(withoutPassages));
        // Called through the menu's static instance with a book whose only story has no passages;
        // the story must still be stored under its id "9".
        MainMenuAppScreen.getmInstance().initIntentStory(SelectedBookData.getInstance(), book, new Intent());
        assertEquals(withoutPassages, SelectedBookData.getInstance().selectedBookStories.get("9"));
    }

    @Test
    public void aBookOfPassagesOpensItsSloganPage() throws Exception {
        // Item 2 is the book of passages.
        clickItem(openMainMenu().findViewById(R.id.recycler_book_passage), 2);
        Intent intent = nextActivity(BookSloganActivity.class);
        SelectedBookData selected = SelectedBookData.getInstance();
        assertEquals("NONE_STORY", selected.selectedDocType);
        // One entry for each of the book's three passage orderings.
        assertEquals(3, selected.selectedMapOrderingNums.size());
        BookSloganActivity slogan = Robolectric.buildActivity(BookSloganActivity.class, intent).setup().get();
        android.widget.RelativeLayout description = slogan.findViewById(R.id.description_layout);
        assertEquals("រាប់លេខជាមួយគ្នា", ((TextView) description.getChildAt(0)).getText().toString());
        // The slogan page of this book is expected to hide its sound button.
        assertFalse(slogan.findViewById(R.id.btn_sound).isShown());
    }
}

/*
 * Runs the main menu, a two-column grid of all books and stories backed by the ModelFactoryData
 * singleton's allBooksAndStories. onCreate wires the shared singletons, registers the user, and
 * builds the adapter and the pull-to-refresh spinner. A pull asks the web service to fetch
 * stories, which reports back through LoadDataListener to refresh the grid and stop the spinner.
 * Tapping a book fills SelectedBookData through initIntentStory or initIntentNonStory and opens
 * the room or slogan screen. doTrackingTimeUser runs on create, restart, back, home press, UI
 * hidden and destroy. It steps the start and end usage times held in UserAgentInfo and, once both
 * are set, stores and uploads that session.
 */
package com.cylara.edu.kh.view.app_activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.cylara.edu.kh.R;
import com.cylara.edu.kh.model.data.api_model.BookModel;
import com.cylara.edu.kh.model.data.api_model.BookSloganModel;
import com.cylara.edu.kh.model.data.api_model.LocalUserUsageModel;
import com.cylara.edu.kh.model.data.contract.RESTBodyAndHeaderConfig;
import com.cylara.edu.kh.model.data.factory.ModelFactoryData;
import com.cylara.edu.kh.model.data.factory.SelectedBookData;
import com.cylara.edu.kh.model.webservice.NBCNewWebService;
import com.cylara.edu.kh.repositories.callback_listener.LoadDataListener;
import com.cylara.edu.kh.repositories.callback_listener.OnHomePressListener;
import com.cylara.edu.kh.repositories.services.BookPassageAdapter;
import com.cylara.edu.kh.repositories.services.StoriesOfflineHelper;
import com.cylara.edu.kh.repositories.services.TrackingUserOfflineHelper;
import com.cylara.edu.kh.repositories.services.UserAgentInfo;
import com.cylara.edu.kh.view.view_utils.HomeWatcher;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class MainMenuAppScreen extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private BookPassageAdapter mAllBookTypePassageAdapter = null;
    /**
     * Shared factory singleton; onCreate and every refresh point its context and activity back at
     * this screen.
     */
    private ModelFactoryData data = null;

    private LoadDataListener mLoadDataListener = null;
    /**
     * Static cache filled only by getmInstance; LastBookPageScreen reaches the initIntent helpers
     * through it.
     */
    private static MainMenuAppScreen mInstance = null;
    private RecyclerView mAllBookMenuRecycler = null;
    public UserAgentInfo mUserAgentInfo = null;
    public RESTBodyAndHeaderConfig restAPIHeaderConfiguration = null;

    /**
     * Order matters: the listener exists before anything can call it, the adapter is built before
     * refresh notifies it, and the swipe layout exists before refresh turns its spinner off.
     * onCreate must set data and the recycler first, because initialBooksAdapter dereferences
     * both.
     */
    private void doOnCreated() {
        registerForUser();
        performForLoadingData();
        initialBooksAdapter();
        initialBooksSwipeRefreshLayout();
        refreshAllBooksAdapter();
    }

    /**
     * Trace: a fresh launch with both times empty records the start, and a home press then records
     * the end. onDestroy sees both set and writes the record under "usage" plus now, uploads it
     * and opens a new session. Both strings must be non-null because isEmpty is called on them,
     * and a null mUserAgentInfo makes this do nothing.
     */
    private void doTrackingTimeUser() {
        if (mUserAgentInfo != null && mUserAgentInfo.USER_START_TIME_FOR_MAIN.isEmpty() && mUserAgentInfo.USER_END_TIME_FOR_MAIN.isEmpty()) {
            // No session yet: record the start time
            this.mUserAgentInfo.USER_START_TIME_FOR_MAIN = mUserAgentInfo.getDateTimeForNow();
        } else if (mUserAgentInfo != null && !mUserAgentInfo.USER_START_TIME_FOR_MAIN.isEmpty() && !mUserAgentInfo.USER_END_TIME_FOR_MAIN.isEmpty()) {
            // Session complete: store the usage and send it
            TrackingUserOfflineHelper trackingUserOfflineHelper = TrackingUserOfflineHelper.getInstance();
            LocalUserUsageModel data = new LocalUserUsageModel();
            data.setDeviceID(mUserAgentInfo.DEVICE_ID);
            data.setStartTitme(mUserAgentInfo.USER_START_TIME_FOR_MAIN);
            data.setEndTime(mUserAgentInfo.USER_END_TIME_FOR_MAIN);
            trackingUserOfflineHelper.writeUserUsageOfflineData(data, "usage" + mUserAgentInfo.getDateTimeForNow(), MainMenuAppScreen.this);
            new NBCNewWebService().saveUserHistories(getApplicationContext());
            // That session is stored: a new one starts now, so a later step does not store it again.
            mUserAgentInfo.USER_START_TIME_FOR_MAIN = mUserAgentInfo.getDateTimeForNow();
            mUserAgentInfo.USER_END_TIME_FOR_MAIN = "";

        } else if (mUserAgentInfo != null && !mUserAgentInfo.USER_START_TIME_FOR_MAIN.isEmpty() && mUserAgentInfo.USER_END_TIME_FOR_MAIN.isEmpty()) {
            // Session open: record the end time
            mUserAgentInfo.USER_END_TIME_FOR_MAIN = mUserAgentInfo.getDateTimeForNow();
        } else if (mUserAgentInfo != null && mUserAgentInfo.USER_START_TIME_FOR_MAIN.isEmpty() && !mUserAgentInfo.USER_END_TIME_FOR_MAIN.isEmpty()) {
            // Only an end time: start a new session
            mUserAgentInfo.USER_START_TIME_FOR_MAIN = mUserAgentInfo.getDateTimeForNow();
            mUserAgentInfo.USER_END_TIME_FOR_MAIN = "";
        }

    }

    /**
     * Builds an instance with the constructor on the first call and returns that same object
     * afterwards; mInstance is assigned nowhere else in this class.
     */
    public static MainMenuAppScreen getmInstance() {
        if (mInstance == null) {
            mInstance = new MainMenuAppScreen();
        }
        return mInstance;
    }

    private void initialBooksAdapter() {
        mAllBookTypePassageAdapter = new BookPassageAdapter(data.allBooksAndStories, initialEachBookEvent(), this);
        // A span count of 2 gives two columns.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 2);
        mAllBookMenuRecycler.setAdapter(mAllBookTypePassageAdapter);
        mAllBookMenuRecycler.setLayoutManager(mGridLayoutManager);
    }

    private void initialBooksSwipeRefreshLayout() {
        // The null check makes setup happen once, showing the spinner at creation. Later calls
        // from the load listener change nothing.
        if (mSwipeRefreshLayout == null) {
            mSwipeRefreshLayout = findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setOnRefreshListener(this);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                    android.R.color.holo_green_dark,
                    android.R.color.holo_orange_dark,
                    android.R.color.holo_blue_dark);
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private BookPassageAdapter.BookEvent initialEachBookEvent() {
        return new BookPassageAdapter.BookEvent() {
            @Override
            public void onBookClickListener(View view, BookModel selectedBook) {

                // Clears the previous selection before filling it, so passages and stories from an
                // earlier book don't mix into this one.
                SelectedBookData selectedBookData = SelectedBookData.getInstance();
                selectedBookData.selectedMapOrderingNums.clear();
                selectedBookData.selectedBookStories.clear();
                selectedBookData.selectedBookSloganData = new BookSloganModel();
                selectedBookData.selectedBookSponsorUrl = null;
                selectedBookData.selectedBook = selectedBook;
                selectedBookData.selectedBookSponsorUrl = selectedBook.getSponsorUrl();
                // A non-story book opens only when it has passages, a story always opens, and any
                // other type does nothing.
                if (selectedBook.getType().equalsIgnoreCase("NONE_STORY") && selectedBook.getPassages() != null) {
                    Intent goToNextActivity = new Intent(MainMenuAppScreen.this, BookSloganActivity.class);
                    initIntentNonStory(selectedBookData, selectedBook, goToNextActivity);
                    startActivity(goToNextActivity);
                } else if (selectedBook.getType().equalsIgnoreCase("STORY")) {
                    Intent goToNextActivity = new Intent(MainMenuAppScreen.this, BookRoomScreen.class);
                    initIntentStory(selectedBookData, selectedBook, goToNextActivity);
                    startActivity(goToNextActivity);
                }
            }
        };
    }

    private void performForLoadingData() {
        // Rebuilt on each pull. loadRefreshAdapter redraws the grid only for the exact message "On
        // Download Cover" (case ignored), but always stops the spinner. createBookFromFactory
        // first builds local data for the type through StoriesOfflineHelper, then redraws.
        mLoadDataListener = new LoadDataListener() {
            @Override
            public void loadRefreshAdapter(String message) {
                if (message.equalsIgnoreCase("On Download Cover")) {
                    refreshAllBooksAdapter();
                }
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void createBookFromFactory(String type) {
                StoriesOfflineHelper storiesOfflineHelper = new StoriesOfflineHelper();
                storiesOfflineHelper.createLocalNBCData(type, getApplicationContext());
                refreshAllBooksAdapter();
                initialBooksSwipeRefreshLayout();
            }

            @Override
            public void loadBooksFromFactory(String type) {
                refreshAllBooksAdapter();
                initialBooksSwipeRefreshLayout();
            }
        };
    }

    @Override
    protected void onDestroy() {

        // Tracking runs before super.onDestroy so a completed session is stored while the activity
        // still exists.
        doTrackingTimeUser();
        super.onDestroy();
    }

    private void refreshAllBooksAdapter() {
        try {

            // Re-pointing the factory on every refresh keeps it aimed at this screen after resume
            // or detach.
            data.context = this;
            data.mMainMenuAppScreenActivity = this;
            if (mAllBookTypePassageAdapter != null) {
                mAllBookTypePassageAdapter.notifyDataSetChanged();
            }
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception ex) {
        }

    }

    @Override
    public void onBackPressed() {
        // Records the session step before the back action closes the screen.
        doTrackingTimeUser();
        super.onBackPressed();
    }

    private void registerForUser() {
        new NBCNewWebService().userRegistration();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }

        overridePendingTransition(R.anim.act_fade_in_anim, R.anim.act_fade_out_anim);
        setContentView(R.layout.activity_main_book_menu);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Any exception prints its stack trace and skips the rest of setup, including the tracking
        // call and the home-key watcher.
        try {
            data = ModelFactoryData.getInstance();
            data.context = this;
            data.mMainMenuAppScreenActivity = this;
            mUserAgentInfo = UserAgentInfo.getInstance(this);
            mAllBookMenuRecycler = findViewById(R.id.recycler_book_passage);
            doOnCreated();
            restAPIHeaderConfiguration = RESTBodyAndHeaderConfig.getInstance();
            mUserAgentInfo = UserAgentInfo.getInstance(getApplicationContext());
            // Clearing the end time first means creation never stores a session. With no start it
            // records one, and with a kept start it records a new end.
            mUserAgentInfo.USER_END_TIME_FOR_MAIN = "";
            MainMenuAppScreen.this.doTrackingTimeUser();


            HomeWatcher mHomeWatcher = new HomeWatcher(getApplicationContext());
            mHomeWatcher.setOnHomePressedListener(new OnHomePressListener() {
                @Override
                public void onHomePressed() {
                    /**
                     * Save End Time
                     */
                    MainMenuAppScreen.this.doTrackingTimeUser();
                }

                @Override
                public void onHomeLongPressed() {
                }
            });
            // Watching starts only after the listener is set, so a home press always reaches
            // doTrackingTimeUser.
            mHomeWatcher.startWatch();

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        refreshAllBooksAdapter();
    }

    @Override
    public void onRefresh() {
        // Each pull gets a fresh listener, and the fetch reports results through it.
        performForLoadingData();
        if (mLoadDataListener != null) {
            NBCNewWebService nbcNewWebService = new NBCNewWebService();
            nbcNewWebService.getAllStoriesFromServer(mLoadDataListener);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restAPIHeaderConfiguration = RESTBodyAndHeaderConfig.getInstance();
        mUserAgentInfo = UserAgentInfo.getInstance(getApplicationContext());
        // Same reset as onCreate: after a restart the next tracking call records an end rather
        // than storing a session.
        mUserAgentInfo.USER_END_TIME_FOR_MAIN = "";
        doTrackingTimeUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAllBooksAdapter();
    }

    /**
     * Fills the shared selection for a non-story book: passages by ordering, stories and their
     * media URLs by story ID, then slogan title, background image, an empty sound, the ID and the
     * type "NONE_STORY".
     */
    public void initIntentNonStory(SelectedBookData selectedBookData, BookModel selectedBook, Intent goToNextActivity) {
        if (selectedBook.getPassages() != null) {
            for (BookModel.Passage passage : selectedBook.getPassages()) {
                // put replaces an existing key, so if two passages share ordering 3, the later one
                // is kept.
                selectedBookData.selectedMapOrderingNums.put(passage.getOrdering(), passage);
            }
        }
        if (selectedBook.getStories() != null) {
            for (BookModel.Story story : selectedBook.getStories()) {
                // Each story ID maps to a list of its own: a story with 2 passages has 2 × 2 + 1 = 5
                // URLs. A story without passages has only its image.
                List<String> urls = new ArrayList<>();
                if (story.getPassages() != null) {
                    for (BookModel.Passage passage : story.getPassages()) {
                        urls.add(passage.getAudioUrl());
                        urls.add(passage.getImageUrl());
                    }
                }
                urls.add(story.getImageUrl());
                // Entries with the same story ID replace earlier ones in both maps.
                selectedBookData.selectedBookStories.put(story.getId(), story);
                selectedBookData.allSelectedStoriesUrls.put(story.getId(), urls);
            }
        }

        // selectedBookSloganData must already be non-null; the click handler creates a fresh one
        // before calling this.
        selectedBookData.selectedBookSloganData.setBookSloganTitle(selectedBook.getTitle());
        selectedBookData.selectedBookSloganData.setBookSloganBackgroundImageUrl(selectedBook.getImageUrl());
        selectedBookData.selectedBookSloganData.setBookSloganBackgroundSoundUrl("");
        selectedBookData.selectedDocID = selectedBook.getId();
        selectedBookData.selectedDocType = "NONE_STORY";

    }

    /**
     * Fills passages and stories the same way, but leaves selectedDocID, selectedDocType and the
     * slogan data untouched. It passes the book title as the RoomTitle extra instead.
     */
    public void initIntentStory(SelectedBookData selectedBookData, BookModel selectedBook, Intent goToNextActivity) {
        if (selectedBook.getPassages() != null) {
            for (BookModel.Passage passage : selectedBook.getPassages()) {
                selectedBookData.selectedMapOrderingNums.put(passage.getOrdering(), passage);
            }
        }
        if (selectedBook.getStories() != null) {
            for (BookModel.Story story : selectedBook.getStories()) {
                List<String> urls = new ArrayList<>();
                if (story.getPassages() != null) {
                    for (BookModel.Passage passage : story.getPassages()) {
                        urls.add(passage.getAudioUrl());
                        urls.add(passage.getImageUrl());
                    }
                }
                urls.add(story.getImageUrl());
                selectedBookData.selectedBookStories.put(story.getId(), story);
                selectedBookData.allSelectedStoriesUrls.put(story.getId(), urls);
            }
        }
        goToNextActivity.putExtra("RoomTitle", selectedBook.getTitle());
    }

    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN arrives when the app's whole UI leaves view, so this marks a
        // session step when the user switches away.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            doTrackingTimeUser();
        }
    }
}

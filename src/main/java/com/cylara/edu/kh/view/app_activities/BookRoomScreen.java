/*
 * Shows the stories of the currently selected book as a grid and turns a tap on one into the
 * selection that the slogan screen reads. onCreate binds the views, registers this activity in the
 * shared SelectedBookData singleton, then fills the header and builds the adapter, in that order.
 * A story click rewrites the singleton's passages, slogan, id and type, opens BookSloganActivity
 * and finishes this screen. onDestroy drops the singleton's reference to this activity only if it
 * still points here.
 */
package com.cylara.edu.kh.view.app_activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.cylara.edu.kh.R;
import com.cylara.edu.kh.model.data.api_model.BookModel;
import com.cylara.edu.kh.model.data.api_model.BookSloganModel;
import com.cylara.edu.kh.model.data.factory.ModelFactoryData;
import com.cylara.edu.kh.model.data.factory.SelectedBookData;
import com.cylara.edu.kh.repositories.services.BooksRoomAdapter;
import com.cylara.edu.kh.view.view_utils.GeneralHelper;
import com.cylara.edu.kh.view.view_utils.GlideImageLoadingHelper;
import com.cylara.edu.kh.view.view_utils.GridViewColumnLayoutHelper;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BookRoomScreen extends AppCompatActivity  {

    public RecyclerView mAllBookRecycler;
    public BooksRoomAdapter mAllBookAdapter;
    public ImageView mPassageSponsorImageView;

    public SelectedBookData data;


    /**
     * Each looked-up view may be absent from the layout, so each use is null-guarded. The sponsor
     * image is the exception: it reads data.selectedBookSponsorUrl, so data must already be
     * assigned, which onCreate does before calling this.
     */
    public void initBookRoomContentView() {
        ImageView btnHome = findViewById(R.id.img_hme_button);
        ImageView mImageBackground = findViewById(R.id.img_background);
        TextView mTitleRoomTextView = findViewById(R.id.tv_book_room_title);

        if (btnHome != null) {
            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getWindow().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP,
                                         Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Closing this activity returns to whatever activity lies beneath it in the
                    // task.
                    finish();
                }
            });
        }
        // Without a "RoomTitle" extra the title keeps the text from the layout.
        if (getIntent() != null && getIntent().hasExtra("RoomTitle")) {
            if (mTitleRoomTextView != null) {
                mTitleRoomTextView.setText(getIntent().getStringExtra("RoomTitle"));
            }
        }
        if (getResources() != null && getResources().getConfiguration() != null) {
            int mScreenOrientation = getResources().getConfiguration().orientation;
            if (mImageBackground != null) {
                // Only ORIENTATION_LANDSCAPE picks the wide background. Portrait or an undefined
                // orientation both fall back to the portrait drawable.
                mImageBackground.setImageResource(mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE ?
                        R.drawable.book_room_background : R.drawable.book_room_background_portrait);
            }
        }

        new GlideImageLoadingHelper.Builder()
                .setUrl(data.selectedBookSponsorUrl)
                .setImageView(mPassageSponsorImageView)
                .setOptions()
                .apply();

    }

    /**
     * Copies the values of selectedBookStories into a new list, so later clearing of that map by a
     * click does not empty the grid.
     */
    public void initialBooksAdapter() {
        ArrayList<BookModel.Story> childStories;
        childStories = new ArrayList<>(data.selectedBookStories.values());
        Collections.sort(childStories, new Comparator<BookModel.Story>() {
            @Override
            public int compare(BookModel.Story mChildStory0, BookModel.Story mChildStory1) {
                // Sorts ascending by ordering. For orderings 3 and 1 the result is 2, so the story
                // with ordering 1 comes first.
                return mChildStory0.getOrdering() - mChildStory1.getOrdering();
            }
        });
        // Each story cell reports clicks through the callback built by initialEachBookEvent.
        mAllBookAdapter = new BooksRoomAdapter(childStories, initialEachBookEvent());
        // The helper is given a 123 dp column width. The span count it computes at updateSpanCount
        // replaces the 2 passed to the layout manager, so updateSpanCount must run before
        // getSpanCount.
        GridViewColumnLayoutHelper gridViewColumnLayoutHelper = new GridViewColumnLayoutHelper(getApplicationContext(), GeneralHelper.dpToPx(this, 123));
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.book_recycler_anim);

        // Child views are handed back to the recycled pool when the RecyclerView detaches from the
        // window.
        mLayoutManager.setRecycleChildrenOnDetach(true);
        gridViewColumnLayoutHelper.updateSpanCount();
        mLayoutManager.setSpanCount(gridViewColumnLayoutHelper.getSpanCount());
        mAllBookRecycler.setAdapter(mAllBookAdapter);
        mAllBookRecycler.setLayoutManager(mLayoutManager);
        mAllBookRecycler.setLayoutAnimation(controller);
        mAllBookAdapter.notifyDataSetChanged();
    }

    public BooksRoomAdapter.BookEvent initialEachBookEvent() {
        return new BooksRoomAdapter.BookEvent() {

            @Override
            public void onBookClickListener(View view, BookModel.Story mGivenBooksModel) {
                // Stories with no passage list ignore the tap and keep the current selection.
                if (mGivenBooksModel.getPassages() == null) {
                    return;
                }
                data = SelectedBookData.getInstance();
                // Earlier passages, stories and slogan are cleared first, so nothing from a
                // previously opened book leaks into the new selection.
                data.selectedMapOrderingNums.clear();
                data.selectedBookStories.clear();
                data.selectedBookSloganData = new BookSloganModel();
                // set passages to main selected book
                for (BookModel.Passage passage : mGivenBooksModel.getPassages()) {
                    // Passages are stored under their own ordering value, not their list position.
                    data.selectedMapOrderingNums.put(passage.getOrdering(), passage);
                }

                // set slogan of each book
                data.selectedBookSloganData.setBookSloganTitle(mGivenBooksModel.getSlogan());
                data.selectedBookSloganData.setBookSloganBackgroundImageUrl(mGivenBooksModel.getImageUrl());
                data.selectedBookSloganData.setBookSloganBackgroundSoundUrl(mGivenBooksModel.getAudioUrl());
                data.selectedDocID = mGivenBooksModel.getId();
                // BookSloganActivity compares this type with "STORY" on checkout to choose
                // initIntentStory when rebuilding this room.
                data.selectedDocType = "STORY";

                Intent mIntent = new Intent(BookRoomScreen.this, BookSloganActivity.class);
                // After launching the slogan screen this activity finishes. Checkout there starts
                // a fresh BookRoomScreen instead of returning to this one.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
                finish();
            }

        };
    }

    // on create of this book room screen
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting starts before any view work, so failures in the setup below are
        // captured.
        Fabric.with(this, new Crashlytics());

        // requestFeature must come before setContentView, or the framework throws. This is why the
        // order of these two calls cannot change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        setContentView(R.layout.activity_book_room);
        // Other code reaching ModelFactoryData now gets this activity as its context.
        ModelFactoryData.getInstance().context = BookRoomScreen.this;
        if (getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        mAllBookRecycler = findViewById(R.id.my_recycler_view);
        mPassageSponsorImageView = findViewById(R.id.img_sponsor);
        // data must be set before initBookRoomContentView, which reads the sponsor URL from it.
        data = SelectedBookData.getInstance();
        data.bookRoomScreen = BookRoomScreen.this;
        initBookRoomContentView();
        initialBooksAdapter();
    }

    @Override
    protected void onDestroy() {
        // A newer BookRoomScreen, such as one started by checkout, may already have registered
        // itself before this one is destroyed. The identity check keeps that newer reference
        // intact.
        if (data != null && data.bookRoomScreen == BookRoomScreen.this) {
            data.bookRoomScreen = null;
        }
        super.onDestroy();
    }

}

package com.cylara.edu.kh.view.app_activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.fujiyuu75.sequent.Animation;
import com.fujiyuu75.sequent.Sequent;
import com.cylara.edu.kh.R;
import com.cylara.edu.kh.model.data.factory.SelectedBookData;
import com.cylara.edu.kh.repositories.callback_listener.AlertConfirmCheckoutAction;
import com.cylara.edu.kh.view.view_utils.GeneralHelper;
import com.cylara.edu.kh.view.view_utils.NBCUIHelper;
import com.cylara.edu.kh.view.view_utils.OnSwipeTouchHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import io.fabric.sdk.android.Fabric;

import java.io.File;

/*
* this class for book detail's slogan
* slogan means the first page of each book that shows a background with some texts and background music.
 */

public class BookSloganActivity extends AppCompatActivity {

    private ImageView imgSloganBackground;
    private ImageView imgSoundButton;
    private RelativeLayout mSoundButtonLayout;
    private RelativeLayout mCheckoutLayout;
    private RelativeLayout mPopUpNextButtonLayout;
    private RelativeLayout mPopUpPrevButtonLayout;

    private MediaPlayer mMediaPlayer; // media player of using play sounds
    /**
     * Set once and never cleared. The activity finishes after the first Next tap, so repeated taps
     * cannot open EachBookDetailsScreen twice.
     */
    private boolean isNextPageButtonClicked = false;
    private boolean isPrevPageButtonClicked = false;
    private int soundLength; // position where the sound was paused
    private SelectedBookData selectedBookData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // crash reporting
         Fabric.with(this, new Crashlytics());

        // set contentView
        setContentView(R.layout.activity_book_detail);

        RelativeLayout mDescriptionLayout = findViewById(R.id.description_layout);
        mPopUpNextButtonLayout = findViewById(R.id.next_button_layout);
        mPopUpPrevButtonLayout = findViewById(R.id.prev_button_layout);
        imgSloganBackground = findViewById(R.id.img_page);
        imgSoundButton = findViewById(R.id.btn_sound);
        mSoundButtonLayout = findViewById(R.id.btn_sound_layout);
        mCheckoutLayout = findViewById(R.id.btn_home_lyout);
        // variable declaration
        final String mSloganTitle;
        String mSloganBackgroundImageUrl, mSloganBackgroundSoundUrl;

        // The title and sound URL must be non-null, since both are checked with isEmpty below.
        selectedBookData = SelectedBookData.getInstance();
        // get data from object of model ~
        mSloganTitle = selectedBookData.selectedBookSloganData.getBookSloganTitle();
        mSloganBackgroundImageUrl = selectedBookData.selectedBookSloganData.getBookSloganBackgroundImageUrl();
        mSloganBackgroundSoundUrl = selectedBookData.selectedBookSloganData.getBookSloganBackgroundSoundUrl();

        // get uri of url as a file ~
        File mBackgroundImageFile = new File(getExternalFilesDir(null), "/nbc_books/" + mSloganBackgroundImageUrl);
        // Files are looked up under nbc_books in the app's external files directory, using the
        // stored value as a relative name.
        File mBackgroundSoundFile = new File(getExternalFilesDir(null), "/nbc_books/" + mSloganBackgroundSoundUrl);

        // get uri of file
        Uri mBackgroundImageUri = Uri.fromFile(mBackgroundImageFile);
        Uri mBackgroundSoundUri = Uri.fromFile(mBackgroundSoundFile);

        // When there is background sound, the screen stays on and shows over the lock screen until
        // the sound ends or is switched off.
        if (!mSloganBackgroundSoundUrl.isEmpty()) {
            addLockScreenFlag();
        }
        // set background image
        ImageLoader mImageLoader = ImageLoader.getInstance();
        DisplayImageOptions mDisplayImageOptions = NBCUIHelper.initialDisplayPassageImagView();
        ImageLoaderConfiguration mImageLoaderConfiguration = NBCUIHelper.initialDisplayPassageImageViewConfiguration(this);

        mImageLoader.init(mImageLoaderConfiguration);

        // Every loading state only refreshes the view, including failure and each progress step.
        mImageLoader.displayImage(String.valueOf(mBackgroundImageUri), imgSloganBackground, mDisplayImageOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // update the view for refresh
                new GeneralHelper().refreshingUIView(imgSloganBackground);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                new GeneralHelper().refreshingUIView(imgSloganBackground);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                new GeneralHelper().refreshingUIView(imgSloganBackground);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                new GeneralHelper().refreshingUIView(imgSloganBackground);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                new GeneralHelper().refreshingUIView(imgSloganBackground);
            }
        });

        // hide the sound button when there is no background sound
        if (mSloganBackgroundSoundUrl.isEmpty()) {
            // GONE frees the space; goneSomeButton later uses INVISIBLE instead.
            imgSoundButton.setVisibility(View.GONE);
        } else {
            imgSoundButton.setVisibility(View.VISIBLE);
            Sequent.origin(mSoundButtonLayout).anim(getBaseContext().getApplicationContext(), Animation.FADE_IN).start();
        }

        // play the sound directly
        try {
            // In onCreate the player is always null here, so a new one is always built, and
            // playback starts regardless of the button tag.
            if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setDataSource(getApplicationContext(), mBackgroundSoundUri);
                // prepare() reads the local file synchronously. A missing file throws, which is
                // only logged and leaves the screen silent.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                // When the sound ends, the story opens at its first page.
                mMediaPlayer.setOnCompletionListener(onSoundPlayCompleted);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        imgSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchSoundMode(imgSoundButton);
            }
        });

        // An empty title keeps the layout's own children.
        if (!mSloganTitle.isEmpty()) {
            TextView mDescriptionTextView = new TextView(this);
            NBCUIHelper.initContentTextViewStyle(mDescriptionTextView, this);
            // set content and text
            mDescriptionTextView.setText(mSloganTitle);
            // Existing children are removed so only the title view is shown.
            mDescriptionLayout.removeAllViewsInLayout();
            mDescriptionLayout.addView(mDescriptionTextView);
            // start animation..
            Sequent.origin(mDescriptionLayout).anim(getBaseContext().getApplicationContext(), Animation.BOUNCE_IN).start();
        }

        // calling method initialize next & previous button on layout ~
        initialNextPrevButtonLayoutAction();
        // invoke gesture.. on touch~
        findViewById(R.id.book_detail_content).setOnTouchListener(new OnSwipeTouchHelper(this) {
            @Override
            public void onClick() {
                super.onClick();
                // showing next & prev button on touching the screen.
                NBCUIHelper.requestNextPrevButton(mPopUpNextButtonLayout, mPopUpPrevButtonLayout, mCheckoutLayout, getApplicationContext());
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                goFirstPageOfStory();
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                // Swiping right opens the checkout dialog rather than taking a plain back step.
                onBackPressed();
            }
        });
        // Show buttons when open screen for user awareness...
        NBCUIHelper.requestNextPrevButton(mPopUpNextButtonLayout, mPopUpPrevButtonLayout, mCheckoutLayout, getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; the dialog decides.
        confirmLogOut();
    }

    private MediaPlayer.OnCompletionListener onSoundPlayCompleted = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The order is: release the lock-screen flags, free the player, then navigate.
            removeLockScreenFlag();
            clearSound();
            goFirstPageOfStory();
        }
    };

    private void addLockScreenFlag() {
        // setShowWhenLocked exists from API 27; older devices only get the keep-screen-on flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        }
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void removeLockScreenFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(false);
        }
        // Clearing FLAG_KEEP_SCREEN_ON lets the screen time out again.
        if (getWindow() != null) {
            // allow locking while the screen is on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            // clear keep screen on flag
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * clearSound may already have run from onDetachedFromWindow or checkout. Its null check makes
     * a repeat call skip the release.
     */
    protected void onDestroy() {
        super.onDestroy();
        // clear the all sounds in media player that has cached ..
        clearSound();
    }

    

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // clear the all sounds in media player that has cached ..
        clearSound();
    }

    @Override
    protected void onPause() {
        // Pausing before super stores the position that onResume later seeks back to.
        turnSoundPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // receive tag
        String mTagReceivedString = imgSoundButton.getTag().toString();
        if (mTagReceivedString.equalsIgnoreCase("OFF")) {
            // sound is off, so the screen may lock again
            removeLockScreenFlag();
        } else {
            // Does nothing when the player is null, e.g. after clearSound.
            resumePlaySound();
        }
    }

    private void initialNextPrevButtonLayoutAction() {
        // event for Next Page ...
        mPopUpNextButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNextPageButtonClicked) {
                    // guard against repeated clicks
                    isNextPageButtonClicked = true;
                    // go to the first page of the story
                    goFirstPageOfStory();
                }
            }
        });

        // event for Previous Page ...
        mPopUpPrevButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPrevPageButtonClicked) {
                    onBackPressed();
                }
            }
        });

        // event for Checkout...
        mCheckoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogOut();
            }
        });
    }

    /**
     * Pauses the sound if it is playing and shows the dialog. "Continue" resumes only when the tag
     * is "ON"; "Checkout" frees the player and returns to the book room.
     */
    private void confirmLogOut() {
        AlertConfirmCheckoutAction alertConfirmCheckoutAction = new AlertConfirmCheckoutAction() {
            @Override
            public void onButtonsEventListener(String pressedButtonName) {
                // continue to read
                if (pressedButtonName.equalsIgnoreCase("Continue")) {
                    // requesting the resume mode
                    if (imgSoundButton.getTag().toString().equalsIgnoreCase("ON")) {
                        resumePlaySound();
                    }

                } else if (pressedButtonName.equalsIgnoreCase("Checkout")) {
                    // clear sound
                    clearSound();
                    MainMenuAppScreen mainMenuAppScreen = MainMenuAppScreen.getmInstance();
                    // intent and set flag activity to clear the activity similar to screen refreshing type..
                    Intent mIntent = new Intent(BookSloganActivity.this, BookRoomScreen.class);
                    // fill the book passages into relevant book data ...
                    if (selectedBookData.selectedBook != null) {
                        // intent for story book selection
                        if (selectedBookData.selectedDocType.equalsIgnoreCase("STORY")) {
                            // Any doc type other than STORY or NONE_STORY starts the intent
                            // without either init call.
                            mainMenuAppScreen.initIntentStory(selectedBookData, selectedBookData.selectedBook, mIntent);
                        }
                        // intent for non story book selection (extra)
                        else if (selectedBookData.selectedDocType.equalsIgnoreCase("NONE_STORY")) {
                            mainMenuAppScreen.initIntentNonStory(selectedBookData, selectedBookData.selectedBook, mIntent);
                        }
                        // remove flag if we set before it..
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // BookRoomScreen is started only when a book is selected; this activity
                        // finishes either way.
                        startActivity(mIntent);
                    }
                    BookSloganActivity.this.finish();
                }
            }
        };

        // call method for making pause
        if (imgSoundButton.getTag().toString().equalsIgnoreCase("ON")) {
            turnSoundPause();
        }

        // call method to build alert dialog ...
        NBCUIHelper.alertConfirmDialog(BookSloganActivity.this, alertConfirmCheckoutAction);

    }

    private void goFirstPageOfStory() {
        Intent intent = new Intent(BookSloganActivity.this, EachBookDetailsScreen.class);
        // put the first passage id
        intent.putExtra("PassageOrderingID", "0");
        // remove flag if we set before it..
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // some view that needs to be gone
        goneSomeButton();
        // The buttons are hidden before the transition so they do not show while the screen slides
        // out.
        startActivity(intent);
        // The transition override must follow startActivity to apply to this switch.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    public void goneSomeButton() {
        mCheckoutLayout.setVisibility(View.INVISIBLE);
        imgSoundButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Toggles by the tag: "ON" pauses and "OFF" resumes, while any other tag leaves everything as
     * it is. The parameter hides the field of the same name.
     */
    public void switchSoundMode(ImageView imgSoundButton) {
        // when after selecting the sound mode so it shall be paused..
        if (imgSoundButton.getTag().toString().equalsIgnoreCase("ON")) {
            // update tag item to OFF mode..
            imgSoundButton.setTag("OFF");
            // update the background effect..
            imgSoundButton.setImageResource(R.drawable.ic_button_play_v2);
            // call the to pause the sound..
            turnSoundPause();
            removeLockScreenFlag();
        }
        // when after selecting the off mode so it shall be resume..
        else if (imgSoundButton.getTag().toString().equalsIgnoreCase("OFF")) {
            // start playing if the player is idle
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying())
                startPlaySound();
            // update tag item to ON mode...
            imgSoundButton.setTag("ON");
            // update the background effect..
            imgSoundButton.setImageResource(R.drawable.ic_button_pause_v2);
            // Skipped when startPlaySound above has begun playback, since the player is then
            // already playing.
            resumePlaySound();
            // add flag for okay play..
            addLockScreenFlag();
        }
    }

    /*
    * pause sound and it can be resumed..
    * */
    public void turnSoundPause() {
        // if media player has already stating and playing
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            // now it is also at pause mode
            mMediaPlayer.pause();
            // take the time length that had paused at the time...
            soundLength = mMediaPlayer.getCurrentPosition();
        }
    }

    /*
    * resume song that has been paused
    * */
    public void resumePlaySound() {
        // if media player has already been created
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            // seek to the paused position
            mMediaPlayer.seekTo(soundLength);
            // play music after resumed seeking..
            mMediaPlayer.start();
        }
    }

    /*
    * start playing music from the current position
    * */
    public void startPlaySound() {
        // if media player has already been created and not playing the music
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            // Continues from wherever the player stopped; unlike resumePlaySound, it does not seek
            // to soundLength.
            mMediaPlayer.start();
        }
    }

    /**
     * Can run several times; after the first call, the null check skips the release.
     */
    private void clearSound() {
        // if media player has already been created
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Setting the player to null makes every later play, pause or resume call do nothing.
            mMediaPlayer = null;
            // Reset so that a later player does not seek to an old position.
            soundLength = 0;
        }
        // The tag and icon are reset even when no player existed, so the button always shows play
        // afterwards.
        imgSoundButton.setTag("OFF");
        imgSoundButton.setImageResource(R.drawable.ic_button_play_v2);
    }
}

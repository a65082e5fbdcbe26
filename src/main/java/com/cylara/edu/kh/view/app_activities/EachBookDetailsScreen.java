/*
 * Shows one passage of a selected book: its text, a background image and narration audio read from
 * the app's external files folder, plus answer buttons and next, previous and checkout controls
 * with swipe gestures. The passage is chosen by an ordering string from the launching intent and
 * looked up in the shared SelectedBookData map, and moving to another passage starts a new
 * instance of this same activity with the new ordering before finishing the current one. Narration
 * state is shared through mPassageSoundPlayer, the saved position mPassageSoundLength and the
 * sound button's "ON"/"OFF" tag: pausing stores the position and resuming seeks back to it. A good
 * answer moves forward, a bad one only closes the result dialog, and when narration ends the page
 * tries to advance, which succeeds only for passages without answers.
 */
package com.cylara.edu.kh.view.app_activities;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.fujiyuu75.sequent.Animation;
import com.fujiyuu75.sequent.Sequent;
import com.cylara.edu.kh.R;
import com.cylara.edu.kh.model.data.api_model.BookModel;
import com.cylara.edu.kh.model.data.factory.SelectedBookData;
import com.cylara.edu.kh.repositories.callback_listener.AlertConfirmCheckoutAction;
import com.cylara.edu.kh.repositories.callback_listener.AnswerDialogCallback;
import com.cylara.edu.kh.repositories.callback_listener.DrawLinkListener;
import com.cylara.edu.kh.view.view_utils.AnswerButtonBounceAnimation;
import com.cylara.edu.kh.view.view_utils.CustomAlertAnswerResultDialog;
import com.cylara.edu.kh.view.view_utils.GeneralHelper;
import com.cylara.edu.kh.view.view_utils.NBCUIHelper;
import com.cylara.edu.kh.view.view_utils.OnSwipeTouchHelper;
import com.cylara.edu.kh.view.view_utils.ScreenOrientationHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements DrawLinkListener through redraw, which onCreate calls once after it has resolved the
 * passage to show.
 */
public class EachBookDetailsScreen extends AppCompatActivity implements DrawLinkListener {

  private RelativeLayout mContentTextLayout;
  private ImageView mPassageImageBackground;
  private LinearLayout mAnswerLayout;
  private MediaPlayer mPassageSoundPlayer;
  private ImageView mPassageSoundImageView;
  /**
   * Static, so the value outlives each instance: onCreate overwrites it only when the intent
   * carries "PassageOrderingID", and otherwise the ordering left by an earlier instance is reused.
   * redraw parses this field, not its own parameter.
   */
  private static String PASSAGE_ORDERING_NUMBER;
  /**
   * The passage being shown, taken from selectedMapOrderingNums with the ordering string as key.
   */
  private BookModel.Passage mCurrentPassageInfo;
  /**
   * One-shot guards, so a tap on Next or Prev navigates at most once per instance. Nothing in this
   * class sets them back to false, because each navigation finishes this activity. Swipes do not
   * check them.
   */
  private boolean isNextPageClicked = false;
  private boolean isPrevPageClicked = false;
  /**
   * True while a result dialog is showing; it stops a second answer tap from opening another
   * dialog until onDismiss clears it.
   */
  private boolean isAlert = false;

  /**
   * Copies of the orderings from the last redraw, kept for the narration completion listener,
   * which gets no ordering arguments of its own.
   */
  private int mCurrentOrderingNumber, mLastPassageOrderingNumber, mNextPassageOrderingNumber;
  private CustomAlertAnswerResultDialog mAlertDialog;
  private RelativeLayout mPopUpNextButtonLayout;
  private RelativeLayout mPopUpPrevButtonLayout;
  private RelativeLayout mCheckOutBtnLayout;
  private RelativeLayout mWholeContent;
  /**
   * Narration position in milliseconds, saved by turnSoundPause and used by resumePlaySound to
   * seek back; clearSound resets it to 0 only when it releases a playing player.
   */
  private int mPassageSoundLength;
  
  private SelectedBookData selectedBookData;
  
  /**
   * Used for passages with narration and when sound is switched on: on API 27 and above the page
   * may show over the lock screen, and the screen stays awake while the window has the keep-on
   * flag.
   */
  private void addLockScreenFlag() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      setShowWhenLocked(true);
    }

    if (getWindow() != null) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

  }


  @Override
  public void onDetachedFromWindow() {
    clearSound();
    // Window.setFlags(flags, mask) changes only the bits named in the second argument, taking
    // their values from the first.
    getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            ,
            WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
    );
    super.onDetachedFromWindow();
  }

  @Override
  public void onBackPressed() {
    // Back does not leave directly; it opens the same checkout confirmation as the home button.
    confirmLogOut();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    clearSound();
    // clearSound keeps a paused or finished player, so that the sound button can play it again:
    // the page lets it go here.
    if (mPassageSoundPlayer != null) {
      mPassageSoundPlayer.release();
      mPassageSoundPlayer = null;
    }
  }



  /**
   * Pauses narration if it is on, then shows the confirmation dialog. "Continue" resumes narration
   * only if the sound button is still marked ON. "Checkout" stops the sound, builds a
   * BookRoomScreen intent when a book is selected, and finishes this screen.
   */
  private void confirmLogOut() {
    AlertConfirmCheckoutAction action = new AlertConfirmCheckoutAction() {
      @Override
      public void onButtonsEventListener(String buttonName) {

        if ((mPassageSoundImageView != null) && (buttonName.equalsIgnoreCase("Continue"))) {


          // resumePlaySound seeks to the position that turnSoundPause stored when the dialog
          // opened, so narration continues where it stopped.
          if (mPassageSoundImageView.getTag().toString().equalsIgnoreCase("ON")) {
           resumePlaySound();
          }


        } else if (buttonName.equalsIgnoreCase("Checkout")) {

         clearSound();

          // The intent is passed to the main menu screen's initIntentStory or initIntentNonStory
          // according to the selected document type; any other type leaves the intent as it was
          // built here.
          MainMenuAppScreen mainMenuAppScreen = MainMenuAppScreen.getmInstance();
          Intent sendBookIDIntent = new Intent(EachBookDetailsScreen.this, BookRoomScreen.class);
          if (selectedBookData.selectedBook != null) {
            if (selectedBookData.selectedDocType.equalsIgnoreCase("STORY")) {
              mainMenuAppScreen.initIntentStory(
                      selectedBookData,
                      selectedBookData.selectedBook,
                      sendBookIDIntent
              );
            } else if (selectedBookData.selectedDocType.equalsIgnoreCase("NONE_STORY")) {
              mainMenuAppScreen.initIntentNonStory(
                      selectedBookData,
                      selectedBookData.selectedBook,
                      sendBookIDIntent
              );
            }

             sendBookIDIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
             sendBookIDIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

             startActivity(sendBookIDIntent);
          }

          // Runs even when no book is selected, so Checkout always closes this screen.
          finish();
        }
      }
    };

    // Pausing here also stores the position, which "Continue" uses to resume.
    if ((mPassageSoundImageView != null) && (
            mPassageSoundImageView.getTag().toString().equalsIgnoreCase("ON"))) {
      turnSoundPause();
    }

    NBCUIHelper.alertConfirmDialog(this, action);

  }

  /**
   * The status string selects the action for the button: "NextPage" and "PrevPage" navigate behind
   * their one-shot flags, and "CheckOut" opens the confirmation. Each call replaces the button's
   * earlier listener, so the orderings captured are always those of the latest call.
   */
  private void initNextPrevClickListener(final String status,
                                         final RelativeLayout nextPrevButton,
                                         final int currentOrdering,
                                         final int lastOrdering,
                                         final int prevOrdering,
                                         final int nextOrdering
  ) {

    if (nextPrevButton != null) {

      nextPrevButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          if ((status.equalsIgnoreCase("NextPage"))) {
            if (!isNextPageClicked) {
              // The flag is set before the move is tried, so on a passage with answers, where
              // toNextPassage does not move, later Next taps on this instance do nothing.
              isNextPageClicked = true;
              toNextPassage(currentOrdering,lastOrdering,nextOrdering);
            }

          } else if (status.equalsIgnoreCase("PrevPage")) {
            if (!isPrevPageClicked) {
              isPrevPageClicked = true;
              toPrevPassage(currentOrdering,lastOrdering,prevOrdering);
            }

          } else if (status.equalsIgnoreCase("CheckOut")) {
            confirmLogOut();
          }
        }
      });
    }
  }
  
  /**
   * Removes answer buttons from an earlier drawing; redraw adds the new ones afterwards, stacked
   * vertically.
   */
  private void initialPageAnswer() {
    if (mAnswerLayout != null) {
      mAnswerLayout.removeAllViewsInLayout();
      mAnswerLayout.setOrientation(LinearLayout.VERTICAL);
    }
  }
  
  /**
   * Loads the background image through Universal Image Loader, refreshing the image view on every
   * loader callback, then starts narration. Image errors are swallowed in their own try block so
   * that audio setup still runs.
   */
  private void initialPageBackgroundImage(Uri imageUri,Uri audioUri){
  
  
    try {
      ImageLoader imageLoader = ImageLoader.getInstance();
      DisplayImageOptions imageOptions = NBCUIHelper.initialDisplayPassageImagView();
      imageLoader.init(NBCUIHelper.initialDisplayPassageImageViewConfiguration(this));
      
      imageLoader.displayImage(
              String.valueOf(imageUri),
              mPassageImageBackground,
              imageOptions,
              new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
  
                  new GeneralHelper().refreshingUIView(mPassageImageBackground);
  
                }
  
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
  
                  new GeneralHelper().refreshingUIView(mPassageImageBackground);
  
                }
  
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
  
                  new GeneralHelper().refreshingUIView(mPassageImageBackground);
                }
  
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
  
                  new GeneralHelper().refreshingUIView(mPassageImageBackground);
                }
              },
              new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
  
                  new GeneralHelper().refreshingUIView(mPassageImageBackground);
                }
              }
      );
    } catch (Exception e) {
    }
  
  
    try {


      // A new player is made only when none exists or the current one is not playing, so narration
      // that is still running is kept rather than restarted.
      if((mPassageSoundPlayer == null) || (!mPassageSoundPlayer.isPlaying())){

        mPassageSoundPlayer = new MediaPlayer();
        mPassageSoundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPassageSoundPlayer.setDataSource(getApplicationContext(), audioUri);
        // prepare() is synchronous and blocks this thread until the file is ready. A missing or
        // unreadable file throws here; the exception is printed and drawing continues.
        mPassageSoundPlayer.prepare(); // might take long! (for buffering, etc)
        mPassageSoundPlayer.start();
        // When narration ends, onSoundPlayCompleted tries to move to the next passage.
        mPassageSoundPlayer.setOnCompletionListener(onSoundPlayCompleted);

      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  
  }
  
  /**
   * With one or more answers, Next and Prev are hidden so that the reader has to answer; with
   * none, Next is shown and Prev is left as it is. Checkout is shown in both cases.
   */
  private void initialPageNextButtonVisibility(int answerLength) {
    if ((answerLength > 0) && (mPopUpNextButtonLayout != null)) {
      mPopUpNextButtonLayout.setVisibility(View.INVISIBLE);
      mPopUpPrevButtonLayout.setVisibility(View.INVISIBLE);
    } else {
      if (mPopUpNextButtonLayout != null) {
        mPopUpNextButtonLayout.setVisibility(View.VISIBLE);
      }
    }

    if (mCheckOutBtnLayout != null) {
      mCheckOutBtnLayout.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Hides the sound button when the passage has an empty audio URL, binds its on/off toggle, and
   * fades in the sound and home layouts. btn_home_lyout is the same view that onCreate stores in
   * mCheckOutBtnLayout.
   */
  public void initialPageBackgroundSound() {
    final RelativeLayout soundLayout = findViewById(R.id.btn_sound_layout);
    final RelativeLayout checkOutBtnLayout = findViewById(R.id.btn_home_lyout);

    if (mPassageSoundImageView != null) {

      if (mCurrentPassageInfo.getAudioUrl().isEmpty()) {
        mPassageSoundImageView.setVisibility(View.GONE);
      } else {
        mPassageSoundImageView.setVisibility(View.VISIBLE);
      }

      mPassageSoundImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Turn on off voice play for each action play
          switchSoundMode(mPassageSoundImageView);
        }
      });
    }


    if (soundLayout != null) {
      Sequent.origin(soundLayout).anim(this, Animation.FADE_IN).start();
    }

    if (checkOutBtnLayout != null) {
      Sequent.origin(checkOutBtnLayout).anim(this, Animation.FADE_IN).start();
    }
  }
  
  /**
   * Builds a fresh TextView for each drawing and replaces whatever the layout held before.
   */
  private void initialPageTextContent() {
    if (mContentTextLayout != null) {
      TextView textView = new TextView(this);
      NBCUIHelper.setupContentTextViewOfEachPassage(textView, this, mCurrentPassageInfo);
      mContentTextLayout.removeAllViewsInLayout();
      mContentTextLayout.addView(textView);
    }
  }
  
  /**
   * A left swipe tries the next passage, a right swipe the previous one, and a tap shows the
   * navigation buttons again and rebinds them. Swipes skip the one-shot click flags, so the same
   * page can receive several swipes.
   */
  private void initialViewOnSwipeListener(View viewHandle,
                                          final int currentOrdering,
                                          final int lastOrdering,
                                          final int nextOrdering,
                                          final int prevOrdering
  ) {
    if (viewHandle != null) {
      viewHandle.setOnTouchListener(new OnSwipeTouchHelper(EachBookDetailsScreen.this) {
        @Override
        public void onSwipeLeft() {
          // to next page
          toNextPassage(currentOrdering,lastOrdering,nextOrdering);
          super.onSwipeLeft();
        }

        @Override
        public void onClick() {
          requestNextPrevButton(currentOrdering, lastOrdering, prevOrdering, nextOrdering);
          super.onClick();

        }

        @Override
        public void onSwipeRight() {
          // to prev page
          toPrevPassage(currentOrdering, lastOrdering, prevOrdering);
          super.onSwipeRight();
        }


      });
    }
  }

  /**
   * For a good answer on the last passage the reader goes to LastBookPageScreen; on an earlier
   * one, to the next ordering. For example, with lastOrdering 4, a good answer at 4 ends the book
   * and one at 2 opens "3". An ordering above lastOrdering matches neither test. A bad answer only
   * closes the dialog, so the reader stays and can try again.
   */
  private void onAlertResultPopUpAction(
          int currentOrdering,
          int nextOrdering,
          int lastOrdering,
          String type
  ) {
    if (type.trim().equalsIgnoreCase("GOOD_ANSWER")) {

      if (currentOrdering == lastOrdering) {
        goLastPage();
      }

      if (currentOrdering < lastOrdering) {
        goNewPassage(nextOrdering + "",R.anim.slide_in_right,R.anim.slide_out_left);
      }

    } else if (type.trim().equalsIgnoreCase("BAD_ANSWER")) {

      if (mAlertDialog != null) {
        mAlertDialog.dismiss();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Starts Crashlytics crash reporting for this activity.
    Fabric.with(this, new Crashlytics());

    // Locks the orientation before the layout is set, so the page is not rebuilt by rotation.
    ScreenOrientationHelper.lockOrientation(EachBookDetailsScreen.this);

    setContentView(R.layout.activity_book_detail);

    // Setting the flag with itself as mask turns on hardware acceleration for this window.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                         WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
    );

    mContentTextLayout = findViewById(R.id.description_layout);
    mAnswerLayout = findViewById(R.id.page_answer_layout);
    mPassageImageBackground = findViewById(R.id.img_page);
    mPopUpNextButtonLayout = findViewById(R.id.next_button_layout);
    mPopUpPrevButtonLayout = findViewById(R.id.prev_button_layout);
    mPassageSoundImageView = findViewById(R.id.btn_sound);
    mCheckOutBtnLayout = findViewById(R.id.btn_home_lyout);
    mWholeContent = findViewById(R.id.book_detail_content);

    selectedBookData = SelectedBookData.getInstance();
    
    if ((getIntent() != null) && (getIntent().hasExtra("PassageOrderingID"))) {
      PASSAGE_ORDERING_NUMBER = getIntent().getStringExtra("PassageOrderingID");
    }
    
    // The page is drawn only for a non-blank ordering; a blank one leaves the views empty and
    // without listeners.
    if (!PASSAGE_ORDERING_NUMBER.trim().isEmpty()) {

      // An ordering missing from the map gives null, and redraw then draws nothing.
      mCurrentPassageInfo = selectedBookData.selectedMapOrderingNums.get(PASSAGE_ORDERING_NUMBER);
      redraw(PASSAGE_ORDERING_NUMBER);

    }

    if (mPassageImageBackground != null) {
      new GeneralHelper().refreshingUIView(mPassageImageBackground);
    }

    // Entrance animations for the answer and text areas; any exception they throw is ignored.
    try {
      if (mAnswerLayout != null) {
        Sequent.origin(mAnswerLayout).anim(this, Animation.FADE_IN_UP).start();
      }

      if (mContentTextLayout != null) {
        Sequent.origin(mContentTextLayout).anim(this, Animation.BOUNCE_IN).start();
      }
    } catch (Exception e) {
    }

  }
  
  /**
   * Builds the whole page for the current passage: it computes the orderings, draws sound, text,
   * image and navigation, stores the orderings for the completion listener, and adds one answer
   * button per answer. Any exception, such as a non-numeric ordering string, is swallowed and
   * leaves the page partly drawn.
   */
  @Override
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void redraw(String mPassageOrderingNum) {
    
    try {


      if ((mCurrentPassageInfo != null)) {

        // A passage with an empty ordering is not drawn.
        if (mCurrentPassageInfo.getOrdering().isEmpty()) {
          return;
        }

        // Answers may be null or empty
        int answerLength;
        if ((mCurrentPassageInfo.getAnswers() != null) && (!mCurrentPassageInfo.getAnswers().isEmpty())) {
          answerLength = mCurrentPassageInfo.getAnswers().size();
        } else {
          answerLength = 0;
        }
        
        // The image and audio files are looked up under the "nbc_books" folder of the app's
        // external files directory, using the names stored on the passage.
        final File imageBackgroundFile = new File(getExternalFilesDir(null),
                "/nbc_books/" + mCurrentPassageInfo.getImageUrl()
        );
        
        
        final File audioBackgroundFile = new File(getExternalFilesDir(null),
                "/nbc_books/" + mCurrentPassageInfo.getAudioUrl()
        );


        final Uri imageUri = Uri.fromFile(imageBackgroundFile);
        final Uri audioURI = Uri.fromFile(audioBackgroundFile);

        // page indexes
        final int currentOrdering = Integer.parseInt(PASSAGE_ORDERING_NUMBER);
        // Orderings are treated as consecutive from 0 to size minus 1. For example, a map of 6
        // passages gives lastOrdering 5, and the ordering "2" gives next 3 and prev 1.
        final int nextOrdering = currentOrdering + 1;
        final int prevOrdering = currentOrdering - 1;
        final int lastOrdering = selectedBookData.selectedMapOrderingNums.size() - 1;
        
        
        // Initialize background sound
        initialPageBackgroundSound();
  
        // Initialize content text
        initialPageTextContent();
        
        // Initialize content image
        initialPageBackgroundImage(imageUri,audioURI);
  
        // Initialize Answer button
        initialPageAnswer();
  
        // Initialize Next button
        initialPageNextButtonVisibility(answerLength);
        
        // Detect user action
        initialViewOnSwipeListener(mWholeContent,currentOrdering,lastOrdering,nextOrdering,prevOrdering);
  
        // Enabling Next Button Action when user click in screen or answered
        requestNextPrevButton(currentOrdering, lastOrdering, prevOrdering, nextOrdering);
  
        
        // Stored for onSoundPlayCompleted, which reads these fields when narration ends.
        mCurrentOrderingNumber = currentOrdering;
        mLastPassageOrderingNumber = lastOrdering;
        mNextPassageOrderingNumber = nextOrdering;


        // The screen is kept awake only for passages that have narration.
        if (!mCurrentPassageInfo.getAudioUrl().isEmpty()) {
          addLockScreenFlag();
        }


        // Answer buttons are added only when answers exist and the ordering lies between 0 and
        // lastOrdering.
        if ((answerLength > 0)  && (currentOrdering >= 0) && (currentOrdering <= lastOrdering)) {

          for (final BookModel.Passage.Answer answer : mCurrentPassageInfo.getAnswers()) {

            Button answerButtonItem = new Button(this);
            NBCUIHelper.setupAnswerButton(answerButtonItem, answer.getContent(), this);
            mAnswerLayout.addView(answerButtonItem);
  
            answerButtonItem.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(final View v) {
                // The answer is handled in onAnimationEnd, so the result dialog appears only after
                // the bounce has played.
                android.view.animation.Animation bounce =
                        AnimationUtils.loadAnimation(getBaseContext().getApplicationContext(), R.anim.bounce_answer_button);
                AnswerButtonBounceAnimation interpolator = new AnswerButtonBounceAnimation(0.4, 20.0);
                bounce.setInterpolator(interpolator);
                v.startAnimation(bounce);
                bounce.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                  @Override
                  public void onAnimationStart(android.view.animation.Animation animation) {
  
                  }
  
                  @Override
                  public void onAnimationEnd(android.view.animation.Animation animation) {
                    final String passageID = answer.getPassageId();
                    final String answerId = answer.getId();
                    final String type = answer.getType();

                    // An answer with a blank id or passage id is ignored, and no dialog is shown.
                    if ((answerId.trim().isEmpty()) || (passageID.trim().isEmpty())) {
                      return;
                    }


                    // A click on the dialog's content leads to the same action as cancelling the
                    // dialog.
                    AnswerDialogCallback answerDialogCallback = new AnswerDialogCallback() {
                      @Override
                      public void onContentDialogClickListener() {
                        onAlertResultPopUpAction(currentOrdering, nextOrdering, lastOrdering, type);
                      }
                    };
                    
                    // Narration is paused and its position saved before the result is shown.
                    turnSoundPause();
                    
                    if (type.trim().equalsIgnoreCase("GOOD_ANSWER")) {

                      mAlertDialog = new CustomAlertAnswerResultDialog(
                              EachBookDetailsScreen.this,
                              answerDialogCallback,
                              R.drawable.correct_alert_v1
                      );

                      try {
                        // MediaPlayer.create returns a player that is already prepared. The chime
                        // releases itself when it finishes, and any failure, including a null
                        // return, is caught and printed.
                        MediaPlayer mp = MediaPlayer.create(EachBookDetailsScreen.this, R.raw.correct);
                        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mp.setLooping(false);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                          @Override
                          public void onCompletion(MediaPlayer player) {
                            player.release();
                          }
                        });
                        mp.start();
  
                      } catch (Exception e) {
                        e.printStackTrace();
                      }

                    } else if (type.trim().equalsIgnoreCase("BAD_ANSWER")) {

                      mAlertDialog = new CustomAlertAnswerResultDialog(
                              EachBookDetailsScreen.this,
                              answerDialogCallback,
                              R.drawable.wrong_alert_v2
                      );

                    }

                    // Configure and show the result dialog
                    if (mAlertDialog.getWindow() != null) {

                      // Transparent dialog background
                      mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                      // Centers the dialog and lifts it 50 pixels above the middle of the screen.
                      WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
                      params.gravity = Gravity.CENTER;
                      params.y = -50;
                      // Cancelling, by back or by a tap outside, takes the same action as a click
                      // on the dialog.
                      mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                          onAlertResultPopUpAction(currentOrdering, nextOrdering, lastOrdering, type);
                        }
                      });
                      // On dismiss the dialog guard is cleared. After a good answer the sound is
                      // stopped, because the page is about to change. After a bad answer, paused
                      // narration resumes from the saved position, but only if the sound button is
                      // marked "ON".
                      mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                          isAlert = false;

                          if (type.trim().equalsIgnoreCase("GOOD_ANSWER")) {

                          // The player here is paused, not playing, so clearSound keeps it; it
                          // does set the button to "OFF", and onResume then skips resuming.
                          clearSound();

                          } else if ((type.trim().equalsIgnoreCase("BAD_ANSWER")) && (
                                                  !mPassageSoundPlayer.isPlaying()
                                          ) && (!mPassageSoundImageView.getTag()
                                          .toString()
                                          .equalsIgnoreCase("OFF"
                                          ))) {

                              if ((mPassageSoundPlayer != null) && (!mPassageSoundPlayer.isPlaying()) && (
                                      mPassageSoundImageView.getTag().toString().equalsIgnoreCase("ON")
                              )) {
                                mPassageSoundPlayer.seekTo(mPassageSoundLength);
                                mPassageSoundPlayer.start();
                              }
                          }
                        }
                      });
                      
                      // A second answer tap made while a dialog is open does not stack another
                      // dialog.
                      if (!isAlert) {
                        isAlert = true;
                        mAlertDialog.show(); // show dialog
                      }
                    }
                  }
  
                  @Override
                  public void onAnimationRepeat(android.view.animation.Animation animation) {
  
                  }
                });
              }
            });
          }
        }
      }
      
    } catch (Exception e) {
    }
  }
  
  /**
   * Shows the navigation buttons through NBCUIHelper, then binds Next, Prev and Checkout to the
   * orderings given, replacing any earlier listeners.
   */
  private void requestNextPrevButton(
          int currentOrdering,
          int lastOrdering,
          int prevOrdering,
          int nextOrdering
  ) {

    // Enabling Next Button
    NBCUIHelper.requestNextPrevButton(
            mPopUpNextButtonLayout,
            mPopUpPrevButtonLayout,
            mCheckOutBtnLayout,
            getApplicationContext()
    );

    // Setup Next Click Action
    initNextPrevClickListener("NextPage",
                              mPopUpNextButtonLayout,
                              currentOrdering,
                              lastOrdering,
                              prevOrdering,
                              nextOrdering
    );

    // Setup Prev Click Action
    initNextPrevClickListener("PrevPage",
                              mPopUpPrevButtonLayout,
                              currentOrdering,
                              lastOrdering,
                              prevOrdering,
                              nextOrdering
    );


    initNextPrevClickListener(
            "CheckOut",
            mCheckOutBtnLayout,
            currentOrdering,
            lastOrdering,
            prevOrdering,
            nextOrdering
    );
  }


  /**
   * Releases the player only while it is playing. In every case it marks the button "OFF" with the
   * play icon, so onResume and the dialog handlers will not restart narration afterwards.
   */
  public void clearSound() {

    if ((mPassageSoundPlayer != null) && (mPassageSoundPlayer.isPlaying())) {
      mPassageSoundPlayer.release();
      mPassageSoundPlayer = null;
      mPassageSoundLength = 0;
    }

    if (mPassageSoundImageView != null) {
      mPassageSoundImageView.setTag("OFF");
      mPassageSoundImageView.setImageResource(R.drawable.ic_button_play_v2);
    }
  }

  /**
   * Hides the home and sound buttons, opens LastBookPageScreen and finishes this passage.
   */
  public void goLastPage(){
  
    inVisibleSomeButtons();

    Intent intentGoDetail = new Intent(EachBookDetailsScreen.this, LastBookPageScreen.class);
    intentGoDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intentGoDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    startActivity(intentGoDetail);
    finish();
  }
  
  /**
   * Restarts this activity on another passage. For example, nextOrderingID "3" opens a new
   * instance whose onCreate loads ordering "3" into the static field. An empty id does nothing,
   * and the page stays.
   */
  public void goNewPassage(String nextOrderingID,int enterAnim,int exitAnim){
    
    if (!nextOrderingID.isEmpty()) {
      Intent intentGoDetail = new Intent(EachBookDetailsScreen.this, EachBookDetailsScreen.class);
      intentGoDetail.putExtra("PassageOrderingID", nextOrderingID);
      intentGoDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intentGoDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

      inVisibleSomeButtons();

      startActivity(intentGoDetail);
      overridePendingTransition(enterAnim,exitAnim);
      finish();
    }
  }

  public void inVisibleSomeButtons(){
    GeneralHelper.setViewInvisible(mCheckOutBtnLayout);
    GeneralHelper.setViewInvisible(mPassageSoundImageView);
  }




  /**
   * Undoes addLockScreenFlag: the page no longer shows over the lock screen, and the screen is
   * allowed to sleep and lock again.
   */
  private void removeLockScreenFlag() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      setShowWhenLocked(false);
    }


    if (getWindow() != null) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  /**
   * Does nothing when there is no player or it is already playing; otherwise it seeks to the saved
   * position and starts playing.
   */
  public void resumePlaySound() {

    if (mPassageSoundPlayer == null) {
      return;
    }

    if (mPassageSoundPlayer.isPlaying()) {
      return;
    }

    if (mPassageSoundPlayer != null) {
      // continue from the stored position
      mPassageSoundPlayer.seekTo(mPassageSoundLength);
      mPassageSoundPlayer.start();
    }
  }

  /**
   * A sound button marked "OFF" means the reader stopped narration, so it is not restarted when
   * the page returns to the foreground.
   */
  @Override
  protected void onResume() {
    super.onResume();

    if (mPassageSoundImageView.getTag().toString().equalsIgnoreCase("OFF")) {
      return;
    }

    resumePlaySound();
  }

  /**
   * Pausing stores the position, so onResume continues from the same point.
   */
  @Override
  protected void onPause() {
    super.onPause();

    turnSoundPause();
  }

  /**
   * Starts the player without seeking; a paused player carries on from where it stopped.
   */
  public void startPlaySound() {

    if ((mPassageSoundPlayer != null) && (!mPassageSoundPlayer.isPlaying())) {
      mPassageSoundPlayer.start();
    }
  }

  /**
   * Toggles narration by the button's tag. From "ON" it pauses, saves the position, shows the play
   * icon and lets the screen sleep. From "OFF" it plays, shows the pause icon and keeps the screen
   * awake. resumePlaySound returns early here, because startPlaySound has already started
   * playback.
   */
  public void switchSoundMode(ImageView soundImage) {

    if (soundImage != null) {
      if (soundImage.getTag().toString().equalsIgnoreCase("ON")) {

        soundImage.setTag("OFF");
        soundImage.setImageResource(R.drawable.ic_button_play_v2);
        turnSoundPause();
        removeLockScreenFlag();

      } else if (soundImage.getTag().toString().equalsIgnoreCase("OFF")) {

        startPlaySound();
        soundImage.setTag("ON");
        soundImage.setImageResource(R.drawable.ic_button_pause_v2);
        resumePlaySound();
        addLockScreenFlag();
      }
    }
  }

  /**
   * When narration ends, the screen may sleep again, the sound is cleared, and the next passage is
   * tried with the orderings stored by redraw. A passage with answers stays put.
   */
  private MediaPlayer.OnCompletionListener onSoundPlayCompleted =
          new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer player) {

              removeLockScreenFlag();
              clearSound();
              toNextPassage(mCurrentOrderingNumber,mLastPassageOrderingNumber,mNextPassageOrderingNumber);
            }
          };

  /**
   * A null answer list is replaced with an empty one so that the size checks work. A passage with
   * no answers moves on: at lastOrdering to LastBookPageScreen, otherwise to the next ordering.
   * For example, with lastOrdering 4, ordering 4 ends the book and ordering 1 opens "2".
   */
  public void toNextPassage(final int currentOrdering,final int lastOrdering, final int nextOrdering) {


    if (mCurrentPassageInfo != null) {

      if (mCurrentPassageInfo.getAnswers() == null) {
        mCurrentPassageInfo.setAnswers(new ArrayList<BookModel.Passage.Answer>());
      }

      if ((currentOrdering == lastOrdering) && (mCurrentPassageInfo.getAnswers().size() == 0)) {
        goLastPage();
      }

      if ((currentOrdering >= 0) && (currentOrdering < lastOrdering)
              && (mCurrentPassageInfo.getAnswers().size() == 0)) {

        goNewPassage(nextOrdering + "",R.anim.slide_in_right,R.anim.slide_out_left);
      }

    }


  }

  /**
   * Ordering 0 returns to BookSloganActivity; orderings from 1 to lastOrdering open the one
   * before. For example, ordering 3 opens "2". The slide animations run in reverse of the forward
   * moves.
   */
  public void toPrevPassage(final int currentOrdering,final int lastOrdering ,final int prevOrdering) {

    if (currentOrdering == 0) {
      // first passage: back to the slogan screen
      inVisibleSomeButtons();
      Intent sloganIntent = new Intent(EachBookDetailsScreen.this, BookSloganActivity.class);
      sloganIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      sloganIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(sloganIntent);
      overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
      finish();
    }


    if ((currentOrdering > 0) && (currentOrdering <= lastOrdering)) {

      goNewPassage(prevOrdering + "",R.anim.slide_out_right,R.anim.slide_in_left);

    }

  }
  
  
  /**
   * Pauses only a playing player and saves its position in milliseconds. A second call while
   * paused does nothing, so the saved position is not overwritten.
   */
  public void turnSoundPause() {
    if ((mPassageSoundPlayer != null) && (mPassageSoundPlayer.isPlaying())) {
      mPassageSoundPlayer.pause();

    
      // store offset
      mPassageSoundLength = mPassageSoundPlayer.getCurrentPosition();
    }
  }
}

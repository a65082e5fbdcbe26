/*
 * Shows the end-of-book screen, which asks whether the reader liked the current story or book and
 * reads the document ID and type from the shared SelectedBookData singleton. Tapping either emoji
 * button builds a rating record and writes it through the offline tracking helper. It then asks
 * the web service to send the stored ratings and leaves through backPress. backPress refills the
 * selection through MainMenuAppScreen's initIntent helpers, opens BookRoomScreen and finishes this
 * screen.
 */
package com.cylara.edu.kh.view.app_activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.cylara.edu.kh.R;
import com.cylara.edu.kh.model.data.api_model.LocalUserRatingModel;
import com.cylara.edu.kh.model.data.factory.SelectedBookData;
import com.cylara.edu.kh.model.webservice.NBCNewWebService;
import com.cylara.edu.kh.repositories.services.TrackingUserOfflineHelper;
import com.cylara.edu.kh.repositories.services.UserAgentInfo;

import io.fabric.sdk.android.Fabric;

public class LastBookPageScreen extends AppCompatActivity {

    public SelectedBookData selectedBookData;

    /**
     * With no selected book it only finishes. Otherwise it refills the selection maps for the
     * current type and launches BookRoomScreen. A type other than "STORY" or "NONE_STORY" skips
     * the refill but still launches, and the story path also adds the RoomTitle extra.
     */
    public void backPress() {
        MainMenuAppScreen mainMenuAppScreen = MainMenuAppScreen.getmInstance();
        Intent goToNextActivity = new Intent(LastBookPageScreen.this, BookRoomScreen.class);
        if (selectedBookData.selectedBook != null) {
            if (selectedBookData.selectedDocType.equalsIgnoreCase("STORY")) {

                mainMenuAppScreen.initIntentStory(selectedBookData,
                        selectedBookData.selectedBook,
                        goToNextActivity);
            } else if (selectedBookData.selectedDocType.equalsIgnoreCase("NONE_STORY")) {
                mainMenuAppScreen.initIntentNonStory(selectedBookData,
                        selectedBookData.selectedBook,
                        goToNextActivity);

            }
            goToNextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            goToNextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(goToNextActivity);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        setContentView(R.layout.activity_last_book_page);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        final TextView textForLookBookQuestion = findViewById(R.id.tv_question);
        selectedBookData = SelectedBookData.getInstance();
        // doUserRating parses this ID and branches on this type, so when either is null the
        // listeners are never attached. The buttons then do nothing and the question keeps its
        // layout text.
        if (selectedBookData.selectedDocID == null ||
                selectedBookData.selectedDocType == null)
            return;
        if (selectedBookData.selectedDocType.equalsIgnoreCase("STORY")) {
            textForLookBookQuestion.setText(getString(R.string.love_this_story_question));
        } else if (selectedBookData.selectedDocType.equalsIgnoreCase("NONE_STORY")) {
            textForLookBookQuestion.setText(getString(R.string.love_this_book_question));
        }

        // Smile rates 1 and sad rates 0; both go through the same save-and-leave path.
        findViewById(R.id.btn_smile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUserRating(1);
            }
        });

        findViewById(R.id.btn_sad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUserRating(0);
            }
        });
    }

    private void doUserRating(int mode) {
        // The mode is kept as text, so 1 becomes "1".
        selectedBookData.selectedEmojis = mode + "";
        // Integer.parseInt throws NumberFormatException when the ID is not a decimal integer, so
        // nothing is written in that case.
        int docID = Integer.parseInt(selectedBookData.selectedDocID);
        TrackingUserOfflineHelper trackingUserOfflineHelper = TrackingUserOfflineHelper.getInstance();
        LocalUserRatingModel data = new LocalUserRatingModel();
        UserAgentInfo userAgentInfo = UserAgentInfo.getInstance(LastBookPageScreen.this);
        data.setDeviceID(userAgentInfo.DEVICE_ID);
        data.setRateMode(mode);
        data.setReferenceID(docID);
        // Any type other than these two leaves the reference type unset on the record.
        if (selectedBookData.selectedDocType.equalsIgnoreCase("STORY")) {
            data.setReferenceType("stories");
        } else if (selectedBookData.selectedDocType.equalsIgnoreCase("NONE_STORY")) {
            data.setReferenceType("books");
        }
        // The storage key joins "rate" with getDateTimeForNow(), so each rating is filed under the
        // time it was made.
        trackingUserOfflineHelper.writeUserRatingOfflineData(data, "rate" + userAgentInfo.getDateTimeForNow(), LastBookPageScreen.this);
        /**
         * Send the stored rating to the server
         */
        new NBCNewWebService().saveUserRating(LastBookPageScreen.this);
        // Leaving right after the save returns the reader to the book room instead of this screen.
        backPress();
    }
}

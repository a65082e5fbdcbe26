/*
 * Splash activity that makes sure a story catalogue and its media files are present before it
 * opens the main menu. Once storage permission is held, decisionForLoadData either reads a saved
 * stories.txt or calls the web service, and both paths report back through mLoadDataListener with
 * a status string. The listener compares the media names the catalogue lists against files already
 * in the nbc_books folder, shows a download percentage while they differ, and hands off to
 * MainMenuAppScreen once enough are present. Two flags keep the web service call and the hand-off
 * from running more than once, and a retry dialog restarts the decision after a failure.
 */
package com.cylara.edu.kh.view.app_activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.cylara.edu.kh.R;
import com.cylara.edu.kh.model.data.contract.GeneralKeyConfig;
import com.cylara.edu.kh.model.data.factory.ModelFactoryData;
import com.cylara.edu.kh.model.webservice.NBCNewWebService;
import com.cylara.edu.kh.repositories.callback_listener.AlertMessageDialogAction;
import com.cylara.edu.kh.repositories.callback_listener.LoadDataListener;
import com.cylara.edu.kh.repositories.services.StoriesOfflineHelper;
import com.cylara.edu.kh.view.view_utils.CustomAlertMessageDialog;
import com.cylara.edu.kh.view.view_utils.GeneralHelper;
import com.cylara.edu.kh.view.view_utils.NBCUIHelper;
import com.cylara.edu.kh.view.view_utils.SharePrefHelper;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainSplashScreen extends AppCompatActivity {
    public TextView tvNBC, mTvLoading, mTvDownloadPercentage;
    public ProgressBar mDownloadProgress;
    public CustomAlertMessageDialog mCustomAlertMessageDialog = null;

    public ModelFactoryData mFactoryData = null;
    /**
     * Names built from the factory's image and audio URL maps; the list is replaced on each
     * successful load.
     */
    public List<String> mAllUrlsFromServer = new ArrayList<>();
    /**
     * Files in nbc_books whose names appear in mAllUrlsFromServer, so its size is the number of
     * media files already downloaded.
     */
    public List<String> mAllUrlsFromLocal = new ArrayList<>();
    public GeneralKeyConfig mGeneralConfig;
    public SharePrefHelper mSharePrefHelper;
    /**
     * Set by the first goMainMenuScreen call, so repeated progress callbacks start the main menu
     * only once.
     */
    boolean mIsGoingToMainMenu = false;
    /**
     * Set by requestWS and cleared when the load fails, so the web service is called once per
     * activity instance, and again by the retry after a failed load.
     */
    boolean mIsWebServiceRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        if (getWindow() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Window features must be requested before setContentView, which is why this runs
                // first.
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            }
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        overridePendingTransition(R.anim.act_fade_in_anim, R.anim.act_fade_out_anim);
        setContentView(R.layout.activity_main_splash_screen);

        tvNBC = findViewById(R.id.tv_nbc);
        mTvLoading = findViewById(R.id.tv_loading);
        mDownloadProgress = findViewById(R.id.progressBar);
        mTvDownloadPercentage = findViewById(R.id.loading_percentage);

        try {
            mFactoryData = ModelFactoryData.getInstance();
            // Shares this activity and its context through the factory singleton; the same
            // instance later supplies the URL maps that initialAllUrlsFromServer reads.
            mFactoryData.mMainSplashScreen = this;
            mFactoryData.context = this;
            mGeneralConfig = GeneralKeyConfig.getInstance();
            mSharePrefHelper = SharePrefHelper.getInstance();

            NBCUIHelper.setNormalTextFont(mTvLoading, this.getApplicationContext());
            NBCUIHelper.setNbcComicTextFontStyle(tvNBC, this.getApplicationContext());
            NBCUIHelper.setNormalTextFont(mTvDownloadPercentage, this.getApplicationContext());

            // When permission is still missing, the load waits for onRequestPermissionsResult
            // instead of starting here. An exception anywhere in this setup is caught silently,
            // and then no load starts.
            if (isStoragePermissionGranted()) {
                decisionForLoadData();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns true when writing to external storage is allowed. Otherwise, on API 23 and up, it
     * opens the system request with code 1 and returns false, so the caller must not load yet.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Any result whose first entry is granted starts the load; on denial no load begins
            // and the splash stays.
            decisionForLoadData();
        }
    }

    /**
     * Shows a non-cancelable retry dialog whose button reruns decisionForLoadData, so after a
     * failure the only way forward is a retry.
     */
    public void alertDialogMessage() {
        try {
            mCustomAlertMessageDialog = new CustomAlertMessageDialog(MainSplashScreen.this, new AlertMessageDialogAction() {
                @Override
                public void clickOnActionButton() {
                    decisionForLoadData();
                    if (mCustomAlertMessageDialog != null) {
                        mCustomAlertMessageDialog.dismiss();
                    }
                }
            });
            // The transparent background lets the layout's own shape show, centred on screen.
            if (mCustomAlertMessageDialog.getWindow() != null) {
                mCustomAlertMessageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mCustomAlertMessageDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            }
            mCustomAlertMessageDialog.setCancelable(false);
            mCustomAlertMessageDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Chooses the data source by whether nbc_books/stories.txt exists under the app's external
     * files directory. If it is absent, the catalogue is loaded for the first time from the web
     * service; if present, the saved copy is read offline. Both paths answer through
     * mLoadDataListener.
     */
    public void decisionForLoadData() {
        File file = new File(getExternalFilesDir(null), "nbc_books/stories.txt");
        if (!file.exists()) {
            requestWS();
        } else if (file.exists()) {
            new StoriesOfflineHelper().readLocalNBCData(MainSplashScreen.this, mLoadDataListener);
        } else {
            alertDialogMessage();
        }
    }

    /**
     * Receives status strings from the web service and from the offline reader, compared ignoring
     * case; any other status is ignored.
     */
    public LoadDataListener mLoadDataListener = new LoadDataListener() {
        @Override
        public void loadRefreshAdapter(String loadStatus) {
            int urlLocalSize, urlServerSize;
            if (loadStatus.equalsIgnoreCase("On Success")) {
                initialAllUrlsFromServer();
                initialAllUrlsFromLocal();
                urlLocalSize = mAllUrlsFromLocal.size();
                urlServerSize = mAllUrlsFromServer.size();
                // An empty catalogue leaves the splash on screen with no further action.
                if (urlServerSize <= 0) {
                    return;
                }
                if (mDownloadProgress != null) {
                    // The bar's maximum is the server file count; visibleTextDownloading later
                    // sets its progress to the local count.
                    mDownloadProgress.setMax(mAllUrlsFromServer.size());
                }
                // Example: 40 listed and 40 local opens the main menu after one second. With 40
                // listed and 10 local, the splash shows 25% and requests the files, and the
                // first-install check decides whether the app may open already. requestWS does
                // nothing when this load came from the web service itself, because its flag is
                // still set.
                if (urlServerSize <= urlLocalSize) {
                    goMainMenuScreen(1000);
                } else if (urlServerSize > urlLocalSize) {
                    visibleTextDownloading();
                    requestWS();
                    goMainMenuScreenCheckByFirstTimeInstall(urlLocalSize, 1000);
                }
            } else if (loadStatus.equalsIgnoreCase("On Failed") || loadStatus.equalsIgnoreCase("On Error")) {
                // Clearing the flag lets the retry call the web service again.
                mIsWebServiceRequested = false;
                alertDialogMessage();
            } else if (loadStatus.equalsIgnoreCase("On Download")) {
                initialAllUrlsFromLocal();
                visibleTextDownloading();
                urlLocalSize = mAllUrlsFromLocal.size();
                urlServerSize = mAllUrlsFromServer.size();
                if (urlLocalSize >= urlServerSize) {
                    goMainMenuScreen(100);
                } else {
                    goMainMenuScreenCheckByFirstTimeInstall(urlLocalSize, 100);
                }
            }
        }

        @Override
        public void loadBooksFromFactory(String loadStatus) {
            // Factory loads are treated exactly like a successful load.
            loadRefreshAdapter("On Success");
        }

        @Override
        public void createBookFromFactory(String message) {
            StoriesOfflineHelper storiesOfflineHelper = new StoriesOfflineHelper();
            storiesOfflineHelper.createLocalNBCData(message,getApplicationContext());
        }
    };

    /**
     * Opens the main menu during a partial download only when a stored first-time count exists and
     * the local count has reached it. Example: stored 30 with 10 local keeps waiting, while 30
     * local opens the menu. Without the key nothing happens here, so only a full download opens
     * the menu.
     */
    public void goMainMenuScreenCheckByFirstTimeInstall(int urlLocalSize, int timeDelay) {
        if (mSharePrefHelper.getContainKeyPref(this.getApplicationContext()) != null) {
            if (mSharePrefHelper.getContainKeyPref(this.getApplicationContext()).contains(mGeneralConfig.SP_KEY_FIRST_TIME_URL_SIZE)) {
                int localFirstTimeSize = mSharePrefHelper.getPrefIntData(this.getApplicationContext(), mGeneralConfig.SP_KEY_FIRST_TIME_URL_SIZE);
                if (localFirstTimeSize <= urlLocalSize) {
                    goMainMenuScreen(timeDelay);
                }
            }
        }
    }

    /**
     * Hides the loading views on every call but schedules the switch only once. After the delay it
     * starts MainMenuAppScreen and finishes this activity, so Back does not return to the splash.
     */
    public void goMainMenuScreen(int delay) {
        inVisibleTextLoading();
        if(!mIsGoingToMainMenu) {
            mIsGoingToMainMenu = true;
            GeneralHelper.delay(delay, new GeneralHelper.DelayCallBack() {
                @Override
                public void postDelay() {
                    Intent mainMenuIntent = new Intent(MainSplashScreen.this, MainMenuAppScreen.class);
                    startActivity(mainMenuIntent);
                    finish();
                }
            });
        }
    }

    public void inVisibleTextLoading() {
        mTvDownloadPercentage.setVisibility(View.INVISIBLE);
        mTvLoading.setVisibility(View.INVISIBLE);
        mDownloadProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts from a new list, fills it from the factory's image and audio maps through
     * GeneralHelper, then hands it to deleteDuplicatedFileFromNBCFolder.
     */
    public void initialAllUrlsFromServer() {
        mAllUrlsFromServer = new ArrayList<>();
        new GeneralHelper().initListUrlFromMap(mFactoryData.allImagesUrls, mAllUrlsFromServer);
        new GeneralHelper().initListUrlFromMap(mFactoryData.allAudioUrls, mAllUrlsFromServer);
        new GeneralHelper().deleteDuplicatedFileFromNBCFolder(mAllUrlsFromServer);
    }

    public void initialAllUrlsFromLocal() {
        mAllUrlsFromLocal = new ArrayList<>();
        // The folder is listed on every call, so the count reflects files written since the
        // previous call.
        File[] files = new File(getExternalFilesDir(null), "nbc_books/").listFiles();
        for (File file : files) {
            // The catalogue file is skipped, and only names present in the server list count, so
            // other files in the folder do not raise the progress.
            if (!file.getName().equalsIgnoreCase("stories.txt")) {
                if (mAllUrlsFromServer.contains(file.getName())) {
                    mAllUrlsFromLocal.add(file.getName());
                }
            }
        }
    }

    public void visibleTextDownloading() {
        int urlSizeServer = mAllUrlsFromServer.size();
        int urlSizeLocal = mAllUrlsFromLocal.size();
        // Multiplying by 100.0 keeps the division in floating point. Example: 10 of 30 gives
        // 33.33, shown as 33% after the int cast.
        double percentage = urlSizeLocal * 100.0 / urlSizeServer;

        if (mDownloadProgress.getVisibility() == View.INVISIBLE || mDownloadProgress.getVisibility() == View.GONE) {
            mDownloadProgress.setVisibility(View.VISIBLE);
        }
        if (mTvDownloadPercentage.getVisibility() == View.INVISIBLE || mTvDownloadPercentage.getVisibility() == View.GONE) {
            mTvDownloadPercentage.setVisibility(View.VISIBLE);
        }
        if (mTvLoading.getVisibility() == View.INVISIBLE || mTvLoading.getVisibility() == View.GONE) {
            mTvLoading.setVisibility(View.VISIBLE);
        }
        mTvLoading.setText(getString(R.string.downloading));
        mTvDownloadPercentage.setText(String.format("%s%%", String.valueOf((int) percentage)));
        mDownloadProgress.setProgress(mAllUrlsFromLocal.size());
        // Once the local count reaches the server count, the progress views are hidden again.
        if (percentage >= 100) {
            inVisibleTextLoading();
        }
    }

    /**
     * Reaches the web service unless a request is under way or has already loaded the catalogue.
     */
    public void requestWS() {
        if(!mIsWebServiceRequested) {
            mIsWebServiceRequested = true;
            new NBCNewWebService().getAllStoriesFromServer(mLoadDataListener);
        }
    }
}

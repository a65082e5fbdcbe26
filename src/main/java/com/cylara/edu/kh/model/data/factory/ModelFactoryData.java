/*
 * Holds one app-wide store of screen references and loaded book data: the menu cover URLs, the
 * full book list, and string-keyed maps of image URLs, audio URLs, stories and passages.
 * getInstance creates the object on its first call and returns that same object afterwards, so
 * every caller reads and writes the same public lists and maps.
 */
package com.cylara.edu.kh.model.data.factory;

import android.content.Context;

import com.cylara.edu.kh.model.data.api_model.BookModel;
import com.cylara.edu.kh.view.app_activities.BookRoomScreen;
import com.cylara.edu.kh.view.app_activities.MainMenuAppScreen;
import com.cylara.edu.kh.view.app_activities.MainSplashScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelFactoryData {

    /**
     * Null until the first getInstance call; nothing resets it, so the instance and all the data
     * it holds live as long as the process.
     */
    private static ModelFactoryData mInstance = null;

    public MainSplashScreen mMainSplashScreen;
    public MainMenuAppScreen mMainMenuAppScreenActivity;
    public List<String> allMainMenuBookCoverUrls = new ArrayList<>();
    public List<BookModel> allBooksAndStories = new ArrayList<>();
    public BookRoomScreen mBookRoomScreen;
    public Map<String, List<String>> allImagesUrls = new HashMap<>();
    public Map<String, List<String>> allAudioUrls = new HashMap<>();
    public Map<String, List<BookModel.Story>> allBookStories = new HashMap<>();
    public Map<String, List<BookModel.Passage>> allBookPassages = new HashMap<>();
    public Context context;


    private ModelFactoryData() {
        if (mMainSplashScreen != null) {
            context = mMainSplashScreen;
        }
        if (mMainMenuAppScreenActivity != null) {
            context = mMainMenuAppScreenActivity;
        }

        if (mBookRoomScreen != null) {
            context = mBookRoomScreen;
        }

    }

    public static ModelFactoryData getInstance() {
        if (mInstance == null) {
            mInstance = new ModelFactoryData();
        }
        return mInstance;
    }



}

/*
 * Keeps the state of the currently selected book in one lazily created shared instance that
 * callers reach through getInstance: the book model, its slogan data, document id and type, emoji
 * and sponsor strings, and maps of passages, stories and story URLs.
 */
package com.cylara.edu.kh.model.data.factory;

import android.annotation.SuppressLint;

import com.cylara.edu.kh.model.data.api_model.BookModel;
import com.cylara.edu.kh.model.data.api_model.BookSloganModel;
import com.cylara.edu.kh.view.app_activities.BookRoomScreen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectedBookData {

    private static SelectedBookData selectedBookData;
    public BookModel selectedBook;
    public BookSloganModel selectedBookSloganData;
    public String selectedDocID;
    public String selectedDocType;
    public String selectedEmojis;
    public String selectedBookSponsorUrl;
    public Map<String, BookModel.Passage> selectedMapOrderingNums = new HashMap<>();
    public Map<String, BookModel.Story> selectedBookStories = new HashMap<>();
    public Map<String, List<String>> allSelectedStoriesUrls = new HashMap<>();

    /**
     * Silences the lint warning about an activity held in a field that lives as long as the static
     * instance.
     */
    @SuppressLint("StaticFieldLeak")
    public BookRoomScreen bookRoomScreen = null;

    public static SelectedBookData getInstance(){
        if(selectedBookData == null){
            selectedBookData = new SelectedBookData();
        }
        return selectedBookData;
    }

}

/*
 * Fetches the book catalogue from the REST service, parses it into BookModel objects held in the
 * shared ModelFactoryData singleton, and starts fetching the image and audio files it lists
 * through AsynDownload. It also uploads usage and rating records stored offline by
 * TrackingUserOfflineHelper, and sends a registration body. getAllStoriesFromServer must parse
 * before it reads the URL maps, because readBooksFromStringJson is what rebuilds allImagesUrls and
 * allAudioUrls per book id. The LoadDataListener passed in hears about progress through
 * loadRefreshAdapter strings. saveUserHistories and saveUserRating each send one stored record,
 * and on success delete it and call themselves again, so records go out one request after another.
 */
package com.cylara.edu.kh.model.webservice;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cylara.edu.kh.model.api.ApiResponseListener;
import com.cylara.edu.kh.model.api.ApiRestCallBack;
import com.cylara.edu.kh.model.api.RestGenerator;
import com.cylara.edu.kh.model.data.api_model.BookModel;
import com.cylara.edu.kh.model.data.api_model.LocalUserRatingModel;
import com.cylara.edu.kh.model.data.api_model.LocalUserUsageModel;
import com.cylara.edu.kh.model.data.contract.GeneralKeyConfig;
import com.cylara.edu.kh.model.data.contract.RESTBodyAndHeaderConfig;
import com.cylara.edu.kh.model.data.factory.ModelFactoryData;
import com.cylara.edu.kh.repositories.callback_listener.LoadDataListener;
import com.cylara.edu.kh.repositories.services.AsynDownload;
import com.cylara.edu.kh.repositories.services.NbcDownloadResourceHelper;
import com.cylara.edu.kh.repositories.services.TrackingUserOfflineHelper;
import com.cylara.edu.kh.repositories.services.UserAgentInfo;
import com.cylara.edu.kh.view.view_utils.GeneralHelper;
import com.cylara.edu.kh.view.view_utils.SharePrefHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NBCNewWebService {

    private static NBCNewWebService mNBCWebserviceInstance;
    /**
     * Read again from the singleton in userRegistration before the registration body is built.
     */
    private RESTBodyAndHeaderConfig mRestBodyAndHeaderConfig = RESTBodyAndHeaderConfig.getInstance();
    /**
     * Handed to AsynDownload.doDownload after each successful catalogue fetch.
     */
    private NbcDownloadResourceHelper mNbcDownloadResourceHelper = NbcDownloadResourceHelper.getInstance();
    private GeneralKeyConfig mGeneralKeyConfig = GeneralKeyConfig.getInstance();
    SharePrefHelper sharePrefHelper = SharePrefHelper.getInstance();

    /**
     * Reads a property as a string, turning a missing key or a JSON null into an empty string, so
     * callers test with trim().isEmpty() rather than for null. A number such as 7 comes back as
     * "7" through Gson's getAsString.
     */
    private String getStringValueFromJson(JsonObject jsonObject, String property) {
        if (!jsonObject.has(property)) return "";
        if (jsonObject.get(property).isJsonNull()) return "";
        return jsonObject.get(property).getAsString();
    }

    //get all stories
    public void getAllStoriesFromServer(LoadDataListener listener) {

        // Its URL maps are read only after the parse below has refilled them.
        ModelFactoryData modelFactoryData = ModelFactoryData.getInstance();

        // The request runs asynchronously on the authenticated service; only the success callback
        // touches the model or starts downloads, while failure and error just report to the
        // listener.
        RestGenerator.createServiceWithAuth().getAllBooks().enqueue(new ApiRestCallBack(new ApiResponseListener() {
            @Override
            public void onApiResponseSuccess(JsonElement transformedData) {
                // Must run first: on a response with success true it clears and refills
                // allImagesUrls and allAudioUrls, which the loops below flatten. If success is
                // false or data is null, the maps keep what an earlier parse left, and those older
                // URLs are used instead.
                readBooksFromStringJson(transformedData.toString(), listener);

                List<String> imgUrlList = new ArrayList<String>();
                List<String> audioUrlList = new ArrayList<String>();

                // Flattens the per-book lists into one list; a URL used by two books appears
                // twice.
                for (List<String> ele : modelFactoryData.allImagesUrls.values())
                    imgUrlList.addAll(ele);

                for (List<String> ele : modelFactoryData.allAudioUrls.values())
                    audioUrlList.addAll(ele);

                List<String> allUrl = new ArrayList<String>();
                List<String> downloadedFiles = new ArrayList<String>();

                // Images first, then audio. This combined list is both what existing files are
                // checked against and what the cleanup call after the download receives.
                allUrl.addAll(imgUrlList);
                allUrl.addAll(audioUrlList);

                // Files are matched by bare file name against whole entries of allUrl. stories.txt
                // is never included. downloadedFiles ends up holding the names of files already in
                // nbc_books that are still listed in the current response.
                File pathToBooks = new File(modelFactoryData.context.getExternalFilesDir(null), "nbc_books/");
                File[] fileList = pathToBooks.listFiles();

                for (File file : fileList) {
                    if (!file.getName().equalsIgnoreCase("stories.txt"))
                        if (allUrl.contains(file.getName())) {
                            downloadedFiles.add(file.getName());
                        }
                }

                // The work lists are passed as static fields on AsynDownload, ahead of doDownload,
                // which itself receives only the helper, the listener and the names to leave out.
                AsynDownload.imgList = imgUrlList;
                AsynDownload.audioList = audioUrlList;

                //start download
                AsynDownload.doDownload(mNbcDownloadResourceHelper, listener, downloadedFiles);
                // Runs as soon as doDownload returns, with the same combined image and audio list.
                new GeneralHelper().deleteDuplicatedFileFromNBCFolder(allUrl);
            }

            @Override
            public void onApiResponseFailed() {
                // The model is left as it was; the listener only gets "On Failed" here and "On
                // Error" for an error response.
                listener.loadRefreshAdapter("On Failed");
            }

            @Override
            public void onApiResponseError(String message) {
                listener.loadRefreshAdapter("On Error");
            }
        }));
    }

    /**
     * Parses a catalogue string shaped as {success, data:[books]} into ModelFactoryData, telling
     * the listener along the way. A blank string makes no listener call and goes straight to the
     * padding. Otherwise the listener first gets the raw string, then the re-serialized object,
     * before any book is read. With success true and n books kept, loadRefreshAdapter fires n + 2
     * times; with null data or success false it fires once. Malformed JSON is not caught here.
     */
    public void readBooksFromStringJson(String booksStringJson, LoadDataListener listener) {
        ModelFactoryData modelFactoryData = ModelFactoryData.getInstance();

        if (!booksStringJson.trim().isEmpty()) {

            listener.createBookFromFactory(booksStringJson);

            JsonObject jsonObject = new JsonParser().parse(booksStringJson).getAsJsonObject();

            listener.loadBooksFromFactory(jsonObject.toString());

            // Returning here also skips the padding at the end of the method.
            if (!jsonObject.has("data")) return;

            // Only a non-null data with success true replaces the catalogue; otherwise the
            // previous books and URL maps stay untouched.
            if (!jsonObject.get("data").isJsonNull()
                    && jsonObject.get("success").getAsBoolean()) {

                JsonArray bookJsonArray = jsonObject.get("data").getAsJsonArray();

                // These three are rebuilt from scratch, but allMainMenuBookCoverUrls only grows,
                // and allBookPassages and allBookStories only have keys overwritten, so entries
                // for books from earlier responses stay there.
                modelFactoryData.allBooksAndStories.clear();
                modelFactoryData.allImagesUrls.clear();
                modelFactoryData.allAudioUrls.clear();

                for (int i = 0; i < bookJsonArray.size(); i++) {
                    JsonObject bookItemInJsonArray = bookJsonArray.get(i).getAsJsonObject();

                    //Book Items
                    List<BookModel.Passage> bookPassageList = new ArrayList<>();
                    // New lists for each book, so each book id gets its own passages, stories and
                    // URL lists in the maps below.
                    List<BookModel.Story> storiesList = new ArrayList<>();
                    List<String> imgUrlList = new ArrayList<String>();
                    List<String> audioUrlList = new ArrayList<String>();
                    BookModel bookModel = new BookModel();

                    String imgUrl = getStringValueFromJson(bookItemInJsonArray, "image_url");
                    String bookType = getStringValueFromJson(bookItemInJsonArray, "type");
                    String sponsorUrl = getStringValueFromJson(bookItemInJsonArray, "sponsor_url");

                    bookModel.setId(getStringValueFromJson(bookItemInJsonArray, "id"));
                    bookModel.setTitle(getStringValueFromJson(bookItemInJsonArray, "title"));
                    bookModel.setDescription(getStringValueFromJson(bookItemInJsonArray, "description"));
                    bookModel.setImageUrl(imgUrl);
                    bookModel.setSponsorUrl(sponsorUrl);
                    bookModel.setType(bookType);
                    bookModel.setIsPublished(getStringValueFromJson(bookItemInJsonArray, "is_published"));
                    bookModel.setCreatedAt(getStringValueFromJson(bookItemInJsonArray, "created_at"));
                    bookModel.setUpdatedAt(getStringValueFromJson(bookItemInJsonArray, "updated_at"));

                    // Cover and sponsor images join the book's image list, so they go to
                    // AsynDownload with the book's other images.
                    if (!imgUrl.trim().isEmpty())
                        imgUrlList.add(imgUrl);
                    if (!sponsorUrl.trim().isEmpty())
                        imgUrlList.add(sponsorUrl);

                    // Added before the skip check below, so a book dropped for lacking passages
                    // and stories still adds its cover URLs here.
                    if (!imgUrl.trim().isEmpty())
                        modelFactoryData.allMainMenuBookCoverUrls.add(imgUrl);
                    if (!sponsorUrl.trim().isEmpty())
                        modelFactoryData.allMainMenuBookCoverUrls.add(sponsorUrl);

                    // A book with neither array is left out; the books after it are still read.
                    if (!bookItemInJsonArray.has("passages") && !bookItemInJsonArray.has("stories")) continue;

                    //Story Items
                    if (bookType.equalsIgnoreCase("STORY"))
                    {
                        // The type check ignores case. A stories value that is missing, not an array,
                        // or empty leaves the book without stories. Types other than STORY and
                        // NONE_STORY get neither stories nor passages.
                        if (bookItemInJsonArray.has("stories") && bookItemInJsonArray.get("stories").isJsonArray() && bookItemInJsonArray.get("stories").getAsJsonArray().size() > 0) {
                            // Stories carry a nested level of passages and answers; every image
                            // and audio URL met at any depth goes into this book's two lists.
                            JsonArray storyArray = bookItemInJsonArray.get("stories").getAsJsonArray();

                            for (int j = 0; j < storyArray.size(); j++) {

                                JsonObject storyObject = storyArray.get(j).getAsJsonObject();

                                BookModel.Story stories = new BookModel.Story();
                                String storyImgUrl = getStringValueFromJson(storyObject, "image_url");
                                String audioUrl = getStringValueFromJson(storyObject, "audio_url");

                                stories.setId(getStringValueFromJson(storyObject, "id"));
                                stories.setTitle(getStringValueFromJson(storyObject, "title"));
                                stories.setSlogan(getStringValueFromJson(storyObject, "slogan"));
                                stories.setImageUrl(storyImgUrl);
                                stories.setAudioUrl(audioUrl);
                                // Story ordering is stored as an int and only set when present and
                                // not null; passages keep ordering as a string.
                                if (storyObject.has("ordering") && !storyObject.get("ordering").isJsonNull()) {
                                    stories.setOrdering(storyObject.get("ordering").getAsInt());
                                }
                                stories.setBookId(getStringValueFromJson(storyObject, "book_id"));
                                stories.setIsPublished(getStringValueFromJson(storyObject, "is_published"));
                                stories.setCreatedAt(getStringValueFromJson(storyObject, "created_at"));
                                stories.setUpdatedAt(getStringValueFromJson(storyObject, "updated_at"));

                                if (!storyImgUrl.trim().isEmpty())
                                    imgUrlList.add(storyImgUrl);
                                if (!audioUrl.trim().isEmpty())
                                    audioUrlList.add(audioUrl);

                                // A story without passages is kept without them, as with an empty array.
                                if (!storyObject.has("passages")) {
                                    storiesList.add(stories);
                                    continue;
                                }

                                // A passages value that is present but not an array, or is empty,
                                // leaves setPassages uncalled; the story is still added after this
                                // block.
                                if (storyObject.get("passages").isJsonArray() && storyObject.get("passages").getAsJsonArray().size() > 0) {
                                    JsonArray passageArray = storyObject.get("passages").getAsJsonArray();
                                    // A fresh list per story, so one story's passages never land
                                    // in another's.
                                    List<BookModel.Passage> curPassageList = new ArrayList<>();

                                    for (int k = 0; k < passageArray.size(); k++) {
                                        JsonObject passageObject = passageArray.get(k).getAsJsonObject();

                                        BookModel.Passage passage = new BookModel.Passage();
                                        String passageImgUrl = getStringValueFromJson(passageObject, "image_url");
                                        String passageAudioUrl = getStringValueFromJson(passageObject, "audio_url");

                                        passage.setId(getStringValueFromJson(passageObject, "id"));
                                        passage.setName(getStringValueFromJson(passageObject, "name"));
                                        passage.setContent(getStringValueFromJson(passageObject, "content"));
                                        passage.setStoryId(getStringValueFromJson(passageObject, "story_id"));
                                        passage.setImageUrl(passageImgUrl);
                                        passage.setAudioUrl(passageAudioUrl);
                                        passage.setOrdering(getStringValueFromJson(passageObject, "ordering"));
                                        passage.setBookId(getStringValueFromJson(passageObject, "book_id"));
                                        passage.setCreatedAt(getStringValueFromJson(passageObject, "created_at"));
                                        passage.setUpdatedAt(getStringValueFromJson(passageObject, "updated_at"));

                                        // Passage media goes into the book's lists, not the
                                        // story's, so all files of a book sit under one key in
                                        // allImagesUrls and allAudioUrls.
                                        if (!passageAudioUrl.trim().isEmpty())
                                            audioUrlList.add(passageAudioUrl);
                                        if (!passageImgUrl.trim().isEmpty())
                                            imgUrlList.add(passageImgUrl);

                                        // A passage without answers is kept, as with an empty array.
                                        if (!passageObject.has("answers")) {
                                            curPassageList.add(passage);
                                            continue;
                                        }

                                        // Same rule as for passages: an answers value that is not
                                        // an array, or is empty, leaves setAnswers uncalled, and
                                        // the passage is still added below.
                                        if (passageObject.get("answers").isJsonArray() && passageObject.get("answers").getAsJsonArray().size() > 0) {

                                            JsonArray answerArray = passageObject.get("answers").getAsJsonArray();

                                            List<BookModel.Passage.Answer> answerList = new ArrayList<>();

                                            for (int n = 0; n < answerArray.size(); n++) {
                                                JsonObject answerObject = answerArray.get(n).getAsJsonObject();

                                                BookModel.Passage.Answer answer = new BookModel.Passage.Answer();

                                                answer.setId(getStringValueFromJson(answerObject, "id"));
                                                answer.setContent(getStringValueFromJson(answerObject, "content"));
                                                answer.setType(getStringValueFromJson(answerObject, "type"));
                                                answer.setPassageId(getStringValueFromJson(answerObject, "passage_id"));
                                                answer.setCreatedAt(getStringValueFromJson(answerObject, "created_at"));
                                                answer.setUpdatedAt(getStringValueFromJson(answerObject, "updated_at"));

                                                answerList.add(answer);
                                            }
                                            passage.setAnswers(answerList);
                                        }

                                        curPassageList.add(passage);
                                    }
                                    stories.setPassages(curPassageList);
                                }
                                storiesList.add(stories);
                            }
                            bookModel.setStories(storiesList);
                        }
                    }
                    else if (bookType.equalsIgnoreCase("NONE_STORY"))
                    {
                        //Passage of None Story Items
                        if (bookItemInJsonArray.has("passages") && bookItemInJsonArray.get("passages").isJsonArray() && bookItemInJsonArray.get("passages").getAsJsonArray().size() > 0) {
                            // NONE_STORY books hold passages directly, with no story level; each
                            // passage and its answers are read by the same rules as story passages
                            // and collected into bookPassageList.
                            JsonArray passageArray = bookItemInJsonArray.get("passages").getAsJsonArray();

                            for (int j = 0; j < passageArray.size(); j++) {

                                JsonObject passageObject = passageArray.get(j).getAsJsonObject();

                                BookModel.Passage passage = new BookModel.Passage();

                                String passageImgUrl = getStringValueFromJson(passageObject, "image_url");
                                String passageAudioUrl = getStringValueFromJson(passageObject, "audio_url");

                                passage.setId(getStringValueFromJson(passageObject, "id"));
                                passage.setName(getStringValueFromJson(passageObject, "name"));
                                passage.setContent(getStringValueFromJson(passageObject, "content"));
                                passage.setStoryId(getStringValueFromJson(passageObject, "story_id"));
                                passage.setImageUrl(passageImgUrl);
                                passage.setAudioUrl(passageAudioUrl);
                                passage.setOrdering(getStringValueFromJson(passageObject, "ordering"));
                                passage.setBookId(getStringValueFromJson(passageObject, "book_id"));
                                passage.setCreatedAt(getStringValueFromJson(passageObject, "created_at"));
                                passage.setUpdatedAt(getStringValueFromJson(passageObject, "updated_at"));

                                if (!passageAudioUrl.trim().isEmpty())
                                    audioUrlList.add(passageAudioUrl);
                                if (!passageImgUrl.trim().isEmpty())
                                    imgUrlList.add(passageImgUrl);

                                // A passage with no answers key is kept without answers.
                                if (!passageObject.has("answers")) {
                                    bookPassageList.add(passage);
                                    continue;
                                }

                                if (passageObject.get("answers").isJsonArray() && passageObject.get("answers").getAsJsonArray().size() > 0) {

                                    JsonArray answerArray = passageObject.get("answers").getAsJsonArray();

                                    List<BookModel.Passage.Answer> answerList = new ArrayList<>();

                                    for (int k = 0; k < answerArray.size(); k++) {
                                        JsonObject answerObject = answerArray.get(k).getAsJsonObject();

                                        BookModel.Passage.Answer answer = new BookModel.Passage.Answer();

                                        answer.setId(getStringValueFromJson(answerObject, "id"));
                                        answer.setContent(getStringValueFromJson(answerObject, "content"));
                                        answer.setType(getStringValueFromJson(answerObject, "type"));
                                        answer.setPassageId(getStringValueFromJson(answerObject, "passage_id"));
                                        answer.setCreatedAt(getStringValueFromJson(answerObject, "created_at"));
                                        answer.setUpdatedAt(getStringValueFromJson(answerObject, "updated_at"));

                                        answerList.add(answer);
                                    }
                                    passage.setAnswers(answerList);
                                }
                                bookPassageList.add(passage);
                            }
                            // Reached only for a non-empty array, so a NONE_STORY book with no
                            // passages keeps whatever BookModel holds by default.
                            bookModel.setPassages(bookPassageList);
                        }
                    }

                    // Every book past the skip check lands here, including types other than STORY
                    // and NONE_STORY, which carry only their top-level fields.
                    modelFactoryData.allBooksAndStories.add(bookModel);

                    // The maps are keyed by book id, so two books with the same id keep only the
                    // later book's passages, stories and URL lists, while both stay in
                    // allBooksAndStories. A STORY book stores whatever getPassages holds by
                    // default.
                    modelFactoryData.allBookPassages.put(bookModel.getId(), bookModel.getPassages());
                    modelFactoryData.allBookStories.put(bookModel.getId(), bookModel.getStories());
                    modelFactoryData.allImagesUrls.put(bookModel.getId(), imgUrlList);
                    modelFactoryData.allAudioUrls.put(bookModel.getId(), audioUrlList);

                    // Fires once inside the loop for each kept book.
                    listener.loadRefreshAdapter("On Success");
                }

                // Fires again after the loop and once more below, so a successful parse notifies
                // twice after the last book.
                listener.loadRefreshAdapter("On Success");
            }

            listener.loadRefreshAdapter("On Success");
        }

        // Pad the list with empty books so at least 4 are shown
        int size = modelFactoryData.allBooksAndStories.size();
        // With 1 book, h = 4 - 1 = 3 and three empty BookModel objects are added, giving 4; with 4
        // or more, h is 0 or less and nothing is added. Padding only runs when no early return was
        // taken, and on a response whose success is false it pads the previous list.
        int h = 4 - size;

        if (h > 0 && size < 4) {
            for (int i = 0; i < h; i++) {
                modelFactoryData.allBooksAndStories.add(new BookModel());
            }
        }
    }

    /**
     * Returns at once for a null context or when no usage record is stored; that null read is also
     * what ends the chain of calls made on success.
     */
    public void saveUserHistories(Context context) {

        if (context == null)
            return;

        TrackingUserOfflineHelper trackingUserOfflineHelper = TrackingUserOfflineHelper.getInstance();
        LocalUserUsageModel userUsageOfflineData = trackingUserOfflineHelper.readUserUsageOfflineData(context);

        if (userUsageOfflineData == null) return;

        // One session's start and end time, tagged with the device id, as the body for
        // saveHistories.
        HashMap<String, Object> map = new HashMap<>();
        GeneralHelper.initMapParamsVal("device_id", userUsageOfflineData.getDeviceID(), map);
        GeneralHelper.initMapParamsVal("start_time", userUsageOfflineData.getStartTitme(), map);
        GeneralHelper.initMapParamsVal("end_time", userUsageOfflineData.getEndTime(), map);

        RestGenerator.createServiceWithAuth().saveHistories(map).enqueue(new ApiRestCallBack(new ApiResponseListener() {
            // Created with the listener, before the request is sent, and shared by all three
            // callbacks.
            UserAgentInfo userAgentInfo = UserAgentInfo.getInstance(context);

            @Override
            public void onApiResponseSuccess(JsonElement transformedData) {
                // Every outcome opens a new tracking window: start time becomes now and end time
                // is cleared, whether or not the upload got through.
                userAgentInfo.USER_START_TIME_FOR_MAIN = userAgentInfo.getDateTimeForNow();
                userAgentInfo.USER_END_TIME_FOR_MAIN = "";

                // The record file is deleted only on success, so after a failed upload it stays
                // and is read again on a later call.
                trackingUserOfflineHelper.removeUsageFile(userUsageOfflineData.getFileName(), context);

                // Send the next stored usage record, if any
                try {
                    // Sends the next stored record through a new enqueue; if reading it or
                    // building its request throws, the exception is caught here and the chain
                    // stops quietly.
                    saveUserHistories(context);
                } catch (Exception e) {
                }
            }

            @Override
            public void onApiResponseError(String message) {
                // Error and failure reset the window the same way but keep the record file.
                userAgentInfo.USER_START_TIME_FOR_MAIN = userAgentInfo.getDateTimeForNow();
                userAgentInfo.USER_END_TIME_FOR_MAIN = "";
            }

            @Override
            public void onApiResponseFailed() {
                userAgentInfo.USER_START_TIME_FOR_MAIN = userAgentInfo.getDateTimeForNow();
                userAgentInfo.USER_END_TIME_FOR_MAIN = "";
            }
        }));
    }

    /**
     * Same pattern as saveUserHistories for stored ratings: one record per request, removed and
     * followed by the next only on success.
     */
    public void saveUserRating(Context context) {

        if (context == null)
            return;

        TrackingUserOfflineHelper trackingUserOfflineHelper = TrackingUserOfflineHelper.getInstance();
        LocalUserRatingModel userRateOfflineData = trackingUserOfflineHelper.readUserRatingOfflineData(context);

        if (userRateOfflineData == null) return;

        HashMap<String, Object> map = new HashMap<>();

        // Body of one rating: the device id, the record's reference id and type, and its rate mode
        // sent as rate.
        GeneralHelper.initMapParamsVal("device_id", userRateOfflineData.getDeviceID(), map);
        GeneralHelper.initMapParamsVal("reference_id", userRateOfflineData.getReferenceID(), map);
        GeneralHelper.initMapParamsVal("reference_type", userRateOfflineData.getReferenceType(), map);
        GeneralHelper.initMapParamsVal("rate", userRateOfflineData.getRateMode(), map);

        RestGenerator.createServiceWithAuth().userRating(map).enqueue(new ApiRestCallBack(new ApiResponseListener() {
            @Override
            public void onApiResponseSuccess(JsonElement transformedData) {
                // The rating file is deleted only after the server accepts it.
                trackingUserOfflineHelper.removeRatedFile(userRateOfflineData.getFileName(), context);

                // Send the next stored rating, if any
                try {
                    // Starts the next upload; anything it throws is caught and ends the chain.
                    saveUserRating(context);
                } catch (Exception e) {
                }
            }

            // Failure and error do nothing, so the rating file stays stored and the chain stops
            // until saveUserRating is called again.
            @Override
            public void onApiResponseFailed() {
            }

            @Override
            public void onApiResponseError(String message) {
            }
        }));
    }

    public void userRegistration() {

        // Re-reads the singleton into the field before the body is built.
        mRestBodyAndHeaderConfig = RESTBodyAndHeaderConfig.getInstance();

        // The body is built twice, once for this size check and once for the request. The request
        // goes out only when the map has exactly 5 entries; any other count sends nothing and
        // reports nothing.
        if (mRestBodyAndHeaderConfig.postBodyForUserRegistration().size() == 5) {
            RestGenerator.createServiceWithAuth().userRegistration(mRestBodyAndHeaderConfig.postBodyForUserRegistration())
                    .enqueue(new ApiRestCallBack(new ApiResponseListener() {
                // All three outcomes are ignored, so the caller gets no result from this method
                // either way.
                @Override
                public void onApiResponseSuccess(JsonElement transformedData) {
                }

                @Override
                public void onApiResponseFailed() {
                }

                @Override
                public void onApiResponseError(String message) {
                }
            }));
        }
    }
}

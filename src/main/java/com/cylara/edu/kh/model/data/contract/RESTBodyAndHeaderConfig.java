package com.cylara.edu.kh.model.data.contract;

import android.content.Context;

import com.cylara.edu.kh.model.data.api_model.RouteTrackingModel;
import com.cylara.edu.kh.model.data.factory.ModelFactoryData;
import com.cylara.edu.kh.model.data.factory.SelectedBookData;
import com.cylara.edu.kh.repositories.services.UserAgentInfo;
import com.cylara.edu.kh.view.view_utils.GeneralHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration for Supply all REST calls body parameter and header also help to configure all about user, Book, Story
 * Tracking data passing into the Activity also collected for save into the Server.
 */

public class RESTBodyAndHeaderConfig {
    private static RESTBodyAndHeaderConfig mInstance = null;
    private Context mContext;
    private UserAgentInfo mUserAgentInfo;
    private ModelFactoryData mModelFactoryData = null;

    //keys for Header are listed bellow,
    public Map<String, Object> mRequestHeaders = new HashMap<>();
    public List<String> mHeadKey = new ArrayList<>();

    //HERE ALL begin configuration for keys into the Req. and Res. Both post operations
    public List<RouteTrackingModel.Route> routes = new ArrayList<>();
    public String storyID = "";

    private RESTBodyAndHeaderConfig() {
        mHeadKey.add("Device-Id");
        mHeadKey.add("Device-Token");

        mModelFactoryData = ModelFactoryData.getInstance();
        mContext = mModelFactoryData.context;
        mUserAgentInfo = UserAgentInfo.getInstance(mContext);
    }

    /**
     * @return : return all CONFIGURATION REQUEST HEADER AND REQUEST PARAMETER FOR REST API CALL
     */
    public static RESTBodyAndHeaderConfig getInstance() {
        if (mInstance == null)
            mInstance = new RESTBodyAndHeaderConfig();
        return mInstance;
    }

    /**
     * @return : return and Collect all parameter to structure Map collection for passing all the parameter for routes
     * tracking user.
     */
    public Map<String, Object> postBodyForRouteTrackingUser() {
        Map<String, Object> bodyParams = new HashMap<>();
        //=>BEGIN configuration for request for REST API body params....
        GeneralHelper.initMapParamsVal("device_id", mUserAgentInfo.DEVICE_ID, bodyParams);

        //BODY PARAMETER FOR THE REST CALL IS A FROM HERE....
        GeneralHelper.initMapParamsVal("story_id", storyID, bodyParams);
        bodyParams.put("routes", routes);
        //=>ENDS configuration for request for REST API body params....
        return bodyParams;
    }

    /**
     * This Method used to Body Parameter for save the user Histories into the server on the MAIN ACTIVITY..
     * @return Return a Body {@link Map}
     */
    public Map<String, Object> postBodyForSaveUserHistories() {
        Map<String, Object> bodyParams = new HashMap<>();
        GeneralHelper.initMapParamsVal("device_id", mUserAgentInfo.DEVICE_ID, bodyParams);

        //BODY PARAMETER FOR THE REST CALL IS A FROM HERE....
        GeneralHelper.initMapParamsVal("start_time", mUserAgentInfo.USER_START_TIME_FOR_MAIN, bodyParams);
        GeneralHelper.initMapParamsVal("end_time", mUserAgentInfo.USER_END_TIME_FOR_MAIN, bodyParams);
        return bodyParams;
    }

    /**
     * This body parameter used to supply detail from the current operation about the book onClick to it.
     * @param bookData : pass the selected Book object type which are placed at the Book CoverPage and use to identify
     *                 it's ID and it's type BOOK or STORY.
     * @return returns collection of params to map collection return by this Gen method.
     */
    public Map<String, Object> postBodyForUserRating(SelectedBookData bookData) {
        int docID = Integer.parseInt(bookData.selectedDocID);
        int rating = Integer.parseInt(bookData.selectedEmojis);
        // Bode parameter for this REST call is here ......
        Map<String, Object> bodyParams = new HashMap<>();
        GeneralHelper.initMapParamsVal("device_id", mUserAgentInfo.DEVICE_ID, bodyParams);
        GeneralHelper.initMapParamsVal("reference_id", docID, bodyParams);
        GeneralHelper.initMapParamsVal("reference_type", bookData.selectedDocType, bodyParams);
        GeneralHelper.initMapParamsVal("rate", rating, bodyParams);
        return bodyParams;
    }

    /**
     * This method used to provide all body parameter for User Registration from mobile if it has not been registered
     * from before.
     * @return : RETURN A MAP COLLECTION FOR PASSING DATA INTO THE REGISTER API CALL. {@link Map}
     */
    public Map<String, Object> postBodyForUserRegistration() {
        // Bode parameter for this REST call is here ......
        Map<String, Object> bodyParams = new HashMap<>();
        GeneralHelper.initMapParamsVal("device_id", mUserAgentInfo.DEVICE_ID, bodyParams);
        GeneralHelper.initMapParamsVal("device_name", mUserAgentInfo.DEVICE_NAME_OR_MODEL, bodyParams);
        GeneralHelper.initMapParamsVal("device_platform", "android", bodyParams);
        GeneralHelper.initMapParamsVal("device_platform_version", mUserAgentInfo.DEVICE_VERSION, bodyParams);
        GeneralHelper.initMapParamsVal("device_token", mUserAgentInfo.DEVICE_TOKEN, bodyParams);
        return bodyParams;
    }

}

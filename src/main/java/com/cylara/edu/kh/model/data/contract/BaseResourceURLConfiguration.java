package com.cylara.edu.kh.model.data.contract;

/**
 * This Model package used to collect and stored Base URL set for transport the request to the server and received a response from it.
 */

public class BaseResourceURLConfiguration {

    private static BaseResourceURLConfiguration mBaseResourceUrlConfigurationInstance;
    public String BASE_AUTH_TOKEN = "Bearer YOUR_AUTH_TOKEN";
    // The setting nbc.base.url (a system property) points the app at another server.
    public String BASE_URL = System.getProperty("nbc.base.url", "https://203.0.113.10/");

    public String BASE_API_URL = BASE_URL + "api/v1/";
    public String BASE_IMAGE_URL = BASE_URL + "storage/images/large/";
    public String BASE_AUDIO_URL = BASE_URL + "storage/media/mp3/";

    private BaseResourceURLConfiguration() {}

    /**
     * Used to Return of the base URL to get the access for all URL set for REST call at the server.
     * @return {@link BaseResourceURLConfiguration}
     */
    public static BaseResourceURLConfiguration getInstance() {
        if (mBaseResourceUrlConfigurationInstance == null)
            mBaseResourceUrlConfigurationInstance = new BaseResourceURLConfiguration();
        return mBaseResourceUrlConfigurationInstance;
    }
}

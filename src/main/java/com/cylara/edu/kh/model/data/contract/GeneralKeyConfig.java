/*
 * Lazily created single instance holding the shared-preference file name and key strings.
 */
package com.cylara.edu.kh.model.data.contract;

/**
 * Shared preference keys used by the app.
 */

public class GeneralKeyConfig {
    private static GeneralKeyConfig generalKeyConfig;

    /**
     * These fields are public and not final, so a change made through the instance applies to
     * every caller.
     */
    public String SP_NAME = "NBC-Edu-Pref";
    public String SP_KEY_FIRST_TIME_URL_SIZE = "Fist-Install-Url-Size";
    public String SP_DEV_TOKEN_KEY = "DEV_TOKEN_SP_KEY";

    private GeneralKeyConfig() {}

    public static GeneralKeyConfig getInstance() {
        if (generalKeyConfig == null)
            generalKeyConfig = new GeneralKeyConfig();
        return generalKeyConfig;
    }
}

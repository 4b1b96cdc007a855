/*
 * Holds shared constants: the API base URL that request paths are appended to, and the result
 * codes and intent or bundle keys that DataService and its callers use to exchange data.
 */
package com.alvodor.couponglobal;

public final class Constants {

    public static final String PACKAGE_NAME = "com.azzuuro.couponglobal";
    /**
     * Ends with "/" so callers append only a script name, for example API_URL +
     * "cashbackHistory_new.php".
     */
    public static final String API_URL = "https://api.example/service/";
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;
    /**
     * Key names are formed by prefixing PACKAGE_NAME, e.g. PACKAGE_NAME + ".RECEIVER".
     */
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME +
            ".LOCATION_DATA_EXTRA";
    public static final String RESULT_DATA_KEY = PACKAGE_NAME +
            ".RESULT_DATA_KEY";
    public static final String EMAIL_EXTRA =
            "com.azzuuro.couponglobal.EMAIL_EXTRA";
    public static final String INVITE_CODE =
            "com.azzuuro.couponglobal.INVITE_CODE";
}

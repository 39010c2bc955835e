/*
 * Holds the message texts the SDK attaches to errors and failures, plus two helpers that build
 * messages from runtime values. AdiscopeError reads its descriptions from the fields in the second
 * group once, when that enum is first initialised, so reassigning a field later changes only code
 * that reads it afterwards. The fields are public and not final, so any class can read or
 * overwrite them.
 */
package com.fendabex.adiscope;

import android.text.TextUtils;

public class AdiscopeDescription {

    /**
     * NOT_LOADED_TO_SHOW and SHOW_CALLED_BEFORE_LOAD hold the same text, so a message alone does
     * not tell which constant produced it.
     */
    public static String NOT_LOADED_TO_SHOW = "Show called before load";
    public static String UNIT_INFO_INACTIVE = "UnitInfo Inactive";
    /**
     * Texts ending in a spaced colon, such as this one, read as prefixes: appending a detail gives
     * e.g. "UnitInfo response failure : timeout".
     */
    public static String UNIT_INFO_FAILURE = "UnitInfo response failure : ";
    public static String UNIT_INFO_CLIENT_ERROR = "UnitInfo client error";
    public static String UNIT_INFO_SERVER_ERROR = "UnitInfo server error";
    public static String UNIT_INFO_IS_NOT_LIVE = "UnitInfo is not live";
    public static String MEDIA_INFO_FAILURE = "MediaInfo response onFailure : ";
    public static String MEDIA_INFO_CLIENT_ERROR = "MediaInfo client error";
    public static String MEDIA_INFO_SERVER_ERROR = "MediaInfo server error";
    public static String MEDIA_INFO_BODY_EMPTY = "MediaInfo body empty";
    public static String NETWORK_NOT_FOUND = "Not Found Adiscope Network Adapter";
    public static String BID_REQUEST_BODY_EMPTY = "bid list empty";
    public static String NETWORK_INITIALIZATION_FAILED = "network initialization failed : ";
    public static String NETWORK_LOAD_PLACEMENT_EMPTY = "network load placement empty";
    public static String NETWORK_TIME_OUT = "Network Time out";
    public static String ALREADY_LOADING = "Load api called while performing an load process";
    public static String NOT_LOADED_ITEM = "not loaded item or expired loaded item";
    public static String NO_MORE_ITEM = "No More Items To Load";
    public static String SHOW_CALLED_BEFORE_LOAD = "Show called before load";
    public static String ADISCOPE_LOAD_EXCEPTION = "Adiscope Load Exception : ";
    public static String ADISCOPE_SHOW_EXCEPTION = "Adiscope Show Exception : ";
    public static String TIME_LIMIT = "It was time-limited";
    public static String TIME_OUT = "time_out";
    public static String ADID_IS_NOT_AVAILABLE = "adid value is available";

    public static String INTERNAL_ERROR = "Internal error";
    public static String MEDIATION_ERROR = "3rd party mediation network error";
    public static String INITIALIZE_ERROR = "mediaId/mediaSecret must be valid";
    public static String SERVER_SETTING_ERROR = "Server settings are incorrect";
    public static String INVALID_REQUEST = "The request is invalid";
    public static String NETWORK_ERROR = "There is a network problem";
    public static String NO_FILL = "no more to ads show";
    public static String GOOGLE_FAMILY_ERROR = "It is not available because of Google Family Policy";
    public static String INVALID_ADID = "ADID value is invalid";
    public static String NOT_EXIST_IDFA = "IDFA value is invalid";

    public static String LOAD_FAILED = "Ad wasn't ready";

    public static String ADCOLONY_LOAD_FAILED = "adcolony onRequestNotFilled zone id : ";
    public static String IRONSOURCE_LOAD_FAILED = "IronSource Video Load Fail";
    public static String UNITYADS_LOAD_FAILED = "UnityAds Video Load Fail";
    public static String TAPJOY_NOT_AVAILABLE = "TapJoy Content Not Available";
    public static String TAPJOY_NOT_READY_CONTENT = "TapJoy Content Not Ready Content";

    /**
     * Puts the given number after a fixed prefix and adds no unit; for 5000 it returns
     * "clientTimeout : 5000".
     */
    public static String getTimeOutDescription(int time) {
        String timeout = "clientTimeout : " + time;
        return timeout;
    }

    /**
     * Joins a message and a code into one line; TextUtils.isEmpty treats null and "" alike, so
     * either input prints as the word null instead.
     */
    public static String getNetworkDescription(String message, String code) {
        String description = "";

        if ( !TextUtils.isEmpty(message) ) {
            description = "Error Message : " + message;
        } else {
            description = "Error Message : null ,";
        }

        // Worked cases: ("no fill", "3") gives "Error Message : no fill, errorCode : 3", while
        // (null, null) gives "Error Message : null ,, errorCode : null" because the empty-message
        // branch already ends with a comma.
        if ( !TextUtils.isEmpty(code) ) {
            description = description + ", errorCode : " + code;
        } else {
            description = description + ", errorCode : null";
        }

        return description;
    }
}

/*
 * Holds the outcome of completing an offer: a result flag, a numeric code and a message.
 */
package com.fendabex.adiscope.core.model.adv;

public class CompleteOffer {

    /**
     * The same three names and values appear in OfferwallLandingInfo, so a code can be compared
     * against either class's constants.
     */
    public static final int ERR_DUPLICATE_TRANSACTION = 3100;
    public static final int ERR_CAMPAIGN_END = 6100;
    public static final int ERR_NOT_ATTEND = 4100;

    int code;
    boolean result;
    String message;

    public int getCode() {
        return code;
    }

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "CompleteOffer{" +
                "code=" + code +
                ", result=" + result +
                ", message='" + message + '\'' +
                '}';
    }
}

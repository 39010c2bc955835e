/*
 * Fixes the set of error kinds the SDK reports, pairing each with a numeric code and a text taken
 * from AdiscopeDescription. Codes run from 0 to 13 without gaps, in declaration order.
 */
package com.fendabex.adiscope;

public enum AdiscopeError {
    INTERNAL_ERROR(0, AdiscopeDescription.INTERNAL_ERROR),
    MEDIATION_ERROR(1, AdiscopeDescription.MEDIATION_ERROR),
    INITIALIZE_ERROR(2, AdiscopeDescription.INITIALIZE_ERROR),
    SERVER_SETTING_ERROR(3, AdiscopeDescription.SERVER_SETTING_ERROR),
    INVALID_REQUEST(4, AdiscopeDescription.INVALID_REQUEST),
    NETWORK_ERROR(5, AdiscopeDescription.NETWORK_ERROR),
    NO_FILL(6, AdiscopeDescription.NO_FILL),
    TIME_LIMIT(7, AdiscopeDescription.TIME_LIMIT),
    NOT_EXIST_IDFA(8, AdiscopeDescription.NOT_EXIST_IDFA),
    GOOGLE_FAMILY_ERROR(9, AdiscopeDescription.GOOGLE_FAMILY_ERROR),
    INVALID_ADID(10, AdiscopeDescription.INVALID_ADID),
    TIME_OUT(11, AdiscopeDescription.TIME_OUT),
    SHOW_CALLED_BEFORE_LOAD(12, AdiscopeDescription.SHOW_CALLED_BEFORE_LOAD),
    ADID_IS_NOT_AVAILABLE(13, AdiscopeDescription.ADID_IS_NOT_AVAILABLE);


    private final String description;
    private final int code;

    /**
     * Both values are fixed per constant when the enum is initialised.
     */
    AdiscopeError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Prints the code, a colon, two spaces, then the text: NO_FILL prints as "6:  no more to ads
     * show".
     */
    @Override
    public String toString() {
        return code + ":  " + description;
    }
}

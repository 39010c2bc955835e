package com.brareno.device.model;

/**
 * Languages the SDK has push texts for. The constant name is used as a JSON key suffix, for
 * example "title.KOR".
 */
public enum LocalCd {
    KOR("ko"),
    JPN("ja"),
    ZHO("zh"),
    ENG("en");

    /**
     * ISO 639-1 language code, as returned by Locale.getLanguage().
     */
    public final String language;

    LocalCd(String language) {
        this.language = language;
    }

    /**
     * Returns the constant for a language code; ENG for any other language or null.
     */
    public static LocalCd fromLanguage(String language) {
        for (LocalCd localCd : values()) {
            // Case-insensitive, so "KO" matches KOR. equalsIgnoreCase(null) is false, so a null
            // language falls through to ENG.
            if (localCd.language.equalsIgnoreCase(language)) {
                return localCd;
            }
        }
        return ENG;
    }
}

/*
 * Defines ad type strings and static predicates that classify a type string as offerwall or
 * sponsorship. Each predicate returns false for null, and all but isOfferwallCPI_E upper-case the
 * input first, so "cpa" and "CPA" match alike.
 */
package com.fendabex.adiscope.core.model.adv;

public class AdType {
    public static final String ADTYPE_CPI = "CPI";
    public static final String ADTYPE_CPE = "CPE";
    public static final String ADTYPE_CPA = "CPA";
    public static final String ADTYPE_CPS = "CPS";

    /**
     * Sponsorship variants put an SP_ prefix on the base offerwall type names.
     */
    public static final String ADTYPE_SP_CPI = "SP_CPI";
    public static final String ADTYPE_SP_CPE = "SP_CPE";
    public static final String ADTYPE_SP_CPA = "SP_CPA";
    public static final String ADTYPE_SP_CPS = "SP_CPS";


    public static final String OFFERWALL_CONFIG_RECOMMEND = "RECOMMEND";

    /**
     * Only SP_CPA and SP_CPS count here; "SP_CPI" and "SP_CPE" return false even though constants
     * exist for them.
     */
    public static boolean isSponsorship(String adType) {
        // Checking null before toUpperCase keeps the conversion from being called on null; the
        // upper-casing makes the comparison case-insensitive.
        adType = adType == null ? null : adType.toUpperCase();
        return (adType != null &&
                (adType.equals(ADTYPE_SP_CPA) ||
                        adType.equals(ADTYPE_SP_CPS)))
                ;
    }

    public static boolean isSponsorshipCPS(String adType) {
        adType = adType == null ? null : adType.toUpperCase();
        if (adType != null) {
            return adType.equals(ADTYPE_SP_CPS);
        }
        return false;
    }

    public static boolean isSponsorshipCPA(String adType) {
        adType = adType == null ? null : adType.toUpperCase();
        if (adType != null) {
            return adType.equals(ADTYPE_SP_CPA);
        }
        return false;
    }

    /**
     * Matches the four base types only, so a prefixed value such as "SP_CPA" returns false.
     */
    public static boolean isOfferwall(String adType) {
        adType = adType == null ? null : adType.toUpperCase();
        return (adType != null &&
                (adType.equals(ADTYPE_CPI) ||
                        adType.equals(ADTYPE_CPE) ||
                        adType.equals(ADTYPE_CPA) ||
                        adType.equals(ADTYPE_CPS))
        );
    }

    public static boolean isOfferwallCPI(String adType) {
        adType = adType == null ? null : adType.toUpperCase();
        if (adType != null) {
            return adType.equals(ADTYPE_CPI);
        }
        return false;
    }

    public static boolean isOfferwallCPE(String adType) {
        adType = adType == null ? null : adType.toUpperCase();
        if (adType != null) {
            return adType.equals(ADTYPE_CPE);
        }
        return false;
    }

    /**
     * Compares the argument without case conversion, so "CPE" returns true but "cpe" returns
     * false, unlike isOfferwallCPE.
     */
    public static boolean isOfferwallCPI_E(String adType) {
        return (adType != null &&
                (adType.equals(ADTYPE_CPI) ||
                        adType.equals(ADTYPE_CPE))
        );
    }

    public static boolean isOfferwallCPA(String adType) {
        adType = adType == null ? null : adType.toUpperCase();
        if (adType != null) {
            return adType.equals(ADTYPE_CPA);
        }
        return false;
    }

    public static boolean isOfferwallCPS(String adType) {
        adType = adType == null ? null : adType.toUpperCase();
        if (adType != null) {
            return adType.equals(ADTYPE_CPS);
        }
        return false;
    }
}

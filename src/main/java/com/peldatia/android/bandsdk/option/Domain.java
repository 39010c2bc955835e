/*
 * Two constants, BAND and MEMBER, used as an option value.
 */
package com.peldatia.android.bandsdk.option;

public enum Domain {
    BAND,
    MEMBER
}

package com.peldatia.android.bandsdk.option;

/**
 * The name is written into the SQL ORDER BY clause.
 */
public enum SortingOrder {
    /**
     * Renaming a constant changes the SQL text. Only these two names are valid there.
     */
    ASC,
    DESC
}

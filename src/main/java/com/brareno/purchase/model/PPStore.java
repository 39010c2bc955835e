/*
 * Lists the stores a purchase can be made through.
 */
package com.brareno.purchase.model;

public enum PPStore {

    GOOGLEPLAY,

    TSTORE,
}

package com.fendabex.adiscope.core.offerwall.adv.holder;

/**
 * The type Row holder base.
 *
 */
public class RowHolderBase {
    /**
     * The Position.
     */
    public int position;

    /**
     * Instantiates a new Row holder base.
     */
    public RowHolderBase() {
        // -1 marks a holder not yet bound to any list position.
        position = -1;
    }
}

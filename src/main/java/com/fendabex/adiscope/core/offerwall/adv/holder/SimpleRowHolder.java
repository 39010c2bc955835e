package com.fendabex.adiscope.core.offerwall.adv.holder;

/**
 * The type Simple row holder.
 *
 */
public class SimpleRowHolder extends TextRowHolder {
}

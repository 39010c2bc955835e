package com.fendabex.adiscope.core.offerwall.adv.holder;

/**
 * The type Detail row holder.
 *
 */
public class DetailRowHolder extends ImageRowHolder {
}

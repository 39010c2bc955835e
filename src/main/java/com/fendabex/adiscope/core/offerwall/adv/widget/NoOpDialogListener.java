/*
 * Implements both dialog callbacks as empty methods, for callers that must pass a listener but
 * need no action.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.app.DialogFragment;

import com.fendabex.adiscope.core.offerwall.adv.dialog.BaseDialogFragment;

/**
 * The type No op dialog listener.
 *
 */
public class NoOpDialogListener implements BaseDialogFragment.DialogActionListener {

    @Override
    public void onConfirm(DialogFragment df) {

    }

    @Override
    public void onCancel(DialogFragment df) {

    }
}

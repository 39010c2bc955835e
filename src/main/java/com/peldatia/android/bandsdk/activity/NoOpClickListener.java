/*
 * Negative button of the back-press dialog; it does nothing, so the dialog closes and login
 * continues.
 */
package com.peldatia.android.bandsdk.activity;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    NoOpClickListener(BandAuthWebActivity activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}

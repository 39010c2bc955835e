/*
 * Positive button of the back-press dialog. It finishes the login activity with result 1001 and an
 * Intent with no extras, which sets it apart from results 1000 and 1002.
 */
package com.peldatia.android.bandsdk.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
    private BandAuthWebActivity activity;

    ExitConfirmListener(BandAuthWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        activity.setResult(1001, intent);
        activity.finish();
    }
}

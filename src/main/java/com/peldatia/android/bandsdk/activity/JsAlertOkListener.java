/*
 * OK button of a page alert dialog. Confirming the stored JsResult lets the page's script continue
 * past its alert() call.
 */
package com.peldatia.android.bandsdk.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsAlertOkListener implements DialogInterface.OnClickListener {
    private final JsResult result;
 
    JsAlertOkListener(AuthWebChromeClient client, JsResult result) {
        this.result = result;
    }
 
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}

/*
 * Shows JavaScript alert() calls from the login page as native dialogs that cannot be cancelled.
 * It hands the page's JsResult to JsAlertOkListener, so the script resumes only after the user
 * taps OK.
 */
package com.peldatia.android.bandsdk.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class AuthWebChromeClient extends WebChromeClient {
    private final Context context;

    AuthWebChromeClient(BandAuthWebActivity bandAuthWebActivity, Context context) {
        this.context = context;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        new AlertDialog.Builder(context).setTitle("밴드 로그인")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new JsAlertOkListener(this, result))
                .setCancelable(false)
                .create()
                .show();
        // Returning true tells the WebView that the alert is handled here, so it shows no dialog
        // of its own and waits for the JsResult to be confirmed.
        return true;
    }
}

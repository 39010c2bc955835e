/*
 * Hosts the login page in a full-screen WebView. onCreate loads the URI given as the launching
 * Intent's data. AuthWebViewClient catches the final redirect and sets the result, and
 * AuthWebChromeClient renders page alerts. A back press asks for confirmation: ExitConfirmListener
 * finishes with result 1001, and NoOpClickListener leaves the page open. A missing URI ends the
 * activity at once with result 1002.
 */
package com.peldatia.android.bandsdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.peldatia.android.bandsdk.log.BandLogger;
import com.peldatia.android.bandsdk.log.BandLoggerFactory;

import java.util.Locale;

public class BandAuthWebActivity extends Activity {

    /**
     * Shared with AuthWebViewClient, which logs redirect handling through it directly.
     */
    static BandLogger logger = BandLoggerFactory.getLogger(BandAuthWebActivity.class);

    /**
     * A back press never closes the activity by itself; it only opens a confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        String yesText, noText;
        // Only language codes are compared, so a Korean locale from any country gets the Korean
        // strings and every other language gets English.
        if (Locale.KOREAN.getLanguage().equals(Locale.getDefault().getLanguage())) {
            // 한글일 경우
            alertDialogBuilder.setTitle("\ubc34\ub4dc \ub85c\uadf8\uc778 \ucde8\uc18c");
            alertDialogBuilder.setMessage("\ubc34\ub4dc \ub85c\uadf8\uc778\uc744 \ucde8\uc18c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
            yesText = "\uc608";
            noText = "\uc544\ub2c8\uc694";
        } else {
            // 그 외
            alertDialogBuilder.setTitle("Exit");
            alertDialogBuilder.setMessage("Are you sure to want to exit band login?");
            yesText = "Yes";
            noText = "No";
        }

        // 알림창이 책임질 응답 yes, no 버튼 설정
        alertDialogBuilder.setPositiveButton(yesText, new ExitConfirmListener(this));
        alertDialogBuilder.setNegativeButton(noText, new NoOpClickListener(this));
        alertDialogBuilder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.d("onCreate");

        // band 인증위해 사용될 intent 의 uri를 꺼내온다.
        Uri uri = getIntent().getData();

        final WebView webView = new WebView(this);
        webView.setWebViewClient(new AuthWebViewClient(this));
        webView.setWebChromeClient(new AuthWebChromeClient(this, this));

        WebSettings settings = webView.getSettings();
        // JavaScript is enabled so the page's scripts run; without it, onJsAlert in
        // AuthWebChromeClient would never fire.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        // Appends an SDK tag to the WebView's default user agent instead of replacing it.
        String userAgent = settings.getUserAgentString() + String.format(" BAND(game_sdk; %s)", "2.0.5");
        settings.setUserAgentString(userAgent);
        logger.d("user agent : %s", userAgent);

        // Clears all WebView cookies before loading, so cookies left from an earlier session are
        // not sent with the login page.
        CookieManager.getInstance().removeAllCookie();

        if (uri != null) {
            logger.d("BandAuthWebActivity webView.loadUrl : %s", uri);
            webView.loadUrl(uri.toString());
        } else {
            logger.e("uri is null");

            // authorize 과정에서 uri 가 null이면 에러 처리.
            Intent intent = new Intent();
            intent.putExtra("error", "unkown auth error");
            intent.putExtra("error_description", "uri is null");
            setResult(1002, intent);
            // finish() does not end onCreate, so setContentView below still runs with a WebView
            // that loaded nothing.
            finish();
        }

        setContentView(webView);
    }
}

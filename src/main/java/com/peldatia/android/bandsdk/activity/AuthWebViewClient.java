package com.peldatia.android.bandsdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AuthWebViewClient extends WebViewClient {
    private BandAuthWebActivity activity;

    AuthWebViewClient(BandAuthWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // bandsdkinapp:// 스킴의 uri는 여기서 결과로 처리하고 액티비티를 종료한다.
        if (url.startsWith("bandsdkinapp://")) {

            // One Intent carries whichever extras the branch below sets, and it is what the caller
            // receives.
            Intent intent = new Intent();
            try {
                Uri uri = Uri.parse(url);
                BandAuthWebActivity.logger.d("custom scheme request : %s", uri.toString());
                String code = uri.getQueryParameter("code");
                // An empty code counts as missing, so a redirect ending in ?code= falls through to
                // the error checks.
                if (code != null && code.length() > 0) {
                    intent.putExtra("code", code);
                    activity.setResult(1000, intent);
                } else {
                    String errorCode = uri.getQueryParameter("error");
                    String errorDescription = uri.getQueryParameter("error_description");

                    // Only the error parameter is tested, so error_description may be null and is
                    // stored as null.
                    if (errorCode != null) {
                        // authorize error 시에
                        intent.putExtra("error", errorCode);
                        intent.putExtra("error_description", errorDescription);
                        activity.setResult(1002, intent);
                    } else {
                        // code, error 모두 없는 경우
                        intent.putExtra("error", "auth processing error");
                        intent.putExtra("error_description", url + " has no code, error params.");
                        activity.setResult(1002, intent);
                    }

                }
            } catch (Exception e) {
                intent.putExtra("error", "auth processing error");
                intent.putExtra("error_description", e.getMessage());
                activity.setResult(1002, intent);
            }

            // finish() runs after every branch, including the exception path, so each scheme
            // redirect ends the activity with a result already set.
            activity.finish();
            // Returning true stops the WebView from trying to load the custom scheme itself.
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }
}

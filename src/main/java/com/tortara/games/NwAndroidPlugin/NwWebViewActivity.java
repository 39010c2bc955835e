/*
 * Full-screen activity that shows a web page in a WebView over a Unity game and reports back to
 * Unity when it closes. onCreate reads the URL, layout, reload target, game name and orientation
 * from the intent extras, then initViews builds the screen, tints the progress bar per game and
 * loads the URL. PageLoadClient routes every navigation: npsusl commands close the view or open a
 * browser, market and intent links leave the app, and other links load in place only on the
 * starting URL's host. Closing by the exit button, back key or a page command sends reloadTarget
 * to AndroidManager.OnResult and finishes.
 */
package com.tortara.games.NwAndroidPlugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class NwWebViewActivity extends Activity {
    TextView titleView;
    ImageButton exitButton;
    WebView webView;
    String url;
    String layoutName = "";
    String reloadTarget = "";
    String orientation = "";
    String gameName = "";
    ProgressBar progressBar;
    ProgressBar indicatorView;

    /**
     * Shows the progress bar and indicator while a page loads, and hides both on finish or error.
     */
    private class PageLoadClient extends WebViewClient {
        private PageLoadClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            NwWebViewActivity.this.progressBar.setVisibility(View.VISIBLE);
            NwWebViewActivity.this.indicatorView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clears the cache, including disk files, after every page, alongside the
            // LOAD_NO_CACHE setting in initViews.
            view.clearCache(true);
            NwWebViewActivity.this.progressBar.setVisibility(View.GONE);
            NwWebViewActivity.this.indicatorView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            NwWebViewActivity.this.progressBar.setVisibility(View.GONE);
            NwWebViewActivity.this.indicatorView.setVisibility(View.GONE);
        }

        /**
         * Every branch returns true, so the WebView never follows a link itself; the matching
         * branch decides where it goes after stopLoading halts the current load.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.stopLoading();
            if (url.contains("npsusl")) {
                try {
                    Uri uri = Uri.parse(url);
                    if (uri.getScheme().equals("npsusl")) {
                        if (uri.getHost().equals("onWebViewClose")) {
                            String tmpReloadTarget = uri.getQueryParameter("reload");
                            if (!(tmpReloadTarget == null || tmpReloadTarget.isEmpty())) {
                                NwWebViewActivity.this.reloadTarget = uri.getQueryParameter("reload");
                            }
                            NwWebViewActivity.this.onWebViewClose();
                            return true;
                        } else if (uri.getHost().equals("onOpenBrowser")) {
                            // Takes the text after the first url= in the query, so a target keeps
                            // its own parameters: url=A&b=2 gives A&b=2. With no url= in the
                            // query, index 1 is out of range and the catch below handles it.
                            String targetUrl = uri.getQuery().split("url=")[1];
                            if (!(targetUrl == null || targetUrl.isEmpty())) {
                                NwWebViewActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)));
                            }
                            return true;
                        } else {
                            return true;
                        }
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            } else if (url.contains("market://details?id=")) {
                NwWebViewActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } else if (url.contains("intent:")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    if (NwWebViewActivity.this.getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                        NwWebViewActivity.this.startActivity(intent);
                        return true;
                    }
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                    NwWebViewActivity.this.startActivity(marketIntent);
                    return true;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return true;
                }
            } else {
                // Every other link is checked against the host of the URL this activity was opened
                // with.
                loadSameSiteOrBrowse(NwWebViewActivity.this, view, NwWebViewActivity.this.url, url);
                return true;
            }
        }
    }

    /**
     * Loads url in view when it is on the site of trustedUrl; a link to any other site opens in the
     * browser, away from the view's bridges.
     */
    static void loadSameSiteOrBrowse(Activity activity, WebView view, String trustedUrl, String url) {
        // Only hosts are compared, ignoring case, so a different scheme or port on the same host
        // still loads in place. A trusted URL with no host sends every link to the browser.
        String trustedHost = Uri.parse(trustedUrl).getHost();
        if (trustedHost != null && trustedHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
            view.loadUrl(url);
            return;
        }
        // startActivity throws when no app handles the link; the failure is printed, and the view
        // stays on its current page.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in initViews as the page's NwJavascriptBridge object. WebView calls its methods
     * off the UI thread, which is why the Unity send and the close are posted with runOnUiThread.
     */
    public class NwJavascriptBridge {
        @JavascriptInterface
        public void OnMessage(String message, boolean shouldClose) {
            JSONObject reader;
            try {
                // A JSON message with a ChangeScene field sets the reload target reported on
                // close. A message that is not JSON is printed and still forwarded unchanged.
                reader = new JSONObject(message);
                if (reader.has("ChangeScene")) {
                    NwWebViewActivity.this.reloadTarget = reader.getString("ChangeScene");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NwWebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage("AndroidManager", "NwJavascriptBridgeOnMessage", message);
                }
            });
            // Closes after the message has been posted, so Unity receives
            // NwJavascriptBridgeOnMessage before OnResult.
            if (shouldClose) {
                NwWebViewActivity.this.onWebViewClose();
            }
        }
    }

    /**
     * Mirrors the page load percentage, 0 to 100, on the progress bar and logs each step.
     */
    private class ProgressChromeClient extends WebChromeClient {
        private ProgressChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            Log.d("unity", "NwAndroidPlugin. onProgressChanged. newProgress: " + progress);
            NwWebViewActivity.this.progressBar.setProgress(progress);
            super.onProgressChanged(view, progress);
        }
    }

    /**
     * Depends on the fields onCreate filled from the extras: gameName must be non-null for the
     * startsWith checks, and url is loaded here.
     */
    void initViews() {
        Drawable indicatorDrawble;
        String indicatorColor = "#33B5E5";
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        setContentView(R.layout.nwwebview_event);
        this.webView = (WebView) findViewById(R.id.nwWebView_webView);
        this.progressBar = (ProgressBar) findViewById(R.id.nwWebView_progressBar);
        this.indicatorView = (ProgressBar) findViewById(R.id.nwWebView_indicatorView);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Uses a hardware layer on KitKat and later, and a software layer on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (this.gameName.startsWith("Poker")) {
            this.webView.setBackgroundColor(Color.parseColor("#1F253D"));
            // Layer 2 of the progress drawable gets an SRC_IN tint. Names starting Poker, Matgo or
            // Sudda tint it with their own background colour; any other name keeps #33B5E5 on a
            // white background.
            indicatorDrawble = ((LayerDrawable) this.progressBar.getProgressDrawable()).getDrawable(2);
            indicatorColor = "#1F253D";
        } else if (this.gameName.startsWith("Matgo")) {
            this.webView.setBackgroundColor(Color.parseColor("#222430"));
            indicatorDrawble = ((LayerDrawable) this.progressBar.getProgressDrawable()).getDrawable(2);
            indicatorColor = "#222430";
        } else if (this.gameName.startsWith("Sudda")) {
            this.webView.setBackgroundColor(Color.parseColor("#302011"));
            indicatorDrawble = ((LayerDrawable) this.progressBar.getProgressDrawable()).getDrawable(2);
            indicatorColor = "#302011";
        } else {
            this.webView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            indicatorDrawble = ((LayerDrawable) this.progressBar.getProgressDrawable()).getDrawable(2);
        }
        indicatorDrawble.setColorFilter(Color.parseColor(indicatorColor), PorterDuff.Mode.SRC_IN);
        // Must be registered before loadUrl so the first page can already call the bridge.
        this.webView.addJavascriptInterface(new NwJavascriptBridge(), "NwJavascriptBridge");
        this.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.webView.setWebChromeClient(new ProgressChromeClient());
        this.webView.setWebViewClient(new PageLoadClient());
        this.webView.requestFocus(View.FOCUS_DOWN);
        this.webView.loadUrl(this.url);
        this.exitButton = (ImageButton) findViewById(R.id.nwWebView_buttonExit);
        this.exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NwWebViewActivity.this.onWebViewClose();
            }
        });
        this.titleView = (TextView) findViewById(R.id.nwWebView_txt_title);
        // The constant-first equals lets a null layoutName fall through to the empty check, which
        // uses the event title; any other value is shown as the title text itself.
        if ("kGuide".equals(this.layoutName)) {
            this.titleView.setText(getString(R.string.title_guide));
        } else if ("kEvent".equals(this.layoutName)) {
            this.titleView.setText(getString(R.string.title_event));
        } else if ("kNoTopView".equals(this.layoutName)) {
            findViewById(R.id.nwWebView_topView).setVisibility(View.GONE);
        } else if (this.layoutName == null || this.layoutName.isEmpty()) {
            this.titleView.setText(getString(R.string.title_event));
        } else {
            this.titleView.setText(this.layoutName);
        }
    }

    /**
     * Reapplies the immersive full-screen flags each time the window regains focus, since showing
     * the system bars clears them.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the intent carries extras; a missing key yields null for that field.
        this.url = getIntent().getExtras().getString("URL");
        this.layoutName = getIntent().getExtras().getString("LAYOUT");
        this.reloadTarget = getIntent().getExtras().getString("RELOAD");
        this.gameName = getIntent().getExtras().getString("GAMENAME");
        // The call is static, so it turns on content debugging for every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(true);
        this.orientation = getIntent().getExtras().getString("ORIENTATION");
        // An orientation of "p", in any case, forces portrait; any other value or null leaves
        // orientation unchanged.
        if (!(this.orientation == null || !this.orientation.toLowerCase().equals("p"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is back. Back always restores landscape when portrait was forced, reports
        // reloadTarget and finishes, so page history does not keep the activity open. For key code
        // 4 the check below then either calls goBack on the finishing activity when history
        // exists, or passes the key to the default handling.
        if (keyCode == 4) {
            if (!(this.orientation == null || !this.orientation.toLowerCase().equals("p"))) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            UnityPlayer.UnitySendMessage("AndroidManager", "OnResult", this.reloadTarget);
            finish();
        }
        if (keyCode != 4 || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Can be reached from the bridge thread, so the work is posted to the UI thread. It restores
     * landscape when "p" forced portrait, reports reloadTarget to Unity, then finishes.
     */
    public void onWebViewClose() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!(NwWebViewActivity.this.orientation == null || !NwWebViewActivity.this.orientation.toLowerCase().equals("p"))) {
                    NwWebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                UnityPlayer.UnitySendMessage("AndroidManager", "OnResult", NwWebViewActivity.this.reloadTarget);
                NwWebViewActivity.this.finish();
            }
        });
    }
}

/*
 * Tests MainActivity and the web views it opens by calling their public methods under Robolectric.
 * launch builds the activity from a MAIN intent with optional data; idle drains the main looper so
 * posted work runs; unity reads what was sent to Unity from the log tag Unity; started takes the
 * next intent the activity started. Each test begins from a restarted AppProcess, and the package
 * manager, telephony and clipboard are set through Robolectric shadows. Web popups are driven
 * through their WebViewClient and the JavaScript interfaces registered on the WebView.
 */
package com.tortara.games.NwAndroidPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import host.AppProcess;
import host.Host;
import us.sellero.gamecenter.sdk.android.unity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class NwActivityTest {
    @Before
    public void freshProcess() throws Exception {
        // Restarts the app process before each test so state one test leaves in statics does not
        // reach the next.
        AppProcess.restart();
    }

    private static MainActivity launch(String data) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Without data the intent carries no URI.
        if (data != null) intent.setData(Uri.parse(data));
        // Host.prepareDevice runs before the activity is built, so its setup is in place for
        // onCreate.
        Host.prepareDevice();
        // setup takes the activity through create, start and resume.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Drains work posted during startup, such as messages to Unity.
        idle();
        return c.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> unity() {
        List<String> sent = new ArrayList<>();
        // Messages come back in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) sent.add(item.msg);
        return sent;
    }

    private static Intent started(MainActivity a) {
        // Each call removes and returns the oldest started intent not yet read, or null when none
        // is left, so successive calls walk through the launches in order.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void startFailsTheProfileCheckBeforeInit() {
        launch(null);
        // After a plain launch, the first message sent is the profile check failure.
        assertTrue(unity().get(0).startsWith("UnitySendMessage BandSDK.BandManager didFailToCheckProfile {\"result_code\":40060"));
    }

    @Test
    public void packageVersionAndSignatureComeFromThePackageManager() {
        MainActivity a = launch(null);
        install("com.other.game");
        assertTrue(a.checkPackageInstalled("com.other.game"));
        assertFalse(a.checkPackageInstalled("com.absent.game"));
        // The version code and name come from the test app's own package.
        assertEquals(1, a.getVersionCode());
        assertEquals("1.0", a.getVersionName());
        byte[] cert = {1, 2, 3, 4};
        // The signature is set on the package info after launch, and getView returns its bytes.
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).signatures =
                new Signature[] {new Signature(cert)};
        assertEquals(new String(cert), new String(a.getView()));
        assertTrue(a.getViewBottom() > 0);
    }

    @Test
    public void alarmDataFromTheLaunchIntentIsReportedAndReturnedOnce() {
        MainActivity a = launch("com.tortara.games.newmatgob://open?tortara=event/42");
        // The launch data is reported with an empty argument.
        assertTrue(unity().contains("UnitySendMessage AndroidManager OnAlarmNotice "));
        // The data is taken off the intent, so it is not read again.
        assertNull(a.getIntent().getData());
        // The tortara query value is returned the first time and null afterward.
        assertEquals("event/42", a.onAlarmStart());
        assertNull(a.onAlarmStart());
    }

    @Test
    public void alarmDataFromAParentSchemeCarriesFromAndMv() {
        MainActivity a = launch("parent://open?from=poker&mv=event/7");
        // For another scheme, the from and mv values come back as JSON after from|, and the JSON
        // writer escapes the slash in event/7 with a backslash.
        assertEquals("from|{\"from\":\"poker\",\"mv\":\"event\\/7\"}", a.onAlarmStart());
    }

    @Test
    public void launcherDataJoinsTheQueryOfTheLaunchUri() {
        String q = "market=google&skip=1&wdo=2";
        // The values are joined with '|' in the order pp, klp, market, skip, wdo, slot, capskip.
        assertEquals("pp1|k|google|1|2|3|TRUE",
                launch("com.tortara.games.matgo://run?pp=pp1&klp=k&" + q + "&slot=3&capskip=TRUE").setLauncherData());
        // For another scheme, the scheme and host take the first two places, and the missing slot
        // and capskip become 0 and FALSE.
        assertEquals("other|host|google|1|2|0|FALSE", launch("other://host?" + q).setLauncherData());
        // Without skip and wdo the result is empty.
        assertEquals("", launch("other://host?market=google").setLauncherData());
    }

    @Test
    public void appLinkOpensTheAppOneStoreOrPlay() {
        MainActivity a = launch(null);
        install("com.tortara.games.poker");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tortara.games.poker");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.tortara.games.poker", "Main"));
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.tortara.games.poker", "Main"),
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        // The app is installed with a launcher activity, so it is started directly.
        a.onAppLink("com.tortara.games.poker", "market://details?id=com.tortara.games.poker", "GOOGLE");
        idle();
        assertEquals("com.tortara.games.poker", started(a).getComponent().getPackageName());

        // Not installed with T_STORE: the id before the slash goes into a tsto.re web address.
        a.onAppLink("com.absent", "0000123/x", "T_STORE");
        idle();
        assertEquals("http://tsto.re/0000123", started(a).getDataString());

        // Not installed with GOOGLE: the market URL opens in the package com.android.vending.
        a.onAppLink("com.absent", "market://details?id=com.absent", "GOOGLE");
        idle();
        Intent play = started(a);
        assertEquals("com.android.vending", play.getPackage());
        assertEquals("market://details?id=com.absent", play.getDataString());

        // Once that store package is installed, T_STORE sends COLLAB_ACTION with the product view
        // path as a byte array extra.
        install("com.skt.skaf.A000Z00040");
        a.onAppLink("com.absent", "0000123", "T_STORE");
        idle();
        Intent oneStore = started(a);
        assertEquals("COLLAB_ACTION", oneStore.getAction());
        assertEquals("PRODUCT_VIEW/0000123", new String(oneStore.getByteArrayExtra("com.skt.skaf.COL.URI")));
    }

    @Test
    public void recommendedGameLinkCarriesTheReferrer() {
        MainActivity a = launch(null);
        install("com.tortara.games.sudda");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.tortara.games.sudda", "Main"));
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.tortara.games.sudda", "Main"),
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        a.onRecommendGameLink("com.tortara.games.sudda", "com.tortara.games.sudda", "utm=matgo");
        idle();
        // For an installed game the referrer is passed as the intent data ?utm=matgo.
        assertEquals("?utm=matgo", started(a).getDataString());

        a.onRecommendGameLink("com.absent", "com.absent", "utm=matgo");
        idle();
        // Otherwise the referrer is appended to the market URL.
        assertEquals("market://details?id=com.absent&referrer=utm=matgo", started(a).getDataString());

        a.onRecommendGameLink("com.absent", "0000777/x", "");
        idle();
        // As in onAppLink, the part of 0000777/x before the slash goes into a tsto.re address.
        assertEquals("http://tsto.re/0000777", started(a).getDataString());
    }

    @Test
    public void browserAndStoreOpenAViewIntent() {
        MainActivity a = launch(null);
        a.onOpenBrowser("https://event.example.test/a");
        idle();
        Intent browser = started(a);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // With nothing resolving the view intent, no package is set.
        assertNull(browser.getPackage());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://event.example.test/a"));
        // Once a resolver is registered for this exact intent, the same call targets
        // com.android.chrome.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(view, new android.content.pm.ResolveInfo());
        a.onOpenBrowser("https://event.example.test/a");
        idle();
        assertEquals("com.android.chrome", started(a).getPackage());

        a.onOpenStore("market://details?id=com.x", "r1");
        idle();
        // The referrer is added to the store URL as a query parameter.
        assertEquals("market://details?id=com.x&referrer=r1", started(a).getDataString());
    }

    private static MainActivity openPopup(String key, String option) {
        MainActivity a = launch(null);
        // The arguments are the URL, the title key, the result reported on close, the option and
        // the game name.
        a.onOpenWebView("https://event.example.test/e", key, "lobby", option, "Matgo");
        idle();
        return a;
    }

    @Test
    public void webPopupShowsTitleAndClosesWithTheExitButton() {
        MainActivity a = openPopup("kGuide", "");
        // The key kGuide shows as the title Guide.
        assertEquals("Guide", ((TextView) a.findViewById(R.id.nwWebView_txt_title)).getText().toString());
        WebView web = a.findViewById(R.id.nwWebView_webView);
        assertEquals("https://event.example.test/e", shadowOf(web).getLastLoadedUrl());
        a.findViewById(R.id.nwWebView_buttonExit).performClick();
        idle();
        // Closing reports the result given when opening and removes the web view from the layout.
        assertTrue(unity().contains("UnitySendMessage AndroidManager OnResult lobby"));
        assertNull(a.findViewById(R.id.nwWebView_webView));
    }

    @Test
    public void webPopupTitleVariantsAndBackkeyOption() {
        MainActivity a = openPopup("kNoTopView", "backkey");
        // kNoTopView hides both the top bar and its exit button.
        assertEquals(View.GONE, a.findViewById(R.id.nwWebView_topView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.nwWebView_buttonExit).getVisibility());
        // Closes the first popup before a second one opens.
        a.onWebViewClose();
        a.onOpenWebView("https://event.example.test/e", "Coupons", "", "", "Poker");
        idle();
        // A title that is not a k key is shown as given.
        assertEquals("Coupons", ((TextView) a.findViewById(R.id.nwWebView_txt_title)).getText().toString());
    }

    @Test
    public void webPopupLinksCloseOpenTheBrowserAndTheMarket() {
        MainActivity a = openPopup("kEvent", "");
        WebView web = a.findViewById(R.id.nwWebView_webView);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // npsusl links are commands: onOpenBrowser opens its url parameter in a browser intent.
        client.shouldOverrideUrlLoading(web, "npsusl://onOpenBrowser?url=https://shop.example.test/x");
        assertEquals("https://shop.example.test/x", started(a).getDataString());
        client.shouldOverrideUrlLoading(web, "market://details?id=com.tortara.games.poker");
        assertEquals("market://details?id=com.tortara.games.poker", started(a).getDataString());
        // A link on the popup's own host loads inside the web view.
        client.shouldOverrideUrlLoading(web, "https://event.example.test/next");
        assertEquals("https://event.example.test/next", shadowOf(web).getLastLoadedUrl());
        // a link to another site opens in the browser, away from the page's bridges
        client.shouldOverrideUrlLoading(web, "https://news.example.test/story");
        assertEquals("https://news.example.test/story", started(a).getDataString());
        assertEquals("https://event.example.test/next", shadowOf(web).getLastLoadedUrl());
        // onWebViewClose reports its reload value to Unity as the result.
        client.shouldOverrideUrlLoading(web, "npsusl://onWebViewClose?reload=shop");
        idle();
        assertTrue(unity().contains("UnitySendMessage AndroidManager OnResult shop"));
    }

    @Test
    public void purchaseBridgeReportsToUnityAndAnswersTheWebPage() {
        MainActivity a = openPopup("kEvent", "");
        WebView web = a.findViewById(R.id.nwWebView_webView);
        ShadowWebView shadow = shadowOf(web);
        NwActivity.PurchaseBridge bridge = (NwActivity.PurchaseBridge) shadow.getJavascriptInterface("webPurchase");
        // The page passes the product and the names of its success and failure JavaScript
        // functions.
        bridge.purchase("gold_100", "onBuy", "onBuyFail");
        bridge.finishPurchase("txn9", "gold_100");
        idle();
        assertTrue(unity().contains("UnitySendMessage AndroidManager WebViewPurchase gold_100"));
        assertTrue(unity().contains("UnitySendMessage AndroidManager WebViewFinishPurchase txn9|gold_100"));
        // The result text goes to the success function when the flag is "true" and to the failure
        // function when it is "false", as a javascript: URL loaded into the page.
        a.onWebViewPurchaseResult("abcd", "true");
        idle();
        assertEquals("javascript:onBuy('abcd')", shadow.getLastLoadedUrl());
        a.onWebViewPurchaseResult("cancelled", "false");
        idle();
        assertEquals("javascript:onBuyFail('cancelled')", shadow.getLastLoadedUrl());

        bridge.setClipboard("COUPON-1");
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is saved under the clip label nw_clip.
        assertEquals("nw_clip", clip.getPrimaryClip().getDescription().getLabel().toString());
        assertEquals("COUPON-1", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // innerLink reports its path as the result and closes the popup.
        bridge.innerLink("shop/gold");
        idle();
        assertTrue(unity().contains("UnitySendMessage AndroidManager OnResult shop/gold"));
        assertNull(a.findViewById(R.id.nwWebView_webView));
    }

    @Test
    public void videoBridgeAndMessageBridgeReportToUnity() {
        MainActivity a = openPopup("kEvent", "");
        WebView web = a.findViewById(R.id.nwWebView_webView);
        ShadowWebView shadow = shadowOf(web);
        NwActivity.EventVideoBridge video = (NwActivity.EventVideoBridge) shadow.getJavascriptInterface("webAdColony");
        // The video URL goes to Unity; the last two arguments name the page's done and fail
        // functions.
        video.playVideo("https://cdn.example.test/v.mp4", "place1", "onDone", "onFail");
        idle();
        assertTrue(unity().contains("UnitySendMessage AndroidManager PlayVideo https://cdn.example.test/v.mp4"));
        // success calls the done function with no argument, while nofill and timeout call the fail
        // function with -4 and -6.
        a.onVideoAdResult("success");
        idle();
        assertEquals("javascript:onDone()", shadow.getLastLoadedUrl());
        a.onVideoAdResult("nofill");
        idle();
        assertEquals("javascript:onFail(-4)", shadow.getLastLoadedUrl());
        a.onVideoAdResult("timeout");
        idle();
        assertEquals("javascript:onFail(-6)", shadow.getLastLoadedUrl());

        NwActivity.NwJavascriptBridge message = (NwActivity.NwJavascriptBridge) shadow.getJavascriptInterface("NwJavascriptBridge");
        // A ChangeScene message is forwarded whole and also reported as the result Shop.
        message.OnMessage("{\"ChangeScene\":\"Shop\"}", true);
        idle();
        assertTrue(unity().contains("UnitySendMessage AndroidManager NwJavascriptBridgeOnMessage {\"ChangeScene\":\"Shop\"}"));
        assertTrue(unity().contains("UnitySendMessage AndroidManager OnResult Shop"));
    }

    @Test
    public void newWebViewActivityGetsTheExtrasAndReportsOnBack() {
        MainActivity a = launch(null);
        // Unlike onOpenWebView, this starts a separate NwWebViewActivity carrying the values as
        // extras.
        a.onNewOpenWebView("https://event.example.test/g", "kEvent", "lobby", "p", "Sudda");
        idle();
        Intent intent = started(a);
        assertEquals(NwWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent itself builds the activity, so it gets exactly those extras.
        NwWebViewActivity web = Robolectric.buildActivity(NwWebViewActivity.class, intent).setup().get();
        assertEquals("Event", ((TextView) web.findViewById(R.id.nwWebView_txt_title)).getText().toString());
        WebView view = web.findViewById(R.id.nwWebView_webView);
        assertEquals("https://event.example.test/g", shadowOf(view).getLastLoadedUrl());
        // Links to other hosts open a browser here too.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://news.example.test/story");
        assertEquals("https://news.example.test/story", shadowOf(web).getNextStartedActivity().getDataString());
        // Back finishes the activity and reports the result value.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());
        assertTrue(unity().contains("UnitySendMessage AndroidManager OnResult lobby"));
    }

    @Test
    public void shareFileSendsAContentUriThroughAChooser() throws Exception {
        MainActivity a = launch(null);
        File shot = new File(a.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(1);
        }
        // A path to a file that does not exist starts nothing.
        a.shareFileIntent(new File(a.getCacheDir(), "missing.png").getPath());
        idle();
        assertNull(started(a));
        a.shareFileIntent(shot.getPath());
        idle();
        Intent chooser = started(a);
        // The chooser wraps a SEND intent whose stream is a content URI from the app's file
        // provider, not a file path.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.tortara.games.newmatgoB.fileprovider", uri.getAuthority());
    }

    @Test
    public void nativeUtilStaticsWorkOnceTheActivityStarted() {
        MainActivity a = launch(null);
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("+82-10-1234-5678");
        // The line number is normalized: +82 becomes a leading 0 and dashes are dropped, so
        // +82-10-1234-5678 gives 01012345678.
        assertEquals("01012345678", NativeUtil.NativeUtil_GetMyPhoneNymber());
        NativeUtil.NativeUtil_checkMemory();
        // idle runs whatever checkMemory posted to the main looper.
        idle();
        NativeUtil.NativeUtil_setPP(true);
        assertTrue(NativeUtil.NativeUtil_isPP());
        // The test device is not reported as rooted.
        assertFalse(NativeUtil.chekcRooting());

        NwCallback cb = new NwCallback() {
            public void onError(String s) {}
            public void onSuccess(String s) {}
        };
        cb.setCbKey("k");
        // Callbacks are stored by type and cbKey, so a lookup by a different key returns null.
        NativeUtil.setCallback(NativeUtil.WEBVIEW_IAP, cb);
        assertNull(NativeUtil.getCallback(NativeUtil.WEBVIEW_IAP, "other"));
        assertEquals(cb, NativeUtil.getCallback(NativeUtil.WEBVIEW_IAP, "k"));
        // The lookup by type alone returns null here even though a callback is set.
        assertNull(NativeUtil.getCallback(NativeUtil.WEBVIEW_IAP));
    }

    @Test
    public void screenOffAndUnlockReceiversRunOnceEach() {
        MainActivity a = launch(null);
        // The receivers already registered are counted before the broadcasts.
        int before = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        a.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        // Each receiver unregisters itself after it runs, so the count drops by exactly two.
        assertEquals(before - 2, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void activityResultsWithoutThePlatformSdkAreNotClaimed() {
        MainActivity a = launch(null);
        // Without the platform SDK the result is not claimed.
        assertFalse(a.onPPActivityResult(1, 0, null));
        // Passing the same result, with null data, to onActivityResult must not throw.
        a.onActivityResult(1, 0, null);
    }
}

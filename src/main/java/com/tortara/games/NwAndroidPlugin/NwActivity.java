/*
 * Extends the Unity player activity with native services for the game: package and version
 * lookups, signature bytes, launch-link and notification data, store and browser links, image
 * sharing and an in-page web popup. Link data arrives on the intent. isNotifications runs from
 * onCreate and from each onResume, stores the data in the static ALARM_DATA and sends
 * OnAlarmNotice to Unity, which then takes the string once through onAlarmStart. onOpenWebView
 * lays a popup layout over the Unity view and wires three JavaScript bridges into it. Pages answer
 * through those bridges or through npsusl-scheme URLs, and results reach Unity's AndroidManager
 * object through UnitySendMessage. Work that touches views or starts activities is posted with
 * runOnUiThread, since JavascriptInterface methods run on a WebView background thread.
 */
package com.tortara.games.NwAndroidPlugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NwActivity extends UnityPlayerActivity {	
	
	/**
	 * Captured once in onCreate and read by setLauncherData. onNewIntent replaces the activity's
	 * intent but does not touch this field.
	 */
	protected Uri uriData = null; // 인텐트 URI 정보
	/**
	 * Root of the inflated web popup, where null means no popup is showing. onOpenWebView reuses
	 * it when present, and onWebViewClose or innerLink detach it and reset it to null.
	 */
	protected View popupView; // 팝업으로 쓰일 View
	
	// 알람 데이터
	protected static String ALARM_DATA = "";	
	/**
	 * Looked up in onOpenWebView. The web clients show both on page start and hide both on page
	 * finish or load error.
	 */
	ProgressBar progressBar;
	ProgressBar indicatorView;
	
	WebView webView;
	String url;
	TextView titleView;
	ImageButton exitButton;
	String titleKey = "";
	String reloadData = "";
	/**
	 * False only after onOpenWebView received the option "backkey", in any letter case. In that
	 * case the exit button is hidden and disabled.
	 */
	boolean backKeyEnabled = true;
	
	/**
	 * Both are registered in onCreate. Each is set back to null once unregistered, so neither the
	 * receiver itself nor onDestroy unregisters it a second time.
	 */
	ScreenUnlockReceiver screenUnlockReceiver = null; 
	ScreenOffReceiver screenOffReceiver = null;
	
	/**
	 * Exposed to page JavaScript as webPurchase, webAdColony and NwJavascriptBridge. They are
	 * created once in onCreate and attached to each popup WebView.
	 */
	protected PurchaseBridge mBridge = null;
	protected EventVideoBridge mEventVideoBridge = null;
	protected NwJavascriptBridge mNwJavaScriptBridge = null;
	
	/**
	 * 패키지 설치여부 확인
	 * @param packageName
	 * @return 설치 여부
	 * */
	public boolean checkPackageInstalled(String packageName) {
        // Installed means only that the lookup did not throw NameNotFoundException.
        PackageInfo pi = null;
        boolean installed = false;
        try {
        	pi = this.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            installed = true;
        } catch(PackageManager.NameNotFoundException e) {
            installed = false;
        }
         return installed;
	}
	
	/**
	 * 앱 버전정보 코드 추출
	 * @return 버전 코드
	 * */
	public int getVersionCode() {
		// Returns the int versionCode of this app's own package, or 0 if that lookup fails.
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			return pInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * 앱 버전정보 이름 추출
	 * @return 버전 이름
	 * */
	public String getVersionName() {
		// Returns the empty string, not null, when the lookup fails.
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			return pInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 앱 서명 정보 받아오기 함수
	 * */
	public byte[] getView() {
	    // Takes the first entry of the signatures array that GET_SIGNATURES fills for this
	    // package. If the package can't be found, a new 10-byte array is returned instead, so
	    // callers always get a non-null array.
	    byte[] bArr;
	    try {
	        bArr = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getApplicationInfo().packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
	    } catch (NameNotFoundException e) {
	        bArr = new byte[10];
	    }
	    return bArr;
	}
	
	/**
	 * 앱 화면에 보이는 영역의 높이 받아오기
	 * */
	public int getViewBottom() {		
		  // The visible display frame leaves out areas covered by system windows such as the soft
		  // keyboard, so the returned height shrinks while the keyboard is up.
		  Rect rect = new Rect();		
		  Window win = getWindow();  	 		
		  win.getDecorView().getWindowVisibleDisplayFrame(rect);		
		  
		  return rect.height();
	}
	 
	/**
	 * Notifications
	 KEY: tortara
	 VALUE: 스킴을 제외한 이벤트 URL
	 
	 KEY: from, mv
	 VALUE: from=페어런트, mv는 스킴을 제외한 이벤트 URL 
	 예시: (parent)://?mv=페어런트스킴을 제외한 이벤트 URL&from=페어런트 스킴 이름
	 */
	public void isNotifications()	{
		// Called from onCreate and every onResume. If the intent has no data, a value already in
		// ALARM_DATA is still announced to Unity again below.
		if(getIntent() == null) return;
		
		Uri uriData = getIntent().getData();
		if(uriData != null) 
		{
			// from 페어런트, mv (엠뷰) 정보를 다 가지고 있는 경우 Json String형태로 ALARM_DATA로 보내줌 
			// 스킴을 제외한 이벤트 URL
			
			String tortaraString = uriData.getQueryParameter("tortara");
			// A non-empty tortara parameter wins: it is stored as is, and from and mv are not
			// read.
			if(tortaraString != null && !tortaraString.isEmpty()) 
				ALARM_DATA = tortaraString;
			// from, mv : 페어런트 스킴
			// 만들어지는 스트링 포맷 : from|{"from":...,"mv":...}
			else 
			{
				String fromString = uriData.getQueryParameter("from");
				String mvString = uriData.getQueryParameter("mv");
				
				// Both from and mv must be non-empty, otherwise ALARM_DATA keeps its earlier
				// value. Example: ?from=p&mv=ev1 gives from|{"from":"p","mv":"ev1"}, with the keys
				// in insertion order.
				if(fromString != null && !fromString.isEmpty() && mvString != null && !mvString.isEmpty()) 
				{
					StringBuilder sb = new StringBuilder();
					sb.append("from").append("|");
					
					// A JSONException leaves ALARM_DATA unchanged.
					try {
						JSONObject json = new JSONObject();
						json.put("from", fromString);
						json.put("mv", mvString);
						sb.append(json);
						
						ALARM_DATA = sb.toString();
					} catch (JSONException e) {}
				}
			}
		}
		
		// Unity is only notified here; it fetches the payload later through onAlarmStart. Clearing
		// the intent's data keeps the next onResume from parsing the same URI, and onNewIntent
		// installs any newer intent so a fresh link is still seen.
		if(!ALARM_DATA.isEmpty()) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityPlayer.UnitySendMessage("AndroidManager", "OnAlarmNotice", "");
				}
			});
			
			// 중복 수신 방지 
			getIntent().setData(null);
		}
	}
	
	
	/**
	 * Every activity result is also passed to onPPActivityResult, whose boolean return is not used
	 * here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// -- BrareNo 결과 전달 --
		onPPActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 *  저장된 알람 데이터를 한 번만 반환한다.
	 */
	public String onAlarmStart() {
		// Hands the payload out once. The static field is cleared before returning, so a second
		// call yields null until isNotifications stores new data.
		if (ALARM_DATA != null && !ALARM_DATA.isEmpty()) {
			String tempData = ALARM_DATA;
			ALARM_DATA = "";
			return tempData;
		} else 
			return null;
	}

	/**
	 * 3자 어플리케이션 링크
	 * @param packageName
	 * @param marketURL
	 */
	public void onAppLink(final String packageName, final String marketURL, final String eTcl)
	{
		// If the package is installed, its launch intent is used. Otherwise a store intent is
		// built: when eTcl contains T_STORE, the hard-coded store app is used if installed, or
		// else a store web link. For any other eTcl, marketURL opens inside the
		// com.android.vending package.
		this.runOnUiThread(new Runnable(){
			public void run() {
				PackageManager pm = getPackageManager();
				
				Intent i = null;
				try {
					pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
						
					// 지정된 어플리케이션 있음.
					i = pm.getLaunchIntentForPackage(packageName);
						
				} catch (PackageManager.NameNotFoundException e) {
					// eTcl is dereferenced directly, so callers must pass a non-null value.
					if (eTcl.contains("T_STORE")) {
						List<ApplicationInfo> installedApp = pm.getInstalledApplications(0);
						
						boolean isExist = false;
						
						// Every installed package name is scanned for the hard-coded store package
						// as a substring; a match anywhere sets isExist.
						for (int x = 0; x < installedApp.size(); x++) {
							ApplicationInfo in = installedApp.get(x);
							
							if (in.packageName.contains("com.skt.skaf.A000Z00040"))
								isExist = true;
						}
						
						// The store app receives COLLAB_ACTION with PRODUCT_VIEW/ plus marketURL
						// as bytes. Without it, the web link keeps only the part of marketURL
						// before its first slash, so "abc/def" gives the path "abc".
						if (isExist) {
							i = new Intent();
							i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							i.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
							i.setAction("COLLAB_ACTION");
							String uri = "PRODUCT_VIEW/" + marketURL;
							i.putExtra("com.skt.skaf.COL.URI", uri.getBytes());
							i.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
						} else {
							// 국내 원스토어
							Uri link = Uri.parse("http://tsto.re/" + marketURL.split("/")[0]);
							i = new Intent(Intent.ACTION_VIEW);
							i.setData(link);
						}
					} else {
						// 구글플레이 메인
						Uri link = Uri.parse(marketURL);
						i = new Intent(Intent.ACTION_VIEW);
						i.setPackage("com.android.vending");
						i.setData(link);
					}
				}
				
				// When no activity handles the intent, a short toast tells the user to contact
				// support.
				try {
					startActivity(i);
				}
				catch(ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), "해당 페이지를 열 수 없습니다.\n문제가 지속될 경우 고객센터로 문의해 주세요.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// AsyncTask 클래스 미리 로드
    	try
    	{
    		// Class.forName initializes AsyncTask here, on the UI thread, before super.onCreate.
    		// Any Throwable is swallowed so startup carries on.
    		Class.forName("android.os.AsyncTask");
    	}
    	catch(Throwable th){}
    	
    	super.onCreate(savedInstanceState);
    	
    	// 볼륨 컨트롤 설정
    	this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
    	// screen pause 방지
    	getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	// 웹뷰 브릿지셋팅
    	mBridge = new PurchaseBridge();
    	mEventVideoBridge = new EventVideoBridge();
    	mNwJavaScriptBridge = new NwJavascriptBridge();
		
		// Kept for setLauncherData. Later intents delivered through onNewIntent don't update this
		// field.
		uriData = getIntent().getData();
		NativeUtil.initHandler(this);
		screenOffReceiver = new ScreenOffReceiver();
		// The screen-off filter uses the literal action held in ScreenOffReceiver.Screenoff. Each
		// receiver unregisters itself after its first broadcast.
		registerReceiver(screenOffReceiver, new IntentFilter(ScreenOffReceiver.Screenoff));
		screenUnlockReceiver = new ScreenUnlockReceiver();
		registerReceiver(screenUnlockReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    	
    	// Handles notification data carried by the launch intent. onResume calls this again, but
    	// the intent data is cleared once ALARM_DATA is non-empty.
    	isNotifications();
    }
	
	@Override
    protected void onDestroy ()
    {	
        mUnityPlayer.removeAllViews();
        mUnityPlayer.quit();
        super.onDestroy();

        // These null checks matter because either receiver may already have unregistered itself in
        // its onReceive.
        if(screenOffReceiver != null) {
        	this.unregisterReceiver(screenOffReceiver);
        	screenOffReceiver = null;
        }
        
        if(screenUnlockReceiver != null) {
        	this.unregisterReceiver(screenUnlockReceiver);
        	screenUnlockReceiver = null;
        }
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes getIntent return the new intent, so the isNotifications call in the
		// following onResume sees its data.
		super.onNewIntent(intent);
		
		// 새 인텐트 적용
		setIntent(intent);
	}

	/**
	 * Opens the separate NwWebViewActivity rather than the in-activity popup; titleKey travels
	 * under the LAYOUT extra. The intent is built on the caller's thread, and only startActivity
	 * is posted to the UI thread.
	 */
	public void onNewOpenWebView(final String url,final String titleKey,final String reloadData,final String orientation,final String gameName) 
	{		
		final Intent intent = new Intent(NwActivity.this, NwWebViewActivity.class);
		intent.putExtra("URL", url);
		intent.putExtra("LAYOUT", titleKey);
		intent.putExtra("RELOAD", reloadData);
		intent.putExtra("ORIENTATION", orientation);
		intent.putExtra("GAMENAME", gameName);
		
		this.runOnUiThread(new Runnable() {
			public void run() {
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 브라우저 열기 창
	 * @param url
	 */
	public void onOpenBrowser(final String url) 
	{
		this.runOnUiThread(new Runnable() {
			public void run() {				
				try {
					// 브라우저 open
					Intent intent = new Intent(Intent.ACTION_VIEW);
			        intent.setData(Uri.parse(url));
			        // queryIntentActivities with flags -1 checks whether any activity handles the
			        // URL. If one does, the intent is pinned to the browser package named here; if
			        // that package is absent, startActivity throws and the catch shows the long
			        // toast.
			        if(getPackageManager().queryIntentActivities( intent, -1).size() > 0) {
						intent.setPackage("com.android.chrome");
					}
			        startActivity(intent);

				} catch (Exception e) { // 브라우저를 열 수 없는 경우
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "크롬 브라우저에서만 이벤트 참여가 가능합니다.\n크롬 앱을 설치하고 사용 설정을 확인해 주세요", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * 마켓 열기 창
	 * @param url
	 */
	public void onOpenStore(final String url, final String referrer) 
	{
		this.runOnUiThread(new Runnable() {
			public void run() {
				
				try {
					// 마켓 open
					Uri uri = Uri.parse(url + "&referrer=" + referrer);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					
					startActivity(i);
					
				} catch (Exception e) { // 마켓을 열 수 없는 경우
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "해당 페이지를 열 수 없습니다.\n문제가 지속될 경우 고객센터로 문의해 주세요.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * 웹 열기 창
	 * @param urlData
	 */
	public void onOpenWebView(final String urlData, final String key, String rel, String option, final String theme) 
	{		
		// These fields are written on the caller's thread before the runnable is posted. A second
		// call made before the first runnable runs overwrites them, so both runnables see the
		// later values except for their own captured urlData and key.
		url = urlData;
		titleKey = key;
		reloadData = rel;
		backKeyEnabled = true;
		
		// Only the word backkey, in any letter case, disables the exit button. A null option keeps
		// it enabled.
		if(option != null && option.toLowerCase().equals("backkey")) {
			backKeyEnabled = false;
		}
		
		// The popup is attached to the activity that UnityPlayer reports as current.
		final Activity activity = UnityPlayer.currentActivity;
		
		this.runOnUiThread(new Runnable() {
			public void run() {			
				
				// The layout is inflated and attached only when no popup is showing. A repeat call
				// while the popup is open reconfigures the same WebView and loads the new URL into
				// it.
				if(popupView==null){
					LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					popupView = inflater.inflate(R.layout.nwwebview_event, null);
					activity.addContentView(popupView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
				
				// 웹뷰 셋팅
				webView = (WebView)popupView.findViewById(R.id.nwWebView_webView);
				
				// These are looked up through this activity's own view tree rather than through
				// popupView.
				progressBar = (ProgressBar) findViewById(R.id.nwWebView_progressBar);
				indicatorView = (ProgressBar) findViewById(R.id.nwWebView_indicatorView);
				
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);
				// 캐시 사용 안 함
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				
				// API 19 and later render the WebView in a hardware layer; older versions use a
				// software layer.
				if (android.os.Build.VERSION.SDK_INT >= 19){
			        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			    } else {
			        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			    }
				
				// 각 웹 컨텐츠의 테마 대입 - 포커 [Poker] , 맞고 [Matgo] , 섯다 [Sudda] , 그외(기본테마)
				if(theme.startsWith("Poker")) {
					// theme is matched by prefix, so "PokerVip" gets the Poker colours; theme must
					// not be null. Each branch sets the page background and tints layer index 2 of
					// the progress drawable with a colour.
					webView.setBackgroundColor(Color.parseColor("#1F253D"));
					((LayerDrawable)progressBar.getProgressDrawable()).getDrawable(2).setColorFilter(Color.parseColor("#1F253D"), PorterDuff.Mode.SRC_IN);
				}
				else if(theme.startsWith("Matgo")) {
					webView.setBackgroundColor(Color.parseColor("#222430"));
					((LayerDrawable)progressBar.getProgressDrawable()).getDrawable(2).setColorFilter(Color.parseColor("#222430"), PorterDuff.Mode.SRC_IN);
				}
				else if(theme.startsWith("Sudda")) {
					webView.setBackgroundColor(Color.parseColor("#302011"));
					((LayerDrawable)progressBar.getProgressDrawable()).getDrawable(2).setColorFilter(Color.parseColor("#302011"), PorterDuff.Mode.SRC_IN);
				}
				else {
					// Any other theme gets a white page background and a separate accent tint on
					// the progress layer.
					webView.setBackgroundColor(Color.parseColor("#FFFFFF"));
					((LayerDrawable)progressBar.getProgressDrawable()).getDrawable(2).setColorFilter(Color.parseColor("#33B5E5"), PorterDuff.Mode.SRC_IN);
				}
				 
				// Only methods marked @JavascriptInterface can be called from the page. Because of
				// this, EventVideoBridge.finishVideo and its two-argument playVideo can be called
				// only from native code.
				webView.addJavascriptInterface(mBridge, "webPurchase");
		        webView.addJavascriptInterface(mEventVideoBridge, "webAdColony");		        
		        webView.addJavascriptInterface(mNwJavaScriptBridge, "NwJavascriptBridge");
		        
		        // 오버스크롤 꺼줌
		        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		        
				// The chrome client feeds load progress to progressBar. The view client routes
				// navigations and shows or hides both progress views.
				webView.setWebChromeClient(new NwWebChromClient());
				webView.setWebViewClient(new NwWebViewClient());
				
				webView.requestFocus(View.FOCUS_DOWN);
				webView.loadUrl(urlData);
				
				// The exit button closes the popup through onWebViewClose, which also reports
				// reloadData to Unity.
				if(backKeyEnabled) {
					exitButton = (ImageButton) findViewById(R.id.nwWebView_buttonExit);
					exitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onWebViewClose();
						}
					});
				}
				else {
					exitButton = (ImageButton) findViewById(R.id.nwWebView_buttonExit);
					exitButton.setEnabled(false);
					exitButton.setClickable(false);
					exitButton.setVisibility(View.GONE);
				}
				
				
				// key picks the title: kGuide and kEvent map to string resources, and kNoTopView
				// hides the whole top bar. Any other non-empty key is shown literally, and a null
				// or empty key falls back to the event title.
				titleView = (TextView)popupView.findViewById(R.id.nwWebView_txt_title);
				if("kGuide".equals(key)) {
					titleView.setText(getString(R.string.title_guide));
				}
				else if("kEvent".equals(key)) {
					titleView.setText(getString(R.string.title_event));
				}
				else if("kNoTopView".equals(key)) {
					findViewById(R.id.nwWebView_topView).setVisibility(View.GONE);
				}
				else if(key != null && !key.isEmpty()) {
					titleView.setText(key);
				}
				else {
					titleView.setText(getString(R.string.title_event));
				}
			}
		});
	}
	
	@Override
	protected void onPause()
	{		
		super.onPause();
	}
	
	
	/**
	 * 권장 URL 연결 해주는 함수 
	 * 
	 * @param packageName
	 * @param target
	 * @param referrer
	 */
	public void onRecommendGameLink(final String packageName, final String target, final String referrer) {
		
		// If the package is installed, its launch intent starts, with referrer set as the intent
		// data when non-empty. A referrer without '?' gets one added in front, so "a=1" becomes
		// "?a=1". referrer must not be null.
		this.runOnUiThread(new Runnable() {
			public void run() {
				PackageManager pm = getPackageManager();
				
				Intent i = null;
				
				try {
					pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
					
					i = pm.getLaunchIntentForPackage(packageName);
						
					if(!referrer.isEmpty()) {
						String encodedReferrer = referrer;
						
						// 딥링크에 ? 안들어오면 붙이기 
						if(referrer.indexOf("?") == -1)
							encodedReferrer = "?" + referrer;
						
						i.setData(Uri.parse(encodedReferrer));
					}
				}
				catch (PackageManager.NameNotFoundException e) {
					// 패키지명이면 구글플레이 마켓 링크
					if(target.indexOf("com.") != -1) {
						Uri link = Uri.parse("market://details?id=" + target + "&referrer=" + referrer);
						i = new Intent(Intent.ACTION_VIEW, link);
					}
					else {
						// 원스토어 설치여부 확인
						List<ApplicationInfo> installedApp = pm.getInstalledApplications(0);

						boolean isExist = false;

						for (int x = 0; x < installedApp.size(); x++) {
							ApplicationInfo in = installedApp.get(x);
							if (in.packageName.indexOf("com.skt.skaf.A000Z00040") != -1)
								isExist = true;
						}

						if(isExist) {
							i = new Intent();
							i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							i.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
							i.setAction("COLLAB_ACTION");
							String uri = "PRODUCT_VIEW/" + target;
							i.putExtra("com.skt.skaf.COL.URI", uri.getBytes());
							i.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
						}
						else {
							// 국내 원스토어
							Uri link = Uri.parse("http://tsto.re/" + target.split("/")[0]);
							i = new Intent(Intent.ACTION_VIEW, link);
						}
					}
				}
					
				startActivity(i);
			}
		});
	}
	
	@Override
	protected void onResume() {
		// ScreenUnlockReceiver also calls this method directly when the user unlocks the screen,
		// which runs isNotifications again.
		super.onResume();
		
		// 알림 데이터 확인
		isNotifications();
	}
	
	@Override
	public void onStart() {
		super.onStart();

	}
	
	@Override
    public void onStop() {
		super.onStop();

    }
	
	/**
	 * 동영상 광고 결과를 웹뷰에 전달한다.
	 * @param status
	 */
	public void onVideoAdResult(final String status)
	{
		// finishVideo loads script into the WebView, so it is posted to the UI thread. Nothing
		// happens if the bridge was never created.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if( mEventVideoBridge != null ) {
					mEventVideoBridge.finishVideo(status);
				}
			}
		});
	}
	
	/**
	 * 내부 웹뷰를 닫는 함수
	 */
	public void onWebViewClose() {
		// Does nothing when no popup is showing. Otherwise it detaches the popup and sends
		// reloadData as the OnResult argument, so Unity gets OnResult at most once per popup.
		this.runOnUiThread(new Runnable() {
			public void run() {
				if(popupView!=null){
					((ViewGroup)popupView.getParent()).removeView(popupView);
					popupView = null;
					UnityPlayer.UnitySendMessage("AndroidManager", "OnResult", reloadData);
				}
			}
		});
	}
	
	/**
	 * WebView에서 구매를 하고 돌아 왔을 때 구매 결과를 처리한다.
	 * @param receipt
	 * @param success
	 */
	public void onWebViewPurchaseResult(final String receipt, final String success)
	{
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if( mBridge != null )
				{
					// success must be exactly the string "true". Anything else, including null,
					// routes receipt to onError, and the page then sees it through its failure
					// callback.
					if( "true".equals(success) )
						mBridge.apiCallback.onSuccess(receipt);
					else
						mBridge.apiCallback.onError(receipt);
				}
			}
		});
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);	
	}
	
	/**
	 * 런처에서 넘어올 때 넘어왔던 마지막 데이터
	 * @return
	 */
	public String setLauncherData() {
		// Scheme, host and the market, skip and wdo query parameters must all be present,
		// otherwise the empty string is returned.
		if(uriData != null) {
			if(uriData.getScheme() != null && uriData.getHost() != null && 
					uriData.getQueryParameter("market") != null && uriData.getQueryParameter("skip") != null && uriData.getQueryParameter("wdo") != null) {
				
				// A scheme containing com.tortara.games. yields seven fields joined by '|': pp,
				// klp, market, skip, wdo, slot and capskip. StringBuilder writes an absent value
				// as the text null, so ?pp=1&market=g&skip=0&wdo=x gives 1|null|g|0|x|null|null.
				if(uriData.getScheme().contains("com.tortara.games.")) {
					StringBuilder sb = new StringBuilder();
					sb.append(uriData.getQueryParameter("pp")).append("|");
					sb.append(uriData.getQueryParameter("klp")).append("|");
					sb.append(uriData.getQueryParameter("market")).append("|");
					sb.append(uriData.getQueryParameter("skip")).append("|");
					sb.append(uriData.getQueryParameter("wdo")).append("|");
					sb.append(uriData.getQueryParameter("slot")).append("|");
					sb.append(uriData.getQueryParameter("capskip"));
					
					return sb.toString();
				}
				else if(uriData.getScheme() != null && uriData.getHost() != null && 
						uriData.getQueryParameter("market") != null && uriData.getQueryParameter("skip") != null && uriData.getQueryParameter("wdo") != null) {
					// This branch runs whenever the scheme lacks that prefix, since the outer
					// check already guarantees its condition. Scheme and host take the place of pp
					// and klp, and slot and capskip get fixed defaults, as in
					// myapp|open|g|0|x|0|FALSE.
					StringBuilder sb = new StringBuilder();
					sb.append(uriData.getScheme()).append("|");
					sb.append(uriData.getHost()).append("|");
					sb.append(uriData.getQueryParameter("market")).append("|");
					sb.append(uriData.getQueryParameter("skip")).append("|");
					sb.append(uriData.getQueryParameter("wdo")).append("|");
					sb.append("0").append("|"); // 슬롯 정보 기본값 0
					sb.append("FALSE");			// capskip 기본값 FALSE
					
					return sb.toString();
				}
			}
		}
		
		return "";
	}
	
	/**
	 * 이미지 공유 기능
	 * @param path
	 */
	public void shareFileIntent(final String path) {
		// A missing file makes this return without doing anything.
		final Activity activity = this; 
		this.runOnUiThread(new Runnable() {
			public void run() {
				File imageFileToShare = new File(path);
				
				// case. 캡쳐파일이 없는 경우 
				if(!imageFileToShare.exists()) 
					return;
				
				// The authority must match a FileProvider declared for this app, or getUriForFile
				// throws.
				String valueAuthority = getApplicationContext().getPackageName() + ".fileprovider";
				Uri uriForFile = FileProvider.getUriForFile(activity,valueAuthority,imageFileToShare);

				Intent sharingIntent = new Intent();
				sharingIntent.setAction(Intent.ACTION_SEND);
				sharingIntent.setType("image/*");
				sharingIntent.putExtra(Intent.EXTRA_STREAM, uriForFile);

				Intent createChooser = Intent.createChooser(sharingIntent, "작업선택");
				activity.startActivity(createChooser);
			}
		});
	}
	
	/**
	 * Purchases started from a page: purchase stores the page's success and failure JavaScript
	 * function names, then asks Unity to buy the item. Unity reports back through
	 * onWebViewPurchaseResult, which calls WebIAPCallback. WebIAPCallback builds a javascript: URL
	 * and loads it in the current webView.
	 */
	protected class PurchaseBridge {

		/**
		 * Created in the constructor, so onWebViewPurchaseResult can call it without a null check.
		 */
		protected NwCallback apiCallback = null;
		/**
		 * Holds the last script WebIAPCallback built. loadCallbackUrl does nothing while it is
		 * empty.
		 */
		protected String mWebCallbackScript = ""; // 웹뷰에 보여줄 스크립트 
		
		public PurchaseBridge()
		{
			apiCallback = new WebIAPCallback();
		}
		
		public String makeJsCallback(String hexReceipt)
		{
			// Builds name('value'); for example, callback onBuy with receipt ab12 gives
			// javascript:onBuy('ab12').
			return "javascript:" + mJsPurchaseCallback + "('" + hexReceipt + "')";
		}
		
		public String makeJsErrorCallback(String message)
		{
			return "javascript:" + mJsPurchaseFailCallback + "('" + message + "')";
		}
		
		/**
		 * 웹 구매 결과를 돌려줄 JS 함수 이름
		 * 웹에서 webPurchase.purchase(itemId, callback, failCallback) 형태로 호출한다.
		 */
		protected String mJsPurchaseCallback;
		/**
		 * Both names are overwritten on each purchase call, so only the functions from the most
		 * recent call receive a result.
		 */
		protected String mJsPurchaseFailCallback;
		
		@JavascriptInterface
		public void purchase( String itemId, String callback, String failCallback )
		{ 
			final String finalItemId = itemId;
			final String finalCallback = callback;
			final String finalFailCallback = failCallback;
			
			// The names are stored on the UI thread, the same thread where onWebViewPurchaseResult
			// later reads them.
			NwActivity.this.runOnUiThread(new Runnable() {
				@Override 
				public void run() { 
					mJsPurchaseCallback = finalCallback;
					mJsPurchaseFailCallback = finalFailCallback;
					
					UnityPlayer.UnitySendMessage("AndroidManager", "WebViewPurchase", finalItemId);
				} 
			});
		}
		
		@JavascriptInterface
		public void finishPurchase(String txnId, final String productId)
		{
			final String productIdReport = productId;
			final String txnIdReport = txnId;
			NwActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// txnId and productId are joined with '|', for example t1|p1.
					UnityPlayer.UnitySendMessage("AndroidManager", "WebViewFinishPurchase", txnIdReport + "|" + productIdReport);
				}
			});
		}
		
		@JavascriptInterface
		public void innerLink(final String url)
		{
			NwActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Closes the popup without onWebViewClose and sends the page-supplied url, not
					// reloadData, as the OnResult argument. Unity gets OnResult even when no popup
					// was showing.
					if(popupView != null) {
						((ViewGroup)popupView.getParent()).removeView(popupView);
						popupView = null;
					}
					
			        UnityPlayer.UnitySendMessage("AndroidManager", "OnResult", url);
				}
			});
		}
		
		@JavascriptInterface
		public void setClipboard(String text) {
			// API levels below 11 use the older text ClipboardManager. Newer levels set a
			// plain-text ClipData labelled nw_clip.
			if (Build.VERSION.SDK_INT < 11) {
				android.text.ClipboardManager clip = (android.text.ClipboardManager) NwActivity.this
						.getSystemService(Activity.CLIPBOARD_SERVICE);
				clip.setText(text);
			} else {
				android.content.ClipboardManager clip = (android.content.ClipboardManager) NwActivity.this
						.getSystemService(Activity.CLIPBOARD_SERVICE);

				clip.setPrimaryClip(ClipData
						.newPlainText("nw_clip", text));
			}
		}
		
		/**
		 * 콜백 스크립트를 웹뷰 loadUrl로 호출한다.
		 */
		public void loadCallbackUrl()
		{
			// Needs a live webView. It is reached from the UI thread through
			// onWebViewPurchaseResult.
			if( webView != null && !mWebCallbackScript.isEmpty() )
				webView.loadUrl(mWebCallbackScript);
		}
		
		// 구매 결과를 웹뷰 콜백으로 전달
		protected class WebIAPCallback extends NwCallback
		{
			@Override
			public void onSuccess(String hexReceits)
			{
				// The script is stored before loadCallbackUrl runs, because that method reads
				// mWebCallbackScript rather than taking an argument.
				mWebCallbackScript = outerActivity().mBridge.makeJsCallback(hexReceits);
				if( mBridge != null )
					mBridge.loadCallbackUrl();
				
			}
			
			@Override
			public void onError(String error)
			{
				mWebCallbackScript = outerActivity().mBridge.makeJsErrorCallback(error);
				if( mBridge != null )
					mBridge.loadCallbackUrl();
			}
		};
		
		/**
		 * Gives the inner callback class a handle on the enclosing activity.
		 */
		final NwActivity outerActivity()
		{
			return 	NwActivity.this;	
		}
	}
	
	/**
	 * Video ads started from a page: playVideo stores the page's success and failure function
	 * names and asks Unity to play videoUrl. onVideoAdResult later passes a status string to
	 * finishVideo, which calls back into the page.
	 */
	public class EventVideoBridge {
		
		protected String mJsEventVideoCallback;
		protected String mJsEventVideoFailCallback;
		
		public void finishVideo(String result) {
			
			StringBuilder sb = new StringBuilder("javascript:");
			final int SUCCESS = 0;
			final int NO_FILL = -4;
			final int TIME_OUT = -6;
			// Statuses map to codes: success 0, nofill -4, timeout -6, and anything else -1.
			// Success calls callback() with no argument; any other code calls the failure function
			// with the code, so "timeout" gives javascript:fail(-6).
			int errorCode = -1;
			
			switch (result) {
			case "success" : errorCode = SUCCESS; break;
			case "nofill" : errorCode = NO_FILL; break;
			case "timeout" : errorCode = TIME_OUT; break;
			}
			
			if(errorCode == SUCCESS) 
			{
				sb.append(mJsEventVideoCallback);
				sb.append("()");
			}
			else { // 실패
				sb.append(mJsEventVideoFailCallback).append("(").append(errorCode).append(")");
			}
			 
			if (webView != null)
				webView.loadUrl(sb.toString());
		}
		
		/**
		 * Only videoUrl is sent to Unity, as the PlayVideo argument.
		 */
		public void playVideo(String placementId, final String videoUrl) {
			NwActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityPlayer.UnitySendMessage("AndroidManager", "PlayVideo", videoUrl);
				}
			});
		}
		
		@JavascriptInterface
		public void playVideo(String url, String placementID, String callback, String failCallback) {
			// The names are stored before Unity is asked to play, so they are set by the time
			// finishVideo runs. A later playVideo replaces them.
			mJsEventVideoCallback = callback;
			mJsEventVideoFailCallback = failCallback;
			playVideo(placementID, url);
		}
	}
	
	// web page client
	protected class NwWebViewClient extends WebViewClient {
		// 페이지 이동중
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 페이지 이동중이라면 기존 페이지 중지
			view.stopLoading(); 
			
			if(url.contains("npsusl")) {    
				try
				{
					Uri uriData = Uri.parse(url);
					
					if(uriData.getScheme().equals("npsusl")) {
						if(uriData.getHost().equals("onWebViewClose")) {
							String relData = uriData.getQueryParameter("reload");
							if(relData!= null && !relData.isEmpty()) {
								reloadData = uriData.getQueryParameter("reload");
							}
							
							onWebViewClose();
							return true;
						}
						else if(uriData.getHost().equals("onOpenBrowser")) {
							// Splitting on "url=" makes rgd[1] the raw text after the first url=,
							// so a=1&url=Y gives Y.
							String[] rgd = uriData.getQuery().split("url=");
	
							if(rgd[1] != null && !rgd[1].isEmpty()) {
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(rgd[1]));
								startActivity(i);
							}
							
							return true;
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(url.contains("market://details?id=")) {
				// 마켓이동
				Intent i = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
				// Market links leave the WebView and open through ACTION_VIEW.
				startActivity(i);
				
				return true;
			}
			else if(url.contains("intent:")) {
				try
				{
					// 인텐트 이동
					Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					// The parsed intent is narrowed to the BROWSABLE category with no component or
					// selector. If its package has a launch intent, it starts; otherwise the
					// package's market details page opens.
					i.addCategory(Intent.CATEGORY_BROWSABLE);
					i.setComponent(null);
					i.setSelector(null);
			        if (getPackageManager().getLaunchIntentForPackage(i.getPackage()) != null) {
						startActivity(i);
			        }
			        else{
			        	Intent in = new Intent(Intent.ACTION_VIEW);
						in.setData(Uri.parse("market://details?id=" + i.getPackage()));
						startActivity(in);
					}
					
					return true;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else {
				// Any other URL is handed to loadSameSiteOrBrowse together with the base url from
				// the last onOpenWebView call.
				NwWebViewActivity.loadSameSiteOrBrowse(NwActivity.this, view, NwActivity.this.url, url);
				return true;
			}
			
		    // Every path returns true, so the WebView never continues a navigation on its own.
		    // npsusl or intent URLs that fail only end with the stopLoading call above.
		    return true;
		}
		
		// 웹페이지 로드가 시작 되었을 때
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    super.onPageStarted(view, url, favicon);
	    	progressBar.setVisibility(View.VISIBLE);
	    	indicatorView.setVisibility(View.VISIBLE);
		}
		 
		// 웹페이지 로드가 완료 되었을 때
		@Override
		public void onPageFinished(WebView view, String url) {
		    super.onPageFinished(view, url);
		    // The cache is cleared after every finished page, in addition to LOAD_NO_CACHE.
		    view.clearCache(true);
		    progressBar.setVisibility(View.GONE);
		    indicatorView.setVisibility(View.GONE);
		}
		
		// 웹페이지를 로드할때 에러 발생
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			progressBar.setVisibility(View.GONE);
			indicatorView.setVisibility(View.GONE);
		}
	}
	
	// web chrome client
	protected class NwWebChromClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// newProgress runs from 0 to 100 and is passed straight to the bar.
			progressBar.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}
	
	/**
	 * OnMessage stores a ChangeScene value as reloadData and forwards the raw JSON to Unity. It
	 * closes the popup when the page passes true, a parameter that shadows the field of the same
	 * name. For example, {"ChangeScene":"Lobby"} with true sends NwJavascriptBridgeOnMessage first
	 * and then OnResult with Lobby, in the order the two runnables are posted.
	 */
	public class NwJavascriptBridge {		
		@JavascriptInterface 
		public void OnMessage(final String json, boolean backKeyEnabled) {
			try {
				// Invalid JSON is only logged. The raw string is still forwarded to Unity.
				JSONObject e = new JSONObject(json);
				
				if(e.has("ChangeScene")) {
					reloadData = e.getString("ChangeScene");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			NwActivity.this.runOnUiThread(new Runnable() {
				@Override 
				public void run() { 
					UnityPlayer.UnitySendMessage("AndroidManager", "NwJavascriptBridgeOnMessage", json);
				} 
			});
			
			if(backKeyEnabled) {
				onWebViewClose();
			}
		}
	}
	
	protected class ScreenUnlockReceiver extends BroadcastReceiver {		
		@Override
		public void onReceive(Context context, Intent intent) {			
			// The activity's onResume is called directly, and the receiver then unregisters
			// itself, so this happens at most once per onCreate.
			if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				onResume();				
				
				if(screenUnlockReceiver != null) {
					NwActivity.this.unregisterReceiver(screenUnlockReceiver);
					screenUnlockReceiver = null;
				}
			}
		}
	}
	
	protected class ScreenOffReceiver extends BroadcastReceiver {
		
		public static final String Screenoff = "android.intent.action.SCREEN_OFF";
		@Override
		public void onReceive(Context context, Intent intent) {			
			
			// The receiver unregisters itself before checking the action, so only its first
			// broadcast can reach onPause.
			if(screenOffReceiver != null ) {
				unregisterReceiver(screenOffReceiver);
				screenOffReceiver = null;
			}
			
			if (!intent.getAction().equals(Screenoff)) {
				return;
			}
			
			onPause();
		}
	}
	
	
	// --
	// BrareNo 결과 전달 처리
	// --
	
	
	protected boolean onPPActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Looks up a static onActivityResult(int, int, Intent) on a class loaded by name and
		// invokes it with a null receiver. The result is that method's Boolean return, or false
		// when the class or method is missing, the call throws, or a non-Boolean comes back.
		boolean result = false;
		try
		{
			Method onActivityResultMethod = null;
            Class callbackManager = Class.forName( "com.brareno.base.manager.PPCallbackManager" );
            if( callbackManager != null )
            {
            	onActivityResultMethod = callbackManager.getMethod( "onActivityResult", int.class, int.class, Intent.class);
                if( onActivityResultMethod != null )
                {
                	Object activityResult = onActivityResultMethod.invoke( null, requestCode, resultCode, data );
                	if( activityResult != null && activityResult instanceof Boolean )
                	{
                		result = (Boolean)activityResult;
                	}
                }
            }
		}
		catch( Exception e )
		{
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}

/*
 * Parses one push payload JSON into notification settings that callers read back through getters.
 * The constructor runs setPushMessage once. It picks a localized title and content, substitutes
 * the last login nickname, and turns string options such as defaults, vibrates, lights, priority
 * and flags into android.app.Notification values. Missing keys fall back to the field initial
 * values. Colors stay as hex strings and argb converts them on each getter call. isAvailable
 * reports whether type, title and content are present, and callers should check it before the HTML
 * getters, which dereference title and content.
 */
package com.brareno.push.model;

import android.app.Notification;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.brareno.app.util.PPAppUtil;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.device.model.LocalCd;
import com.brareno.device.util.PPDeviceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushContainer {
	private static PPLogger logger = PPLoggerFactory.getLogger(PushContainer.class);
	
	private static final String PP_GCM_TITLE_WORD = "title";
	private static final String PP_GCM_CONTENT_WORD = "content";

	/**
	 * isCustomView treats any color string other than these exact defaults as a request for a
	 * custom layout.
	 */
	private static final String PP_GCM_COLOR_BG_DEFAULT = "FF000000";
	private static final String PP_GCM_COLOR_TITLE_DEFAULT = "FFFFFFFF";
	private static final String PP_GCM_COLOR_CONTENT_DEFAULT = "FFAAAAAA";

	private final Context mContext;
	
	private String mType;
	private long mId;
	private String mTitle;
	private String mContent;
	private String mUrl;
	private String mNotifyBgColorStr;
	private String mTitleColorStr;
	private String mContentColorStr;
	private String mGcmNotificationLargeIcon;
	private String mNotifyBgImageUrl;
	private String mNotifyTopBgImageUrl;
	private String mExtraInfo;
	
	/**
	 * These initial values stay when the payload lacks the matching keys or, for vibration and
	 * lights, when the matching default bit is not set.
	 */
	private int mDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
	private long[] mVibrates = new long[] {500, 500};
	private int[] mLights = new int[]{-1, 0, 0};
	private boolean mOnGoing = false;
	private boolean mAutoCancel = true;
	private boolean mOnlyAlertOnce = true;

	
	private int mPriority = 0;
	private int mBadge = 0;
	private boolean mIncr = false;

	
	public PushContainer(Context context, JSONObject jsonObject) {
		mContext = context;
		setPushMessage(jsonObject);
	}
	
	private void setPushMessage(JSONObject json) {
		mId = json.optLong("id", 0);
		mType = json.optString("type", null);
		
		// Without a plain "title" key, keys suffixed with the device locale code are read, such as
		// "title." plus LocalCd.KOR. Any locale other than KOR, JPN or ZHO reads the ENG keys.
		if (!json.has(PP_GCM_TITLE_WORD)) {	
			LocalCd local = PPDeviceUtil.getLocaleCode();;
	
			if (LocalCd.KOR == local) {
				mTitle = json.optString(PP_GCM_TITLE_WORD + "." + LocalCd.KOR, null);
				mContent = json.optString(PP_GCM_CONTENT_WORD + "." + LocalCd.KOR, null);
				
			} else if (LocalCd.JPN == local) {
				mTitle = json.optString(PP_GCM_TITLE_WORD + "." + LocalCd.JPN, null);
				mContent = json.optString(PP_GCM_CONTENT_WORD + "." + LocalCd.JPN, null);
				
			} else if (LocalCd.ZHO == local) {
				mTitle = json.optString(PP_GCM_TITLE_WORD + "." + LocalCd.ZHO, null);
				mContent = json.optString(PP_GCM_CONTENT_WORD + "." + LocalCd.ZHO, null);
			} else {
			
				mTitle = json.optString(PP_GCM_TITLE_WORD + "." + LocalCd.ENG);
				mContent = json.optString(PP_GCM_CONTENT_WORD + "." + LocalCd.ENG, null);
			}	
		} else {
			mTitle = json.optString(PP_GCM_TITLE_WORD);
			mContent = json.optString(PP_GCM_CONTENT_WORD);
		}
		
		// push 메시지에 닉네임 문자열을 치환해 준다.
		if((mTitle != null && mTitle.contains("{nickname}")) || (mContent != null && mContent.contains("{nickname}"))) {
			String lastNickName = ((PPAuthImpl)(PPAuth.Factory.getInstance())).getLastLoginMemberNickname();
			if(TextUtils.isEmpty(lastNickName)) {
				mContent = null;
				mTitle = null;
			} else {
				if (mTitle != null)
					mTitle = mTitle.replaceAll("\\{nickname[}]", lastNickName);
				if (mContent != null)
					mContent = mContent.replaceAll("\\{nickname[}]", lastNickName);
			}
		}

		mUrl = json.optString("url", null);		

		mNotifyBgColorStr = json.optString("noti_bg_color", PP_GCM_COLOR_BG_DEFAULT);
		mTitleColorStr = json.optString("title_color", PP_GCM_COLOR_TITLE_DEFAULT);
		mContentColorStr = json.optString("content_color", PP_GCM_COLOR_CONTENT_DEFAULT);
		mGcmNotificationLargeIcon = json.optString("gcm_notification_large_icon", null);			
		mNotifyBgImageUrl = json.optString("noti_bg_image_url", null);
		mNotifyTopBgImageUrl = json.optString("noti_top_bg_image_url", null);
		mExtraInfo = json.optString("extra_info", null);
				
		// Tokens are separated by "|", so "vibrate|sound" gives DEFAULT_VIBRATE | DEFAULT_SOUND.
		// "all" anywhere sets DEFAULT_ALL and stops the loop. A string of only unknown tokens
		// yields 0, which drops the initial sound and vibrate bits.
		String receiveDefaults = json.optString("defaults");
		if(!TextUtils.isEmpty(receiveDefaults)) {
			int def = 0;
			
			String[] defaults = receiveDefaults.split("\\|");
			logger.d("defaults : %s, %d", receiveDefaults, defaults.length);
			
			for(String value : defaults) {
				if(value.trim().equals("all")) {
					def = Notification.DEFAULT_ALL;
					break;
				}
				if(value.trim().equals("vibrate")) {
					def |= Notification.DEFAULT_VIBRATE;
				} else if(value.trim().equals("sound")) {
					def |= Notification.DEFAULT_SOUND;
				} else if(value.trim().equals("light")) {
					def |= Notification.DEFAULT_LIGHTS;
				}				
			}
						
			mDefaults = def;
			logger.d("notification options receive : %s",  def);
		}
		
		// The pattern is read only when the vibrate bit is set. A "vibrates" array wins. Otherwise
		// the "push_vibrate" app metadata is parsed as a JSON long array, and failing both, {500,
		// 500} stays.
		if((mDefaults & Notification.DEFAULT_VIBRATE) != 0) {
			JSONArray vibrates = json.optJSONArray("vibrates");
			if(vibrates != null) {
				mVibrates = new long[vibrates.length()];	
				for(int i=0 ; i<vibrates.length(); i++) {
					mVibrates[i] = vibrates.optLong(i);
					logger.d("vibrate %d : %d", i, mVibrates[i]);
				}	
			} else {
				String value = PPAppUtil.getAppMetadata(mContext, "push_vibrate");
				if(!TextUtils.isEmpty(value)) {
					mVibrates = PPGsonManager.getInstance().fromJson(value, long[].class);
				}
			}
		}

		// Lights need exactly three comma-separated parts: a color, then two integers, such as
		// "FF00FF00,1000,500". Any other count keeps the initial triple.
		if((mDefaults & Notification.DEFAULT_LIGHTS) != 0) {
			String lights = json.optString("lights");
			if(!TextUtils.isEmpty(lights)) {
				String[] lightArray = lights.split("\\,");
				if(lightArray.length == 3) {
					mLights = new int[] { argb(lightArray[0]),
							Integer.parseInt(lightArray[1]),
							Integer.parseInt(lightArray[2])};
				}
			}			
		}
		
		// Only the exact string "true" turns a flag on. A missing key uses the default text given
		// here.
		mOnGoing = json.optString("ongoing", "false").equals("true") ? true : false;
		mAutoCancel = json.optString("auto_cancel", "true").equals("true") ? true : false;
		mOnlyAlertOnce = json.optString("only_alert_once", "true").equals("true") ? true : false;
		
		// A missing or unrecognized value maps to PRIORITY_DEFAULT.
		String priority = json.optString("priority", "default");
		if("max".equals(priority)) {
			mPriority = Notification.PRIORITY_MAX;
		} else if("high".equals(priority)) {
			mPriority = Notification.PRIORITY_HIGH;
		} else if ("low".equals(priority)) {
			mPriority = Notification.PRIORITY_LOW;
		} else if ("min".equals(priority)) {
			mPriority = Notification.PRIORITY_MIN;
		} else
			mPriority = Notification.PRIORITY_DEFAULT;
		
	
		// optInt gives 0 when the key is missing or not numeric.
		mBadge = json.optInt("badge");
		mIncr = json.optString("incr", "false").equals("true") ? true : false;
	}

	/**
	 * Packs eight hex digits, two per byte, into an int with the first pair in the top byte, so
	 * "FF102030" gives 0xFF102030. An empty string gives 0; otherwise the string needs at least
	 * eight characters.
	 */
	private int argb(String color) {
		if(color.isEmpty()) return 0;
		
		 int b = (Integer.parseInt(color.substring(0, 2), 16) & 0xFF) << 24; 
		 int g = (Integer.parseInt(color.substring(2, 4), 16) & 0xFF) << 16;
		 int r = (Integer.parseInt(color.substring(4, 6), 16) & 0xFF) << 8;
		 int a = (Integer.parseInt(color.substring(6, 8), 16) & 0xFF);
		
		 return b | g | r | a;
	}
	
	/**
	 * Checked after locale selection and nickname substitution, so a cleared placeholder text also
	 * makes the push unavailable.
	 */
	public boolean isAvailable() {
		return !TextUtils.isEmpty(mType) &&
				!TextUtils.isEmpty(mTitle) &&
				!TextUtils.isEmpty(mContent);
	}

	public long getId() {
		return mId;
	}
	
	public String getType() {
		return mType;
	}
	
	/**
	 * Text is parsed as HTML only if it contains both "<" and "</"; otherwise the raw string is
	 * returned.
	 */
	public CharSequence getTitleForHtml() {
		if(mTitle.contains("<") && mTitle.contains("</") )
			return Html.fromHtml(mTitle);
		return mTitle;
	}
	
	public CharSequence getContentForHtml() {
		if(mContent.contains("<") && mContent.contains("</") )
			return Html.fromHtml(mContent);
		
		return mContent;
	}
	
	/**
	 * Comparison is on raw strings, so "ff000000" counts as non-default even though it parses to
	 * the same value.
	 */
	public boolean isCustomView() {
		if (!PP_GCM_COLOR_BG_DEFAULT.equals(mNotifyBgColorStr))
			return true;
		
		if (!PP_GCM_COLOR_TITLE_DEFAULT.equals(mTitleColorStr))
			return true;
		
		if (!PP_GCM_COLOR_CONTENT_DEFAULT.equals(mContentColorStr))
			return true;
		
		if (!TextUtils.isEmpty(mNotifyBgImageUrl)) 
			return true;
		
		
		if (!TextUtils.isEmpty(mNotifyTopBgImageUrl)) 
			return true;
		
		return false;
	}

	public String getUrl() {
		return mUrl;
	}

	public boolean isOnGoing() {
		return mOnGoing;
	}

	public boolean isAutoCancel() {
		return mAutoCancel;
	}

	public boolean isOnlyAlertOnce() {
		return mOnlyAlertOnce;
	}

	public int getPriority() {
		return mPriority;
	}

	public int getDefaults() {
		return mDefaults;
	}

	public long[] getVibrates() {
		return mVibrates;
	}

	public int[] getLights() {
		return mLights;
	}
	
	

	/**
	 * The stored string is converted on each call, so any parse error in the payload color appears
	 * here and not during setPushMessage.
	 */
	public int getNotifyBgColor() {
		return argb(mNotifyBgColorStr);
	}

	public int getTitleColor() {
		return argb(mTitleColorStr);
	}

	public int getContentColor() {
		return argb(mContentColorStr);
	}

	public String getGcmNotificationLargeIcon() {
		return mGcmNotificationLargeIcon;
	}

	public String getNotifyBgImageUrl() {
		return mNotifyBgImageUrl;
	}

	public String getNotifyTopBgImageUrl() {
		return mNotifyTopBgImageUrl;
	}

	public String getExtraInfo() {
		return mExtraInfo;
	}

	public int getBadge() {
		return mBadge;
	}

	public boolean isIncr() {
		return mIncr;
	}
}

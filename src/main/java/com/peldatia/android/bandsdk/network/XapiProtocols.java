/*
 * Builds request URLs for the x2 user endpoints: the caller's profile, profiles by user key and a
 * lookup by phone number. getApiHost picks the host from BandManagerFactory's ApiMode through this
 * class's own lazily cached mode table, built the same way as in BandProtocols. Unlike there, no
 * apiHost override applies, so these URLs always use one of the fixed hosts.
 */
package com.peldatia.android.bandsdk.network;

import com.peldatia.android.bandsdk.BandManagerFactory;
import com.peldatia.android.bandsdk.constant.BandConstants;
import com.peldatia.android.bandsdk.util.BandStringUtils;

public class XapiProtocols {

	private static int[] apiModeIndexMap;
	
	/**
	 * DEV maps to case 1 and shares the dev gapi host with BandProtocols, and STG maps to 2 and
	 * the test xapi host. REAL maps to 3, which has no case, so it and any unmapped mode left at 0
	 * get the production xapi host.
	 */
	public final static String getApiHost(boolean https){
		StringBuffer url = new StringBuffer();
		url.append(https ? "https://" : "http://");
		switch (getApiModeIndexMap()[BandManagerFactory.getApiMode().ordinal()]) {
			case 1:
				url.append("dev-gapi.sellero.us");
				break;
	
			case 2:
				url.append("test-xapi.sellero.us");
				break;
	
			default:
				url.append("xapi.sellero.us");
				break;
		}
		return url.toString();
	}	

	// Maps each ApiMode ordinal to the case number used by the host switch.
	private static  int[] getApiModeIndexMap()
	{
		int[] indexMap = apiModeIndexMap;
		if (indexMap != null) {
			return indexMap;
		}
		// Slots start at 0, the default case; each try lets a constant missing at run time leave
		// only its own slot unset, and racing first calls build identical maps.
		int[] map = new int[BandConstants.ApiMode.values().length];
		try {
			map[BandConstants.ApiMode.DEV.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[BandConstants.ApiMode.REAL.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			map[BandConstants.ApiMode.STG.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		apiModeIndexMap = map;
		return map;
	}
	

    public static final String profile(String accessToken) {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(getApiHost(true));
    	buffer.append("/x2/users/me?");
    	BandStringUtils.addParam(buffer, "access_token", accessToken);
    	return buffer.toString();
    }
	
	public static String searchUserByPhoneNumber(final String accessToken, final String phoneNumber) {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(getApiHost(true));
        buffer.append("/x2/user_by_phone_number?");
        BandStringUtils.addParam(buffer, "access_token", accessToken);
        BandStringUtils.addParam(buffer, "phone_number", phoneNumber);
        return buffer.toString();
    }
	
	/**
	 * userKeys is passed through as one user_key value, so any joining of several keys is left to
	 * the caller, unlike BandProtocols' list overload.
	 */
	public static String profile(String accessToken, String userKeys) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getApiHost(true));
		buffer.append("/x2/users?");
		BandStringUtils.addParam(buffer, "access_token", accessToken);
		BandStringUtils.addParam(buffer, "user_key", userKeys);
		return buffer.toString();
	}
}

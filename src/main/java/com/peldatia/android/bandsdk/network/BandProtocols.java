/*
 * Builds complete request URLs for OAuth and REST endpoints as strings, without sending anything.
 * Each builder picks a host from the ApiMode that BandManagerFactory reports, or from the apiHost
 * override, and appends a fixed path. It then adds query parameters through
 * BandStringUtils.addParam in a set order. The two token builders also add a timestamp and an
 * HMAC-SHA256 signature, computed by sign over the path and query built so far and keyed with the
 * client secret. The host lookups share one mode-to-case table, cached in a static array on first
 * use.
 */
package com.peldatia.android.bandsdk.network;

import android.util.Base64;

import com.peldatia.android.bandsdk.BandManagerFactory;
import com.peldatia.android.bandsdk.constant.BandConstants;
import com.peldatia.android.bandsdk.exception.BandException;
import com.peldatia.android.bandsdk.util.BandStringUtils;

import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BandProtocols {

	/**
	 * Cache for getApiModeIndexMap; it stays null until the first host lookup and is reused after
	 * that.
	 */
	private static int[] apiModeIndexMap;
	/** "apiHost" of band-sdk.properties: when set, it replaces the API and auth hosts (scheme included). */
	public static String apiHost;
	/**
	 * With apiHost set, the https flag and ApiMode are ignored and the string is used as is. Every
	 * path appended later begins with '/', so an apiHost ending in '/' would yield a doubled
	 * slash.
	 */
	private static String getApiUrl(boolean https){
		if (apiHost != null) return apiHost;
		StringBuffer url  = new StringBuffer();
		url.append( https ? "https://" : "http://");
		// The ApiMode ordinal goes through the table to a case number. DEV gives 1 and the dev
		// host, and STG gives 2 and the staging host. REAL gives 3, which has no case, so it falls
		// to the production host, as does any unmapped mode left at 0.
		switch (getApiModeIndexMap()[BandManagerFactory.getApiMode().ordinal()]) {
			case 1:
				url.append("dev-gapi.sellero.us");
				break;

			case 2:
				url.append("stg-gapi.sellero.us");
				break;

			default:
				url.append("gapi.sellero.us");
				break;
		}
		return url.toString();
	}

	// Maps each ApiMode ordinal to the case number used by the host switches.
	private static int[] getApiModeIndexMap()
	{
		int[] indexMap = apiModeIndexMap;
		if (indexMap != null) {
			return indexMap;
		}
		// Every slot starts at 0, which lands in the default case. Each assignment sits in its own
		// try, so a constant absent from ApiMode at run time raises NoSuchFieldError and leaves
		// only its own slot at 0.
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
		// The check and the store are not synchronized, so two threads may each build a map on
		// first use; both maps hold the same values, so lookups agree whichever is kept.
		apiModeIndexMap = map;
		return map;
	}
	
	/**
	 * Assembles the authorize query with response_type fixed to code, the device's default Locale
	 * as locale and the in-app redirect_uri, then prefixes the auth host. Unlike the token
	 * builders, it adds no timestamp or signature.
	 */
	public static String	getBandAuthUrl(String clientId, String scope, String keyHash){
		StringBuffer url = new StringBuffer();
		url.append("/oauth2/authorize?");
        BandStringUtils.addParam(url, "response_type", "code");
		
		BandStringUtils.addParam(url, "client_id", clientId);
        BandStringUtils.addParam(url, "scope", scope);
        BandStringUtils.addParam(url, "locale", Locale.getDefault().toString());
        BandStringUtils.addParam(url, "key_hash", keyHash);
        BandStringUtils.addParam(url, "redirect_uri", "bandsdkinapp://authorize/app");
		
        return 
        		new StringBuilder("")
        			.append(getAuthUrl(true))
        			.append(url.toString())
        			.toString();
	}
    private static String getAuthUrl(boolean https) {
        if (apiHost != null) return apiHost;
        StringBuffer url = new StringBuffer();
        url.append(https ? "https:" : "http:");
        url.append("//");
        // Uses the same table as getApiUrl but different hosts: case 2 (STG) selects the test-auth
        // host, while REAL and unmapped modes fall to the production auth host.
        switch (getApiModeIndexMap()[BandManagerFactory.getApiMode().ordinal()]) {
        case 1:
            url.append("dev-auth.sellero.us");
            break;

        case 2:
            url.append("test-auth.sellero.us");
            break;

        default:
            url.append("auth.sellero.us");
            break;
        }
        return url.toString();
    }

    /**
     * Builds the authorization-code token URL. The parameters go in alphabetical order, and the
     * signature is computed before the host is prefixed, so the signed text is the path and query
     * alone.
     */
    public static String getTokenFromCodeV2(String clientId, String clientSecret, String code, String scope) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("/oauth2/token?");
        BandStringUtils.addParam(buffer, "auth_version", "1");
        BandStringUtils.addParam(buffer, "client_id", clientId);
        BandStringUtils.addParam(buffer, "code", code);
        BandStringUtils.addParam(buffer, "grant_type", "authorization_code");
        // A null scope leaves the parameter out entirely, so it is also absent from the signed
        // text.
        if (scope != null)
            BandStringUtils.addParam(buffer, "scope", scope);
        // Seconds since the epoch: integer division drops the milliseconds, e.g. 1700000000999 ms
        // becomes 1700000000.
        BandStringUtils.addParam(buffer, "timestamp", (new StringBuilder()).append("").append(System.currentTimeMillis() / 1000L).toString());
        // sign reads the buffer as built so far, so every parameter must be added before this
        // line; a parameter added after it would not be covered by the signature.
        BandStringUtils.addParam(buffer, "signature", sign(clientSecret, buffer.toString()));
        return (new StringBuilder()).append(getAuthUrl(true)).append(buffer.toString()).toString();
    }

    /**
     * Uses the same signing scheme as getTokenFromCodeV2 with grant_type refresh_token. The five
     * signed parameters are again in alphabetical order, and no scope is sent.
     */
    public static final String getTokenFromRefreshV2(String clientId, String clientSecret, String refreshToken) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("/oauth2/token?");
        BandStringUtils.addParam(buffer, "auth_version", "1");
        BandStringUtils.addParam(buffer, "client_id", clientId);
        BandStringUtils.addParam(buffer, "grant_type", "refresh_token");
        BandStringUtils.addParam(buffer, "refresh_token", refreshToken);
        BandStringUtils.addParam(buffer, "timestamp", (new StringBuilder()).append("").append(System.currentTimeMillis() / 1000L).toString());
        BandStringUtils.addParam(buffer, "signature", sign(clientSecret, buffer.toString()));
        return (new StringBuilder()).append(getAuthUrl(true)).append(buffer.toString()).toString();
    }

    public static final String createBand(String accessToken, String bandName) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getApiUrl(true));
        buffer.append("/3rd/v1/band/create?");
        BandStringUtils.addParam(buffer, "access_token", accessToken);
        BandStringUtils.addParam(buffer, "band_name", bandName);
        return buffer.toString();
    }
    
    public static final String listBands(String accessToken){
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(getApiUrl(true));
    	buffer.append("/3rd/v1/bands?");
    	BandStringUtils.addParam(buffer, "access_token", accessToken);
    	return buffer.toString();
    }
    

    public static final String profile(String accessToken) {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(getApiUrl(true));
    	buffer.append("/3rd/v1/profile?");
    	BandStringUtils.addParam(buffer, "access_token", accessToken);
    	return buffer.toString();
    }

    public static final String profile(String accessToken, String userKey) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getApiUrl(true));
        buffer.append("/3rd/v1/profile?");
        BandStringUtils.addParam(buffer, "user_key", userKey);
        BandStringUtils.addParam(buffer, "access_token", accessToken);
        return buffer.toString();
    }
    
    public static final String inviteBand(String accessToken, String bandKey, String invitee) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getApiUrl(true));
        buffer.append("/3rd/v1/band/invite?");
        BandStringUtils.addParam(buffer, "access_token", accessToken);
        BandStringUtils.addParam(buffer, "invitee_key", invitee);
        BandStringUtils.addParam(buffer, "band_key", bandKey);
        return buffer.toString();
    }
   
    public static final String listBandMembers(String accessToken) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getApiUrl(true));
        buffer.append("/3rd/v1/members?");
        BandStringUtils.addParam(buffer, "access_token", accessToken);
        return buffer.toString();
    }
    
    /**
     * Takes bandKey before accessToken and calls the band/members path, while the one-argument
     * overload calls members with only a token.
     */
    public static String listBandMembers(String bandKey, String accessToken) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getApiUrl(true));
        buffer.append("/3rd/v1/band/members?");
        BandStringUtils.addParam(buffer, "access_token", accessToken);
        BandStringUtils.addParam(buffer, "band_key", bandKey);
        return buffer.toString();
    }
    
    /**
     * Joins the keys with commas, e.g. ["a", "b", "c"] becomes a,b,c, and sends them as one
     * band_key value on the same path as the single-key overload. An empty list throws
     * IllegalArgumentException. A null list fails earlier, at size(), with NullPointerException,
     * and a non-String element fails with ClassCastException.
     */
    public static String listBandMembers(List bandKeyList, String accessToken) {
        StringBuffer bandKeyBuffer = new StringBuffer();
        if (bandKeyList.size() <= 0)
            throw new IllegalArgumentException((new StringBuilder()).append("bandKeyList is null or Empty : ").append(bandKeyList).toString());
        bandKeyBuffer.append((String)bandKeyList.get(0));
        for (int i = 1; i < bandKeyList.size(); i++) {
            bandKeyBuffer.append(',');
            bandKeyBuffer.append((String)bandKeyList.get(i));
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append(getApiUrl(true));
        buffer.append("/3rd/v1/band/members?");
        BandStringUtils.addParam(buffer, "access_token", accessToken);
        BandStringUtils.addParam(buffer, "band_key", bandKeyBuffer);
        return buffer.toString();
    }

    public static final String sendInvitation(String accessToken, String userKey, String message, String title, String imageUrl, String customUrl) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getApiUrl(true));
        buffer.append("/3rd/v1/chat/invite?");
        BandStringUtils.addParam(buffer, "access_token", accessToken);
        BandStringUtils.addParam(buffer, "receiver_key", userKey);
        BandStringUtils.addParam(buffer, "message", message);
        BandStringUtils.addParam(buffer, "title", title);
        BandStringUtils.addParam(buffer, "image_url", imageUrl);
        BandStringUtils.addParam(buffer, "custom_url", customUrl);
        return buffer.toString();
    }
    
    /**
     * Takes the same parameters in the same order as sendInvitation; only the path differs,
     * chat/message instead of chat/invite.
     */
    public static final String sendMessage(String accessToken, String userKey, String message, String title, String imageUrl, String customUrl) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getApiUrl(true));
        buffer.append("/3rd/v1/chat/message?");
        BandStringUtils.addParam(buffer, "access_token", accessToken);
        BandStringUtils.addParam(buffer, "receiver_key", userKey);
        BandStringUtils.addParam(buffer, "message", message);
        BandStringUtils.addParam(buffer, "title", title);
        BandStringUtils.addParam(buffer, "image_url", imageUrl);
        BandStringUtils.addParam(buffer, "custom_url", customUrl);
        return buffer.toString();
    }
    
    /**
     * Each query key is fixed by argument position, not by parameter name: phoneNumbers is sent as
     * image_url, pictureFiles as sub_title and attachFiles as sub_text.
     */
    public static final String writePost(String accessToken, String bandKey, String body, String phoneNumbers,			
    									 String pictureFiles, String attachFiles, String customUrl){
        StringBuffer buffer = new StringBuffer();
        buffer.append(getApiUrl(true));
        buffer.append("/3rd/v1/band/post?");
        BandStringUtils.addParam(buffer, "access_token", accessToken);
        BandStringUtils.addParam(buffer, "band_key", bandKey);
        BandStringUtils.addParam(buffer, "body", body);
        BandStringUtils.addParam(buffer, "image_url", phoneNumbers);
        BandStringUtils.addParam(buffer, "sub_title", pictureFiles);
        BandStringUtils.addParam(buffer, "sub_text", attachFiles);
        BandStringUtils.addParam(buffer, "custom_url", customUrl);
        return buffer.toString();
    }
    
    public static String requestJoingBand(String accessToken, String bandKey){
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(getApiUrl(true));
    	buffer.append("/3rd/v1/band/request_joining?");
    	BandStringUtils.addParam(buffer, "access_token", accessToken);
    	BandStringUtils.addParam(buffer, "band_key", bandKey);
    	return buffer.toString();
    }
    
    public static String checkAccessToken(String accessToken){
    	StringBuffer buffer = new StringBuffer();
        buffer.append(getApiUrl(true));
        buffer.append("/3rd/v1/check_access_token?");
        
        BandStringUtils.addParam(buffer, "access_token", accessToken);
        return buffer.toString();
    }
    
    public static String disconnect(String accessToken){
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(getApiUrl(true));
    	buffer.append("/3rd/v1/disconnect?");

    	BandStringUtils.addParam(buffer, "access_token", accessToken);
    	return buffer.toString();
    }
    
    /**
     * This builder and joinFanBand call v2 paths, while getFanBand stays on v1.
     */
    public static String checkIsFanBandMember(String accessToken){
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(getApiUrl(true));
    	buffer.append("/3rd/v2/band/fan/is_member?");

    	BandStringUtils.addParam(buffer, "access_token", accessToken);
    	return buffer.toString();
    }
    
    public static String getFanBand(String accessToken){
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(getApiUrl(true));
    	buffer.append("/3rd/v1/band/fan_band?");

    	BandStringUtils.addParam(buffer, "access_token", accessToken);
    	return buffer.toString();
    }
    
    public static String joinFanBand(String accessToken){
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(getApiUrl(true));
    	buffer.append("/3rd/v2/band/fan/join?");

    	BandStringUtils.addParam(buffer, "access_token", accessToken);
    	
    	return buffer.toString();
    }
    
    /**
     * Goes to the auth host, not the API host, and sends only refresh_token, with no client_id,
     * timestamp or signature.
     */
    public static String invalidateRefreshToken(String refreshToken){
    	StringBuffer buffer = new StringBuffer();
        buffer.append(getAuthUrl(true));
        buffer.append("/oauth2/invalidate_refresh_token?");
        BandStringUtils.addParam(buffer, "refresh_token", refreshToken);
        return buffer.toString();
    }
    
    public static String getQuota(String accessToken){
    	StringBuffer buffer = new StringBuffer();
        buffer.append(getApiUrl(true));
        buffer.append("/3rd/v1/me/quota?");
        BandStringUtils.addParam(buffer, "access_token", accessToken);
        return buffer.toString();
    }
    
    /**
     * Keyed by client_id alone; no access token is added.
     */
    public static String getGameConfigs(String clientId){
    	StringBuffer buffer = new StringBuffer();
        buffer.append(getApiUrl(true));
        buffer.append("/3rd/v1/game/configs?");
        BandStringUtils.addParam(buffer, "client_id", clientId);
        return buffer.toString();
    }
    
    public static String getInviter(String accessToken){
    	StringBuffer buffer = new StringBuffer();
        buffer.append(getApiUrl(true));
        buffer.append("/3rd/v1/me/inviter?");
        BandStringUtils.addParam(buffer, "access_token", accessToken);
        return buffer.toString();
    }
    
    /**
     * Returns the Base64 form of the HMAC-SHA256 of data, keyed with the UTF-8 bytes of
     * clientSecret.
     */
    private static String sign(String clientSecret, String data) {
        // A single trailing '&' is removed before hashing, so the signed text does not end with a
        // separator.
        data = data.toString().replaceAll("&$", "");
        try {
            byte rawKey[] = clientSecret.getBytes("UTF-8");
            SecretKeySpec signingKey = new SecretKeySpec(rawKey, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            byte rawHmac[] = mac.doFinal(data.getBytes("UTF-8"));
            // Flag 0 is Base64.DEFAULT, which keeps line wrapping, so the 44-character encoding of
            // the 32-byte digest is followed by a newline. The output is ASCII, so the platform
            // charset used by new String does not alter it.
            return new String(Base64.encode(rawHmac, 0));
        } catch (Exception e) {
            // Any failure, whether an unsupported encoding, a missing algorithm or a bad key, is
            // rethrown wrapped in BandException. sign declares no checked exception, so
            // BandException must be unchecked.
            throw new BandException(e);
        }
    }
}

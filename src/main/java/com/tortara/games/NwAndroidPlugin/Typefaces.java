/*
 * Loads typefaces from app assets and caches them by asset path in one static table shared across
 * the process, so a font that loaded once is served from memory afterwards.
 */
package com.tortara.games.NwAndroidPlugin;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

/**
 * 폰트 캐시용
 */
public class Typefaces {
	private static final String logTag = "Typefaces";
	private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();
	
    public static Typeface get(Context c, String assetPath) {
    	// Holding the table's lock across the check and the load keeps two threads from both
    	// loading the same path.
    	synchronized (typefaceCache) {
    		if (!typefaceCache.containsKey(assetPath)) {
    			try {
    				Typeface t = Typeface.createFromAsset(c.getAssets(), assetPath);
    				typefaceCache.put(assetPath, t);
    			} catch (Exception e) {
    				Log.e(logTag, "Could not get typeface '" + assetPath
    						+ "' because " + e.getMessage());
    				// A failed load is not cached, so the next call with that path tries again.
    				return null;
    			}
    		}
    		return typefaceCache.get(assetPath);
    	}
    }
}

/*
 * Holds one process-wide theme choice and builds resource names from it, then resolves them to
 * color values or drawable ids through ResId. Every getter reads the same static field, so a
 * setTheme call changes the result of all later lookups.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.content.Context;

import com.fendabex.adiscope.util.ResId;

public class ThemeResources {
	/**
	 * Shared by all callers; BLUE until setTheme picks another.
	 */
	private static Theme theme = Theme.BLUE;
	
	enum Theme {
		BLUE,
		RED,
		BLACK
	}
	
	public static void setTheme(String choiceTheme) {
		try {
			// valueOf needs the exact upper-case constant name; null or any other string throws,
			// and the theme falls back to BLUE.
			theme = Theme.valueOf(choiceTheme);
		} catch (Throwable t) {
			theme = Theme.BLUE;
		}
	}
	
	public static int getThemeColor(Context context, String colorId) {
		// No separator is inserted, so colorId must supply its own: with RED and "_text" the name
		// is theme_red_text.
		final String resName = "theme_" + theme.name().toLowerCase() + colorId;
		return context.getResources().getColor(ResId.getColorId(context, resName));
	}
	
	public static int getThemeDrawable(Context context, String drawableId) {
		final String resName = "theme_" + theme.name().toLowerCase() + drawableId;
		return ResId.getDrawableId(context, resName);
	}
	
	public static int getBaseColor(Context context) {
		final String resName = "theme_" + theme.name().toLowerCase() + "_base_color";
		return context.getResources().getColor(ResId.getColorId(context, resName));
	}
	
	public static int getButtonBackground(Context context) {
		final String resName = "theme_" + theme.name().toLowerCase() + "_bg_3state_btn";
		return ResId.getDrawableId(context, resName);
	}
	
	public static int getBottomRoundButtonBackground(Context context) {
		final String resName = "theme_" + theme.name().toLowerCase() + "_bg_bottom_round_btn";
		return ResId.getDrawableId(context, resName);
	}
	
	public static int getBottomRoundRButtonBackground(Context context) {
		final String resName = "theme_" + theme.name().toLowerCase() + "_bg_bottom_round_r_btn";
		return ResId.getDrawableId(context, resName);
	}
}

package com.tortara.games.NwAndroidPlugin;

public final class R {
	private R() {}

	public static final class attr {
		private attr() {}

		public static final int alpha = 2130903082;
		public static final int close_button_image = 2130903125;
		public static final int default_image = 2130903169;
		public static final int font = 2130903196;
		public static final int fontProviderAuthority = 2130903198;
		public static final int fontProviderCerts = 2130903199;
		public static final int fontProviderFetchStrategy = 2130903200;
		public static final int fontProviderFetchTimeout = 2130903201;
		public static final int fontProviderPackage = 2130903202;
		public static final int fontProviderQuery = 2130903203;
		public static final int fontStyle = 2130903204;
		public static final int fontVariationSettings = 2130903205;
		public static final int fontWeight = 2130903206;
		public static final int fullscreenBackgroundColor = 2130903207;
		public static final int fullscreenTextColor = 2130903208;
		public static final int image_size_index = 2130903222;
		public static final int keep_aspect_ratio = 2130903227;
		public static final int ttcIndex = 2130903353;
	}

	public static final class color {
		private color() {}

		public static final int black_overlay = 2131034144;
		public static final int light_blue_600 = 2131034195;
		public static final int light_blue_900 = 2131034196;
		public static final int light_blue_A200 = 2131034197;
		public static final int light_blue_A400 = 2131034198;
		public static final int notification_action_color_filter = 2131034231;
		public static final int notification_icon_bg_color = 2131034232;
		public static final int ripple_material_light = 2131034330;
		public static final int secondary_text_default_material_light = 2131034332;
		public static final int title_bgcolor = 2131034356;
		public static final int title_text_color = 2131034357;
	}

	public static final class dimen {
		private dimen() {}

		public static final int activity_horizontal_margin = 2131099726;
		public static final int activity_vertical_margin = 2131099727;
		public static final int compat_button_inset_horizontal_material = 2131099749;
		public static final int compat_button_inset_vertical_material = 2131099750;
		public static final int compat_button_padding_horizontal_material = 2131099751;
		public static final int compat_button_padding_vertical_material = 2131099752;
		public static final int compat_control_corner_material = 2131099753;
		public static final int compat_notification_large_icon_max_height = 2131099754;
		public static final int compat_notification_large_icon_max_width = 2131099755;
		public static final int notification_action_icon_size = 2131099776;
		public static final int notification_action_text_size = 2131099777;
		public static final int notification_big_circle_margin = 2131099778;
		public static final int notification_content_margin_start = 2131099779;
		public static final int notification_large_icon_height = 2131099780;
		public static final int notification_large_icon_width = 2131099781;
		public static final int notification_main_column_padding_top = 2131099782;
		public static final int notification_media_narrow_margin = 2131099783;
		public static final int notification_right_icon_size = 2131099784;
		public static final int notification_right_side_padding_top = 2131099785;
		public static final int notification_small_icon_background_padding = 2131099786;
		public static final int notification_small_icon_size_as_large = 2131099787;
		public static final int notification_subtext_size = 2131099788;
		public static final int notification_top_pad = 2131099789;
		public static final int notification_top_pad_large_text = 2131099790;
	}

	public static final class drawable {
		private drawable() {}

		public static final int adpopcorn_pmanglogo = 2131165270;
		public static final int btn_close = 2131165276;
		public static final int notification_action_background = 2131165392;
		public static final int notification_bg = 2131165393;
		public static final int notification_bg_low = 2131165394;
		public static final int notification_bg_low_normal = 2131165395;
		public static final int notification_bg_low_pressed = 2131165396;
		public static final int notification_bg_normal = 2131165397;
		public static final int notification_bg_normal_pressed = 2131165398;
		public static final int notification_icon_background = 2131165399;
		public static final int notification_template_icon_bg = 2131165400;
		public static final int notification_template_icon_low_bg = 2131165401;
		public static final int notification_tile_bg = 2131165402;
		public static final int notify_panel_notification_icon_bg = 2131165403;
	}

	public static final class id {
		private id() {}

		public static final int action_container = 2131230767;
		public static final int action_divider = 2131230769;
		public static final int action_image = 2131230770;
		public static final int action_text = 2131230777;
		public static final int actions = 2131230778;
		public static final int async = 2131230787;
		public static final int blocking = 2131230791;
		public static final int chronometer = 2131230813;
		public static final int forever = 2131230857;
		public static final int height = 2131230860;
		public static final int icon = 2131230863;
		public static final int icon_group = 2131230864;
		public static final int info = 2131230868;
		public static final int italic = 2131230870;
		public static final int line1 = 2131230907;
		public static final int line3 = 2131230908;
		public static final int none = 2131230971;
		public static final int normal = 2131230972;
		public static final int notification_background = 2131230973;
		public static final int notification_main_column = 2131230974;
		public static final int notification_main_column_container = 2131230975;
		public static final int nwWebView_buttonExit = 2131230976;
		public static final int nwWebView_indicatorView = 2131230977;
		public static final int nwWebView_progressBar = 2131230978;
		public static final int nwWebView_topView = 2131230979;
		public static final int nwWebView_txt_title = 2131230980;
		public static final int nwWebView_webView = 2131230981;
		public static final int nwWebView_webViewParent = 2131230982;
		public static final int right_icon = 2131231123;
		public static final int right_side = 2131231124;
		public static final int tag_transition_group = 2131231164;
		public static final int tag_unhandled_key_event_manager = 2131231165;
		public static final int tag_unhandled_key_listeners = 2131231166;
		public static final int text = 2131231167;
		public static final int text2 = 2131231168;
		public static final int time = 2131231172;
		public static final int title = 2131231173;
		public static final int web_view_root = 2131231217;
		public static final int width = 2131231222;
	}

	public static final class integer {
		private integer() {}

		public static final int status_bar_notification_info_maxnum = 2131296261;
	}

	public static final class layout {
		private layout() {}

		public static final int activity_nw = 2131427357;
		public static final int notification_action = 2131427383;
		public static final int notification_action_tombstone = 2131427384;
		public static final int notification_template_custom_big = 2131427391;
		public static final int notification_template_icon_group = 2131427392;
		public static final int notification_template_part_chronometer = 2131427396;
		public static final int notification_template_part_time = 2131427397;
		public static final int nwwebview_event = 2131427425;
	}

	public static final class menu {
		private menu() {}

		public static final int nw = 2131492865;
	}

	public static final class raw {
		private raw() {}

		public static final int gcm_notification_sound = 2131623936;
	}

	public static final class string {
		private string() {}

		public static final int status_bar_notification_info_overflow = 2131689923;
		public static final int title_event = 2131689924;
		public static final int title_guide = 2131689925;
	}

	public static final class style {
		private style() {}

		public static final int NwWebViewStyle = 2131755178;
		public static final int TextAppearance_Compat_Notification = 2131755254;
		public static final int TextAppearance_Compat_Notification_Info = 2131755255;
		public static final int TextAppearance_Compat_Notification_Line2 = 2131755257;
		public static final int TextAppearance_Compat_Notification_Time = 2131755260;
		public static final int TextAppearance_Compat_Notification_Title = 2131755262;
		public static final int ThemeOverlay_NwAndroidPlugin_FullscreenContainer = 2131755298;
		public static final int Widget_Compat_NotificationActionContainer = 2131755374;
		public static final int Widget_Compat_NotificationActionText = 2131755375;
	}

	public static final class styleable {
		private styleable() {}

		public static final int[] ColorStateListItem = { 16843173, 16843551, 2130903082 };
		public static final int ColorStateListItem_alpha = 2;
		public static final int ColorStateListItem_android_alpha = 1;
		public static final int ColorStateListItem_android_color = 0;
		public static final int[] FontFamily = { 2130903198, 2130903199, 2130903200, 2130903201, 2130903202, 2130903203, };
		public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903196, 2130903204, 2130903205, 2130903206, 2130903353, };
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontVariationSettings = 4;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_android_ttcIndex = 3;
		public static final int FontFamilyFont_font = 5;
		public static final int FontFamilyFont_fontStyle = 6;
		public static final int FontFamilyFont_fontVariationSettings = 7;
		public static final int FontFamilyFont_fontWeight = 8;
		public static final int FontFamilyFont_ttcIndex = 9;
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int[] FullscreenAttrs = { 2130903207, 2130903208, };
		public static final int FullscreenAttrs_fullscreenBackgroundColor = 0;
		public static final int FullscreenAttrs_fullscreenTextColor = 1;
		public static final int[] GradientColor = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051, };
		public static final int GradientColorItem_android_color = 0;
		public static final int GradientColorItem_android_offset = 1;
		public static final int[] GradientColorItem = { 16843173, 16844052, };
		public static final int GradientColor_android_centerColor = 7;
		public static final int GradientColor_android_centerX = 3;
		public static final int GradientColor_android_centerY = 4;
		public static final int GradientColor_android_endColor = 1;
		public static final int GradientColor_android_endX = 10;
		public static final int GradientColor_android_endY = 11;
		public static final int GradientColor_android_gradientRadius = 5;
		public static final int GradientColor_android_startColor = 0;
		public static final int GradientColor_android_startX = 8;
		public static final int GradientColor_android_startY = 9;
		public static final int GradientColor_android_tileMode = 6;
		public static final int GradientColor_android_type = 2;
		public static final int[] adfresca = { 2130903125, 2130903169, 2130903222, 2130903227, };
		public static final int adfresca_close_button_image = 0;
		public static final int adfresca_default_image = 1;
		public static final int adfresca_image_size_index = 2;
		public static final int adfresca_keep_aspect_ratio = 3;
	}

	public static final class xml {
		private xml() {}

		public static final int file_paths = 2131886081;
	}
}

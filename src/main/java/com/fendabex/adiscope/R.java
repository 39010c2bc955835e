package com.fendabex.adiscope;

public final class R {
    private R() {}

    public static final class anim {

        private anim() {}

        public static final int mintegral_reward_activity_open = 2130771993;
        public static final int mintegral_reward_activity_stay = 2130771994;
    }

    public static final class color {

        private color() {}

        public static final int mintegral_reward_black = 2131034211;
        public static final int mintegral_reward_cta_bg = 2131034212;
        public static final int mintegral_reward_desc_textcolor = 2131034213;
        public static final int mintegral_reward_endcard_hor_bg = 2131034214;
        public static final int mintegral_reward_endcard_land_bg = 2131034215;
        public static final int mintegral_reward_endcard_line_bg = 2131034216;
        public static final int mintegral_reward_endcard_vast_bg = 2131034217;
        public static final int mintegral_reward_minicard_bg = 2131034218;
        public static final int mintegral_reward_six_black_transparent = 2131034219;
        public static final int mintegral_reward_title_textcolor = 2131034220;
        public static final int mintegral_reward_white = 2131034221;
        public static final int mintegral_video_common_alertview_bg = 2131034222;
        public static final int mintegral_video_common_alertview_cancel_button_bg_default = 2131034223;
        public static final int mintegral_video_common_alertview_cancel_button_bg_pressed = 2131034224;
        public static final int mintegral_video_common_alertview_cancel_button_textcolor = 2131034225;
        public static final int mintegral_video_common_alertview_confirm_button_bg_default = 2131034226;
        public static final int mintegral_video_common_alertview_confirm_button_bg_pressed = 2131034227;
        public static final int mintegral_video_common_alertview_confirm_button_textcolor = 2131034228;
        public static final int mintegral_video_common_alertview_content_textcolor = 2131034229;
        public static final int mintegral_video_common_alertview_title_textcolor = 2131034230;
        public static final int nps_bgcolor = 2131034234;
        public static final int nps_black_alpha10 = 2131034235;
        public static final int nps_black_text = 2131034236;
        public static final int nps_blue = 2131034237;
        public static final int nps_blue_pressed = 2131034238;
        public static final int nps_dark_gray = 2131034239;
        public static final int nps_dark_gray2 = 2131034240;
        public static final int nps_gray = 2131034241;
        public static final int nps_line_color = 2131034242;
        public static final int nps_text_asterisk = 2131034243;
        public static final int nps_text_gray_black = 2131034244;
        public static final int nps_text_gray_gray_black = 2131034245;
        public static final int nps_text_gray_gray_black2 = 2131034246;
        public static final int nps_text_red = 2131034247;
        public static final int nps_title_text_color = 2131034248;
        public static final int nps_transparent = 2131034249;
        public static final int nps_white = 2131034250;
        public static final int nps_white_transparent = 2131034251;
        public static final int nps_yellow = 2131034252;
        public static final int theme_black_base_color = 2131034341;
        public static final int theme_black_btn_text_color = 2131034342;
        public static final int theme_black_title_color = 2131034343;
        public static final int theme_black_title_disable_color = 2131034344;
        public static final int theme_black_unselect_color = 2131034345;
        public static final int theme_blue_base_color = 2131034346;
        public static final int theme_blue_btn_text_color = 2131034347;
        public static final int theme_blue_title_color = 2131034348;
        public static final int theme_blue_title_disable_color = 2131034349;
        public static final int theme_blue_unselect_color = 2131034350;
        public static final int theme_red_base_color = 2131034351;
        public static final int theme_red_btn_text_color = 2131034352;
        public static final int theme_red_title_color = 2131034353;
        public static final int theme_red_title_disable_color = 2131034354;
        public static final int theme_red_unselect_color = 2131034355;
    }

    public static final class dimen {

        private dimen() {}

        public static final int mintegral_video_common_alertview_bg_padding = 2131099765;
        public static final int mintegral_video_common_alertview_button_height = 2131099766;
        public static final int mintegral_video_common_alertview_button_margintop = 2131099767;
        public static final int mintegral_video_common_alertview_button_radius = 2131099768;
        public static final int mintegral_video_common_alertview_button_textsize = 2131099769;
        public static final int mintegral_video_common_alertview_button_width = 2131099770;
        public static final int mintegral_video_common_alertview_content_margintop = 2131099771;
        public static final int mintegral_video_common_alertview_content_size = 2131099772;
        public static final int mintegral_video_common_alertview_contentview_maxwidth = 2131099773;
        public static final int mintegral_video_common_alertview_contentview_minwidth = 2131099774;
        public static final int mintegral_video_common_alertview_title_size = 2131099775;
        public static final int nps_dialog_ending_popup_margin_bottom = 2131099791;
        public static final int nps_dialog_ending_popup_margin_top = 2131099792;
        public static final int nps_dialog_ending_popup_margin_width = 2131099793;
        public static final int nps_dialog_full_screen_popup_margin_height = 2131099794;
        public static final int nps_dialog_full_screen_popup_margin_width = 2131099795;
    }

    public static final class drawable {

        private drawable() {}

        public static final int mintegral_cm_alertview_bg = 2131165338;
        public static final int mintegral_cm_alertview_cancel_bg = 2131165339;
        public static final int mintegral_cm_alertview_cancel_bg_nor = 2131165340;
        public static final int mintegral_cm_alertview_cancel_bg_pressed = 2131165341;
        public static final int mintegral_cm_alertview_confirm_bg = 2131165342;
        public static final int mintegral_cm_alertview_confirm_bg_nor = 2131165343;
        public static final int mintegral_cm_alertview_confirm_bg_pressed = 2131165344;
        public static final int mintegral_cm_backward = 2131165345;
        public static final int mintegral_cm_backward_disabled = 2131165346;
        public static final int mintegral_cm_backward_nor = 2131165347;
        public static final int mintegral_cm_backward_selected = 2131165348;
        public static final int mintegral_cm_end_animation = 2131165349;
        public static final int mintegral_cm_exits = 2131165350;
        public static final int mintegral_cm_exits_nor = 2131165351;
        public static final int mintegral_cm_exits_selected = 2131165352;
        public static final int mintegral_cm_forward = 2131165353;
        public static final int mintegral_cm_forward_disabled = 2131165354;
        public static final int mintegral_cm_forward_nor = 2131165355;
        public static final int mintegral_cm_forward_selected = 2131165356;
        public static final int mintegral_cm_head = 2131165357;
        public static final int mintegral_cm_highlight = 2131165358;
        public static final int mintegral_cm_progress = 2131165359;
        public static final int mintegral_cm_refresh = 2131165360;
        public static final int mintegral_cm_refresh_nor = 2131165361;
        public static final int mintegral_cm_refresh_selected = 2131165362;
        public static final int mintegral_cm_tail = 2131165363;
        public static final int mintegral_reward_activity_ad_end_land_des_rl_hot = 2131165364;
        public static final int mintegral_reward_close = 2131165365;
        public static final int mintegral_reward_close_ec = 2131165366;
        public static final int mintegral_reward_end_close_shape_oval = 2131165367;
        public static final int mintegral_reward_end_land_shape = 2131165368;
        public static final int mintegral_reward_end_pager_logo = 2131165369;
        public static final int mintegral_reward_end_shape_oval = 2131165370;
        public static final int mintegral_reward_flag_cn = 2131165371;
        public static final int mintegral_reward_flag_en = 2131165372;
        public static final int mintegral_reward_notice = 2131165373;
        public static final int mintegral_reward_shape_end_pager = 2131165374;
        public static final int mintegral_reward_shape_progress = 2131165375;
        public static final int mintegral_reward_sound_close = 2131165376;
        public static final int mintegral_reward_sound_open = 2131165377;
        public static final int mintegral_reward_user = 2131165378;
        public static final int mintegral_reward_vast_end_close = 2131165379;
        public static final int mintegral_reward_vast_end_ok = 2131165380;
        public static final int mintegral_video_common_alertview_bg = 2131165381;
        public static final int mintegral_video_common_alertview_cancel_bg = 2131165382;
        public static final int mintegral_video_common_alertview_cancel_bg_nor = 2131165383;
        public static final int mintegral_video_common_alertview_cancel_bg_pressed = 2131165384;
        public static final int mintegral_video_common_alertview_confirm_bg = 2131165385;
        public static final int mintegral_video_common_alertview_confirm_bg_nor = 2131165386;
        public static final int mintegral_video_common_alertview_confirm_bg_pressed = 2131165387;
        public static final int mintegral_video_common_full_star = 2131165388;
        public static final int mintegral_video_common_full_while_star = 2131165389;
        public static final int mintegral_video_common_half_star = 2131165390;
        public static final int nps_adiscope_logo = 2131165404;
        public static final int nps_bg_dialog_btn = 2131165405;
        public static final int nps_bg_dialog_content = 2131165406;
        public static final int nps_bg_dialog_round_l_btn = 2131165407;
        public static final int nps_bg_dialog_round_r_btn = 2131165408;
        public static final int nps_bg_disable_btn = 2131165409;
        public static final int nps_bg_gray_rect = 2131165410;
        public static final int nps_bg_gray_roundrect = 2131165411;
        public static final int nps_bg_inquiry_edit = 2131165412;
        public static final int nps_bg_layout_pressed_btn = 2131165413;
        public static final int nps_bg_rounding = 2131165414;
        public static final int nps_bg_sponsorship_item_gradation = 2131165415;
        public static final int nps_ic_attention = 2131165416;
        public static final int nps_ic_black_back_arrow = 2131165417;
        public static final int nps_ic_check_off = 2131165418;
        public static final int nps_ic_check_off_small = 2131165419;
        public static final int nps_ic_close = 2131165420;
        public static final int nps_ic_face = 2131165421;
        public static final int nps_ic_face_circle = 2131165422;
        public static final int nps_ic_face_rectangle = 2131165423;
        public static final int nps_ic_hot = 2131165424;
        public static final int nps_ic_hot_top = 2131165425;
        public static final int nps_ic_item_type_event = 2131165426;
        public static final int nps_ic_item_type_event_dark = 2131165427;
        public static final int nps_ic_item_type_install = 2131165428;
        public static final int nps_ic_item_type_install_dark = 2131165429;
        public static final int nps_ic_sticker_deadline = 2131165430;
        public static final int nps_ic_sticker_deadline_2 = 2131165431;
        public static final int nps_ic_sticker_participating = 2131165432;
        public static final int nps_ic_sticker_participating_2 = 2131165433;
        public static final int nps_ic_sticker_success = 2131165434;
        public static final int nps_ic_sticker_success_2 = 2131165435;
        public static final int nps_ic_white_back_arrow = 2131165436;
        public static final int theme_black_bg_3state_btn = 2131165608;
        public static final int theme_black_bg_bottom_round_btn = 2131165609;
        public static final int theme_black_bg_bottom_round_r_btn = 2131165610;
        public static final int theme_black_bg_btn = 2131165611;
        public static final int theme_black_bg_round = 2131165612;
        public static final int theme_black_bg_transparent_round = 2131165613;
        public static final int theme_black_ic_check_on = 2131165614;
        public static final int theme_black_ic_check_on_small = 2131165615;
        public static final int theme_black_ic_help1 = 2131165616;
        public static final int theme_black_ic_help2 = 2131165617;
        public static final int theme_black_ic_help3 = 2131165618;
        public static final int theme_black_ic_history = 2131165619;
        public static final int theme_black_ic_history_reverse = 2131165620;
        public static final int theme_black_ic_lightning = 2131165621;
        public static final int theme_black_ic_offerwall = 2131165622;
        public static final int theme_black_ic_offerwall_reverse = 2131165623;
        public static final int theme_blue_bg_3state_btn = 2131165624;
        public static final int theme_blue_bg_bottom_round_btn = 2131165625;
        public static final int theme_blue_bg_bottom_round_r_btn = 2131165626;
        public static final int theme_blue_bg_btn = 2131165627;
        public static final int theme_blue_bg_round = 2131165628;
        public static final int theme_blue_bg_transparent_round = 2131165629;
        public static final int theme_blue_ic_check_on = 2131165630;
        public static final int theme_blue_ic_check_on_small = 2131165631;
        public static final int theme_blue_ic_help1 = 2131165632;
        public static final int theme_blue_ic_help2 = 2131165633;
        public static final int theme_blue_ic_help3 = 2131165634;
        public static final int theme_blue_ic_history = 2131165635;
        public static final int theme_blue_ic_history_reverse = 2131165636;
        public static final int theme_blue_ic_lightning = 2131165637;
        public static final int theme_blue_ic_offerwall = 2131165638;
        public static final int theme_blue_ic_offerwall_reverse = 2131165639;
        public static final int theme_red_bg_3state_btn = 2131165640;
        public static final int theme_red_bg_bottom_round_btn = 2131165641;
        public static final int theme_red_bg_bottom_round_r_btn = 2131165642;
        public static final int theme_red_bg_btn = 2131165643;
        public static final int theme_red_bg_round = 2131165644;
        public static final int theme_red_bg_transparent_round = 2131165645;
        public static final int theme_red_ic_check_on = 2131165646;
        public static final int theme_red_ic_check_on_small = 2131165647;
        public static final int theme_red_ic_help1 = 2131165648;
        public static final int theme_red_ic_help2 = 2131165649;
        public static final int theme_red_ic_help3 = 2131165650;
        public static final int theme_red_ic_history = 2131165651;
        public static final int theme_red_ic_history_reverse = 2131165652;
        public static final int theme_red_ic_lightning = 2131165653;
        public static final int theme_red_ic_offerwall = 2131165654;
        public static final int theme_red_ic_offerwall_reverse = 2131165655;
    }

    public static final class id {

        private id() {}

        public static final int btn_cancel = 2131230799;
        public static final int btn_goto_complete = 2131230800;
        public static final int btn_goto_inquiry = 2131230801;
        public static final int btn_goto_ongoing = 2131230802;
        public static final int btn_ok = 2131230803;
        public static final int edit_campaign_name = 2131230838;
        public static final int edit_campaign_name_require_mark = 2131230839;
        public static final int edit_content = 2131230840;
        public static final int edit_email = 2131230841;
        public static final int edit_event_id = 2131230842;
        public static final int edit_order_number = 2131230843;
        public static final int edit_participate_date = 2131230844;
        public static final int edit_participate_date_require_mark = 2131230845;
        public static final int edit_phone_number = 2131230846;
        public static final int edit_user_name = 2131230848;
        public static final int edit_version = 2131230849;
        public static final int iv_activity_back_arrow = 2131230871;
        public static final int iv_back_arrow = 2131230872;
        public static final int iv_bottom_line = 2131230873;
        public static final int iv_close = 2131230874;
        public static final int iv_detail_back_arrow = 2131230875;
        public static final int iv_help1 = 2131230876;
        public static final int iv_help2 = 2131230877;
        public static final int iv_help3 = 2131230878;
        public static final int iv_icon = 2131230879;
        public static final int iv_lightning = 2131230880;
        public static final int iv_loading_close = 2131230881;
        public static final int iv_logo = 2131230882;
        public static final int iv_main_image = 2131230883;
        public static final int iv_sticker = 2131230884;
        public static final int layout_activity_title = 2131230886;
        public static final int layout_bottom = 2131230887;
        public static final int layout_cancel = 2131230888;
        public static final int layout_check_privacy = 2131230889;
        public static final int layout_content = 2131230890;
        public static final int layout_detail_title = 2131230891;
        public static final int layout_history = 2131230892;
        public static final int layout_history_sub_menu = 2131230893;
        public static final int layout_loading = 2131230894;
        public static final int layout_main_menu = 2131230895;
        public static final int layout_not_exist = 2131230896;
        public static final int layout_offerwall = 2131230897;
        public static final int layout_offerwall_item = 2131230898;
        public static final int layout_offerwall_item_frame = 2131230899;
        public static final int layout_offerwall_sub_menu = 2131230900;
        public static final int layout_option1 = 2131230901;
        public static final int layout_sponsorship_item = 2131230902;
        public static final int layout_sponsorship_item_frame = 2131230903;
        public static final int layout_total_reward = 2131230904;
        public static final int linescroll = 2131230909;
        public static final int list_content = 2131230911;
        public static final int mintegral_bt_container = 2131230916;
        public static final int mintegral_bt_container_root = 2131230917;
        public static final int mintegral_center_view = 2131230918;
        public static final int mintegral_cta_layout = 2131230919;
        public static final int mintegral_iv_adbanner = 2131230920;
        public static final int mintegral_iv_adbanner_bg = 2131230921;
        public static final int mintegral_iv_appicon = 2131230922;
        public static final int mintegral_iv_close = 2131230923;
        public static final int mintegral_iv_flag = 2131230924;
        public static final int mintegral_iv_icon = 2131230925;
        public static final int mintegral_iv_iconbg = 2131230926;
        public static final int mintegral_iv_link = 2131230927;
        public static final int mintegral_iv_logo = 2131230928;
        public static final int mintegral_iv_vastclose = 2131230929;
        public static final int mintegral_iv_vastok = 2131230930;
        public static final int mintegral_jscommon_checkBox = 2131230931;
        public static final int mintegral_jscommon_okbutton = 2131230932;
        public static final int mintegral_jscommon_webcontent = 2131230933;
        public static final int mintegral_native_ec_controller = 2131230934;
        public static final int mintegral_native_ec_layout = 2131230935;
        public static final int mintegral_playercommon_ll_loading = 2131230936;
        public static final int mintegral_playercommon_ll_sur_container = 2131230937;
        public static final int mintegral_playercommon_rl_root = 2131230938;
        public static final int mintegral_rl_content = 2131230939;
        public static final int mintegral_rl_playing_close = 2131230940;
        public static final int mintegral_sound_switch = 2131230941;
        public static final int mintegral_sv_starlevel = 2131230942;
        public static final int mintegral_temp_container = 2131230943;
        public static final int mintegral_title_layout = 2131230944;
        public static final int mintegral_top_control = 2131230945;
        public static final int mintegral_tv_appdesc = 2131230946;
        public static final int mintegral_tv_apptitle = 2131230947;
        public static final int mintegral_tv_count = 2131230948;
        public static final int mintegral_tv_cta = 2131230949;
        public static final int mintegral_tv_desc = 2131230950;
        public static final int mintegral_tv_install = 2131230951;
        public static final int mintegral_tv_number = 2131230952;
        public static final int mintegral_tv_number_layout = 2131230953;
        public static final int mintegral_tv_vasttag = 2131230954;
        public static final int mintegral_tv_vasttitle = 2131230955;
        public static final int mintegral_vfpv = 2131230956;
        public static final int mintegral_video_common_alertview_cancel_button = 2131230957;
        public static final int mintegral_video_common_alertview_confirm_button = 2131230958;
        public static final int mintegral_video_common_alertview_contentview = 2131230959;
        public static final int mintegral_video_common_alertview_titleview = 2131230960;
        public static final int mintegral_video_templete_container = 2131230961;
        public static final int mintegral_video_templete_progressbar = 2131230962;
        public static final int mintegral_video_templete_videoview = 2131230963;
        public static final int mintegral_video_templete_webview_parent = 2131230964;
        public static final int mintegral_viewgroup_ctaroot = 2131230965;
        public static final int mintegral_windwv_close = 2131230966;
        public static final int mintegral_windwv_content_rl = 2131230967;
        public static final int progressBar = 2131231112;
        public static final int progressBar1 = 2131231113;
        public static final int radio_group_type = 2131231118;
        public static final int radio_type1 = 2131231119;
        public static final int radio_type2 = 2131231120;
        public static final int radio_type3 = 2131231121;
        public static final int scroll_view = 2131231129;
        public static final int spinner_campaign_name = 2131231148;
        public static final int textView = 2131231171;
        public static final int tv_activity_title = 2131231178;
        public static final int tv_ad_personalization_content = 2131231179;
        public static final int tv_content = 2131231180;
        public static final int tv_content_length = 2131231181;
        public static final int tv_date = 2131231182;
        public static final int tv_date_desc = 2131231183;
        public static final int tv_description = 2131231184;
        public static final int tv_description1 = 2131231185;
        public static final int tv_description2 = 2131231186;
        public static final int tv_description_title1 = 2131231187;
        public static final int tv_description_title2 = 2131231188;
        public static final int tv_detail_title = 2131231189;
        public static final int tv_error_code = 2131231190;
        public static final int tv_history_menu = 2131231191;
        public static final int tv_inquiry = 2131231192;
        public static final int tv_offerwall_menu = 2131231193;
        public static final int tv_require_content = 2131231194;
        public static final int tv_reward = 2131231195;
        public static final int tv_reward_detail = 2131231196;
        public static final int tv_sub_title = 2131231197;
        public static final int tv_title = 2131231198;
        public static final int tv_total_reward = 2131231199;
        public static final int view_campaign_type = 2131231206;
        public static final int view_check_privacy = 2131231207;
        public static final int view_history = 2131231208;
        public static final int view_offerwall = 2131231209;
        public static final int view_option1 = 2131231210;
        public static final int view_order_layout = 2131231211;
    }

    public static final class layout {

        private layout() {}

        public static final int loading_alert = 2131427367;
        public static final int mintegral_bt_container = 2131427368;
        public static final int mintegral_cm_alertview = 2131427369;
        public static final int mintegral_jscommon_authoritylayout = 2131427370;
        public static final int mintegral_more_offer_activity = 2131427371;
        public static final int mintegral_playercommon_player_view = 2131427372;
        public static final int mintegral_reward_activity_video_templete = 2131427373;
        public static final int mintegral_reward_activity_video_templete_transparent = 2131427374;
        public static final int mintegral_reward_clickable_cta = 2131427375;
        public static final int mintegral_reward_endcard_h5 = 2131427376;
        public static final int mintegral_reward_endcard_native_hor = 2131427377;
        public static final int mintegral_reward_endcard_native_land = 2131427378;
        public static final int mintegral_reward_endcard_vast = 2131427379;
        public static final int mintegral_reward_videoview_item = 2131427380;
        public static final int mintegral_video_common_alertview = 2131427381;
        public static final int nps_activity_advanced_offerwall = 2131427398;
        public static final int nps_activity_common = 2131427399;
        public static final int nps_ad_personalization_dialog = 2131427400;
        public static final int nps_alert_dialog = 2131427401;
        public static final int nps_alert_guide_dialog = 2131427402;
        public static final int nps_alert_inquiry_dialog = 2131427403;
        public static final int nps_alert_required_adid_dialog = 2131427404;
        public static final int nps_fragment_base_fragment = 2131427405;
        public static final int nps_fragment_detail_offerwall = 2131427406;
        public static final int nps_fragment_detail_sponsorship = 2131427407;
        public static final int nps_fragment_history_completed = 2131427408;
        public static final int nps_fragment_history_help = 2131427409;
        public static final int nps_fragment_history_ongoing = 2131427410;
        public static final int nps_fragment_inquiry = 2131427411;
        public static final int nps_fragment_offerwall_install = 2131427412;
        public static final int nps_layout_detail_title = 2131427413;
        public static final int nps_layout_detail_title_backup = 2131427414;
        public static final int nps_layout_submenu = 2131427415;
        public static final int nps_layout_title = 2131427416;
        public static final int nps_list_footer_history = 2131427417;
        public static final int nps_list_footer_offerwall = 2131427418;
        public static final int nps_list_item_history = 2131427419;
        public static final int nps_list_item_offerwall = 2131427420;
        public static final int nps_list_item_recommend_title_item = 2131427421;
        public static final int nps_list_item_recommend_title_item_top = 2131427422;
        public static final int nps_list_item_spinner = 2131427423;
        public static final int nps_list_item_sponsorship = 2131427424;
    }

    public static final class string {

        private string() {}

        public static final int mintegral_reward_appdesc = 2131689549;
        public static final int mintegral_reward_apptitle = 2131689550;
        public static final int mintegral_reward_clickable_cta_btntext = 2131689551;
        public static final int mintegral_reward_endcard_ad = 2131689552;
        public static final int mintegral_reward_endcard_vast_notice = 2131689553;
        public static final int mintegral_reward_install = 2131689554;
        public static final int nps_browser_not_found = 2131689563;
        public static final int nps_error_dialog_button_text = 2131689564;
        public static final int nps_error_dialog_title = 2131689565;
        public static final int nps_offerwall_ad_personalization_content = 2131689566;
        public static final int nps_offerwall_ad_personalization_title = 2131689567;
        public static final int nps_offerwall_agree = 2131689568;
        public static final int nps_offerwall_back = 2131689569;
        public static final int nps_offerwall_cancel = 2131689570;
        public static final int nps_offerwall_check_install = 2131689571;
        public static final int nps_offerwall_check_participate_method = 2131689572;
        public static final int nps_offerwall_close_button = 2131689573;
        public static final int nps_offerwall_completed_count_detail_mark = 2131689574;
        public static final int nps_offerwall_completed_count_detail_unit = 2131689575;
        public static final int nps_offerwall_completed_count_total_unit = 2131689576;
        public static final int nps_offerwall_completed_date = 2131689577;
        public static final int nps_offerwall_detail_desc_notice = 2131689578;
        public static final int nps_offerwall_detail_desc_participate_method = 2131689579;
        public static final int nps_offerwall_detail_title = 2131689580;
        public static final int nps_offerwall_dialog_check_option1 = 2131689581;
        public static final int nps_offerwall_dialog_error2_text1 = 2131689582;
        public static final int nps_offerwall_dialog_error2_text2 = 2131689583;
        public static final int nps_offerwall_dialog_error3_text1 = 2131689584;
        public static final int nps_offerwall_dialog_error3_text2 = 2131689585;
        public static final int nps_offerwall_dialog_error4_text1 = 2131689586;
        public static final int nps_offerwall_dialog_error4_text2 = 2131689587;
        public static final int nps_offerwall_dialog_error5_text1 = 2131689588;
        public static final int nps_offerwall_dialog_error6_text1 = 2131689589;
        public static final int nps_offerwall_dialog_error6_text2 = 2131689590;
        public static final int nps_offerwall_dialog_error7_text1 = 2131689591;
        public static final int nps_offerwall_dialog_error7_text2 = 2131689592;
        public static final int nps_offerwall_dialog_ok1_text1 = 2131689593;
        public static final int nps_offerwall_dialog_ok1_text2 = 2131689594;
        public static final int nps_offerwall_dialog_ok2_text1 = 2131689595;
        public static final int nps_offerwall_dialog_ok2_text2 = 2131689596;
        public static final int nps_offerwall_dialog_ok3_text1 = 2131689597;
        public static final int nps_offerwall_dialog_ok3_text2 = 2131689598;
        public static final int nps_offerwall_dialog_server_error_text1 = 2131689599;
        public static final int nps_offerwall_dialog_server_error_text2 = 2131689600;
        public static final int nps_offerwall_dialog_unknown_error_text1 = 2131689601;
        public static final int nps_offerwall_dialog_unknown_error_text2 = 2131689602;
        public static final int nps_offerwall_enable_reward = 2131689603;
        public static final int nps_offerwall_expired = 2131689604;
        public static final int nps_offerwall_guide_1 = 2131689605;
        public static final int nps_offerwall_guide_2 = 2131689606;
        public static final int nps_offerwall_guide_3 = 2131689607;
        public static final int nps_offerwall_guide_4 = 2131689608;
        public static final int nps_offerwall_help_area1_desc1 = 2131689609;
        public static final int nps_offerwall_help_area1_desc2 = 2131689610;
        public static final int nps_offerwall_help_area1_desc3 = 2131689611;
        public static final int nps_offerwall_help_area1_desc4 = 2131689612;
        public static final int nps_offerwall_help_area2_desc1 = 2131689613;
        public static final int nps_offerwall_help_area2_desc2 = 2131689614;
        public static final int nps_offerwall_help_area2_desc3 = 2131689615;
        public static final int nps_offerwall_help_area2_desc4 = 2131689616;
        public static final int nps_offerwall_help_area3_desc1 = 2131689617;
        public static final int nps_offerwall_help_area3_desc2 = 2131689618;
        public static final int nps_offerwall_help_area3_desc3 = 2131689619;
        public static final int nps_offerwall_help_area3_desc4 = 2131689620;
        public static final int nps_offerwall_help_title = 2131689621;
        public static final int nps_offerwall_history_completed_not_exist = 2131689622;
        public static final int nps_offerwall_history_footer = 2131689623;
        public static final int nps_offerwall_history_ongoing_not_exist = 2131689624;
        public static final int nps_offerwall_inquiry = 2131689625;
        public static final int nps_offerwall_inquiry_campaign_name = 2131689626;
        public static final int nps_offerwall_inquiry_campaign_name_hint = 2131689627;
        public static final int nps_offerwall_inquiry_comment = 2131689628;
        public static final int nps_offerwall_inquiry_comment_hint = 2131689629;
        public static final int nps_offerwall_inquiry_email = 2131689630;
        public static final int nps_offerwall_inquiry_email_hint = 2131689631;
        public static final int nps_offerwall_inquiry_event_id = 2131689632;
        public static final int nps_offerwall_inquiry_event_id_hint = 2131689633;
        public static final int nps_offerwall_inquiry_name = 2131689634;
        public static final int nps_offerwall_inquiry_name_hint = 2131689635;
        public static final int nps_offerwall_inquiry_order_info = 2131689636;
        public static final int nps_offerwall_inquiry_order_num = 2131689637;
        public static final int nps_offerwall_inquiry_order_num_hint = 2131689638;
        public static final int nps_offerwall_inquiry_participate_date = 2131689639;
        public static final int nps_offerwall_inquiry_participate_date_hint = 2131689640;
        public static final int nps_offerwall_inquiry_phone_info = 2131689641;
        public static final int nps_offerwall_inquiry_phone_num = 2131689642;
        public static final int nps_offerwall_inquiry_phone_num_hint = 2131689643;
        public static final int nps_offerwall_inquiry_privacy = 2131689644;
        public static final int nps_offerwall_inquiry_privacy_desc = 2131689645;
        public static final int nps_offerwall_inquiry_title = 2131689646;
        public static final int nps_offerwall_inquiry_type1 = 2131689647;
        public static final int nps_offerwall_inquiry_type2 = 2131689648;
        public static final int nps_offerwall_inquiry_type3 = 2131689649;
        public static final int nps_offerwall_inquiry_version = 2131689650;
        public static final int nps_offerwall_item_not_exist = 2131689651;
        public static final int nps_offerwall_item_title = 2131689652;
        public static final int nps_offerwall_memu_history = 2131689653;
        public static final int nps_offerwall_memu_offerwall = 2131689654;
        public static final int nps_offerwall_not_agree = 2131689655;
        public static final int nps_offerwall_ok = 2131689656;
        public static final int nps_offerwall_participate = 2131689657;
        public static final int nps_offerwall_participate_date = 2131689658;
        public static final int nps_offerwall_require_cs = 2131689659;
        public static final int nps_offerwall_required_adid_content = 2131689660;
        public static final int nps_offerwall_required_adid_title = 2131689661;
        public static final int nps_offerwall_sub_memu_action = 2131689662;
        public static final int nps_offerwall_sub_memu_complete = 2131689663;
        public static final int nps_offerwall_sub_memu_event = 2131689664;
        public static final int nps_offerwall_sub_memu_help = 2131689665;
        public static final int nps_offerwall_sub_memu_install = 2131689666;
        public static final int nps_offerwall_sub_memu_ongoing = 2131689667;
        public static final int nps_offerwall_sub_memu_purchase = 2131689668;
        public static final int nps_offerwall_sub_memu_recommend = 2131689669;
        public static final int nps_offerwall_sub_memu_simple = 2131689670;
        public static final int nps_offerwall_title = 2131689671;
        public static final int nps_sponsorship_error_already_participated_text1 = 2131689672;
        public static final int nps_sponsorship_error_daily_item_depleted_text1 = 2131689673;
        public static final int nps_sponsorship_error_daily_item_depleted_text2 = 2131689674;
        public static final int nps_sponsorship_error_item_depleted_text1 = 2131689675;
        public static final int nps_sponsorship_error_item_depleted_text2 = 2131689676;
        public static final int nps_sponsorship_error_item_expired_text1 = 2131689677;
        public static final int nps_sponsorship_error_item_expired_text2 = 2131689678;
        public static final int nps_sponsorship_error_item_inactive_text1 = 2131689679;
        public static final int nps_sponsorship_error_item_inactive_text2 = 2131689680;
        public static final int nps_sponsorship_error_other_text1 = 2131689681;
        public static final int nps_sponsorship_error_other_text2 = 2131689682;
    }

    public static final class style {

        private style() {}

        public static final int AppBaseTheme = 2131755013;
        public static final int MintegralAppTheme = 2131755176;
        public static final int text_inquiry_asterisk = 2131755513;
        public static final int text_inquiry_info = 2131755514;
        public static final int text_inquiry_label = 2131755515;
        public static final int text_inquiry_text = 2131755516;
    }

    public static final class xml {

        private xml() {}

        public static final int mtg_provider_paths = 2131886082;
    }
}

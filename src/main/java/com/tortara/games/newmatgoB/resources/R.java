package com.tortara.games.newmatgoB.resources;

public final class R {

    public static final class drawable {
        public static final int gcm_game_icon = 2131165324;
        public static final int gcm_notification_icon = 2131165325;
        public static final int gcm_notification_large_icon = 2131165326;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689500;

        public static final int gcm_defaultSenderId = 2131689544;
        public static final int google_api_key = 2131689545;
        public static final int google_app_id = 2131689546;
        public static final int marble_alarm_msg = 2131689548;
        public static final int pp_app_id = 2131689692;
        public static final int pp_app_key = 2131689693;
        public static final int pp_app_secret = 2131689695;
        public static final int project_id = 2131689913;

        private string() {
        }
    }

    private R() {
    }
}

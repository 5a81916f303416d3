package com.galsatix.spades.free;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int app_id = 2131820627;
        public static int app_name = 2131820628;
        public static int btnCancel = 2131820640;
        public static int cancel = 2131820641;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131820642;
        public static int default_web_client_id = 2131820685;
        public static int dialog_wait = 2131820686;
        public static int dialog_wait2 = 2131820687;
        public static int gamehelper_app_misconfigured = 2131820700;
        public static int gamehelper_license_failed = 2131820701;
        public static int gamehelper_sign_in_failed = 2131820702;
        public static int gamehelper_unknown_error = 2131820703;
        public static int gcm_defaultSenderId = 2131820704;
        public static int google_api_key = 2131820705;
        public static int google_app_id = 2131820706;
        public static int google_crash_reporting_api_key = 2131820707;
        public static int google_storage_bucket = 2131820708;
        public static int project_id = 2131820730;
        public static int restart = 2131820731;
        public static int update = 2131820745;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int icon = 2131231031;
    }

    public static final class raw {
        private raw() {
        }

        public static int intro = 2131755012;
        public static int round = 2131755015;
        public static int sound_a = 2131755016;
    }
}

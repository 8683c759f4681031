package com.ixralix.game;

/**
 * Top-level R class for the :game module.
 * Feature-module R stubs are defined as empty classes in their own packages.
 */
public final class R {

    private R() {} // non-instantiable

    public static final class string {
        public static int google_api_key = 2131492907;
        public static int google_app_id = 2131492908;
        public static int firebase_database_url = 2131492905;
        public static int gcm_defaultSenderId = 2131492906;
        public static int google_storage_bucket = 2131492910;
        public static int project_id = 2131492973;
        public static int google_crash_reporting_api_key = 2131492909;
        public static int google_web_client_id = 2131492911;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131492877;
        public static int com_google_firebase_crashlytics_version_control_info = 2131492878;
        public static int default_web_client_id = 2131492900;
        public static int app_name = 2131492867;

        private string() {}
    }

    public static final class drawable {
        public static int splash_logo = 2131100188;
        public static int splash_bg = 2131100187;
        public static int ic_launcher_foreground = 2131100016;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131361792;
        public static int ic_launcher_round = 2131361793;

        private mipmap() {}
    }

    public static final class color {
        public static int ic_launcher_background = 2130968595;

        private color() {}
    }

    public static final class style {
        public static int Theme_IxraLix = 2131558411;

        private style() {}
    }
}

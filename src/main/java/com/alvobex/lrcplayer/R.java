package com.alvobex.lrcplayer;

public final class R {
    private R() {
    }

    /** Mipmap definitions from the app module. */
    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
    }

    /** String definitions from the app module. */
    public static final class string {
        private string() {
        }

        public static int app_name = 2131755036;
    }

    /** Style definitions from the app module. */
    public static final class style {
        private style() {
        }

        public static int Theme_LRCMusicPlayer = 2131820852;
    }

    /** Color definitions from the app module. */
    public static final class color {
        private color() {
        }

        public static int app_background = 2131099678;
        public static int app_panel_background = 2131099679;
        public static int app_separator = 2131099680;
        public static int app_text_primary = 2131099681;
        public static int app_text_secondary = 2131099682;
        public static int app_accent_blue = 2131099677;
    }

    /** Drawable definitions from the app module. */
    public static final class drawable {
        private drawable() {
        }

        public static int bi_chevron_left = 2131165184;
        public static int bi_trash_line = 2131165185;
    }

    /** XML definitions from the app module. */
    public static final class xml {
        private xml() {
        }

        public static int file_paths = 2131951616;
        public static int network_security_config = 2131951617;
    }
}

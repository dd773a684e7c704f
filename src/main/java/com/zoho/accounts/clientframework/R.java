package com.zoho.accounts.clientframework;

public final class R {
    private R() {
    }

    public static final class id {
        public static int pbProgress = 2131362787;
        public static int wvWebView = 2131363341;

        private id() {
        }
    }

    public static final class layout {
        private layout() {
        }
        public static int activity_chrome_tab = 2131558452;
        public static int activity_web_view = 2131558469;


    }

    public static final class string {
        private string() {
        }
    }
}

package com.custom.browser;

public final class R {
    private R() {}

    public static final class id {
        public static int btnBack = 0x7f08005a;
        public static int btnClosePopup = 0x7f08005b;
        public static int btnExtension = 0x7f08005c;
        public static int btnForward = 0x7f08005d;
        public static int btnGo = 0x7f08005e;
        public static int btnReload = 0x7f08005f;
        public static int extensionPopupContainer = 0x7f0800a9;
        public static int geckoView = 0x7f0800ba;
        public static int pageProgressBar = 0x7f08013e;
        public static int popupGeckoView = 0x7f08014a;
        public static int urlInput = 0x7f0801c7;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;

        private layout() {}
    }

    public static final class string {
        public static int app_name = 0x7f0e001c;

        private string() {}
    }

    public static final class style {
        public static int Theme_CustomBrowser = 0x7f0f0221;

        private style() {}
    }
}

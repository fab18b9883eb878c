package com.ixtefen.sdk.android;

public final class R {

    private R() {}

    public static final class attr {
        public static int maxHeight = com.ixtefen.game.lmjx.R.attr.maxHeight;

        private attr() {}
    }

    public static final class color {
        public static int black_45 = 0x7f060023;
        public static int black_85 = 0x7f060024;
        public static int divider = 0x7f06006e;
        public static int white_80 = 0x7f0600eb;

        private color() {}
    }

    public static final class dimen {
        public static int msdk_common_dialog_icon_size = 0x7f07008f;
        public static int msdk_common_text_size_picker = 0x7f070090;

        private dimen() {}
    }

    public static final class drawable {
        public static int loading_bg = 0x7f080129;

        private drawable() {}
    }

    public static final class layout {
        public static int loading_dialog = 0x7f0c0064;

        private layout() {}
    }

    public static final class string {
        public static int back_button_text = 0x7f0f0022;
        public static int bonus = 0x7f0f0023;
        public static int close_button_text = 0x7f0f0029;
        public static int copy_to_clipboard = 0x7f0f0055;
        public static int copy_to_clipboard_failed = 0x7f0f0056;
        public static int create = 0x7f0f0059;
        public static int garena_sdk_login_ui_desc = 0x7f0f006b;
        public static int garena_sdk_login_ui_title = 0x7f0f006c;
        public static int msdk_startup_lazily = 0x7f0f0092;
        public static int okay = 0x7f0f0097;
        public static int recover_guest_permission_rationale = 0x7f0f00a1;
        public static int retry = 0x7f0f00a2;
        public static int share_sheet_title = 0x7f0f00af;
        public static int topup = 0x7f0f00de;
        public static int twitter_post_tweet = 0x7f0f00e0;
        public static int webview_init_error_desc = 0x7f0f01dd;
        public static int webview_init_error_title = 0x7f0f01de;

        private string() {}
    }

    public static final class style {
        public static int Activity_BackgroundDim = 0x7f100000;
        public static int Activity_FadeInOut = 0x7f100001;
        public static int AppFullScreenTheme = 0x7f100008;
        public static int AppFullScreenTheme_Translucent = 0x7f100009;
        public static int LoadingDialog = 0x7f1000ab;

        private style() {}
    }

    public static final class styleable {
        public static int[] MaxHeightScrollView = com.ixtefen.game.lmjx.R.styleable.MaxHeightScrollView;
        public static int MaxHeightScrollView_maxHeight = 0x00000000;

        private styleable() {}
    }

    public static final class xml {
        public static int shared_file_paths = 0x7f12000a;

        private xml() {}
    }
}

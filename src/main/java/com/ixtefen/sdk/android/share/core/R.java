package com.ixtefen.sdk.android.share.core;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static int share_close = 0x7f08013d;
        public static int share_dialog_bg = 0x7f08013e;
        public static int share_send_button_bg = 0x7f08013f;
        public static int video_pause_button = 0x7f080160;
        public static int video_play_button = 0x7f080161;
        public static int video_seek_bar_progress = 0x7f080162;
        public static int video_seek_bar_thumb = 0x7f080163;

        private drawable() {
        }
    }

    public static final class id {
        public static int avatar = 0x7f09004a;
        public static int closeButton = 0x7f09007c;
        public static int current_time = 0x7f090092;
        public static int displayName = 0x7f0900a2;
        public static int divider = 0x7f0900a4;
        public static int logo = 0x7f090117;
        public static int play_button = 0x7f090133;
        public static int progress = 0x7f090135;
        public static int remainingCharCount = 0x7f09014b;
        public static int sendButton = 0x7f090169;
        public static int shareContent = 0x7f09016d;
        public static int shareImage = 0x7f09016e;
        public static int shareVideoLayout = 0x7f09016f;
        public static int total_time = 0x7f0901b9;
        public static int userName = 0x7f0901f1;

        private id() {
        }
    }

    public static final class layout {
        public static int layout_share_dialog = 0x7f0c0061;
        public static int layout_video_control = 0x7f0c0063;

        private layout() {
        }
    }
}

package io.talvimex.android.sdk.core;

public final class R {

    private R() {
    }

    public static final class anim {
        public static final int slide_down = 2130772002;
        public static final int slide_up = 2130772003;

        private anim() {
        }
    }

    public static final class attr {
        public static final int cf_autoFullscreen = 2130903198;
        public static final int cf_autoPlay = 2130903199;
        public static final int cf_captionColor = 2130903200;
        public static final int cf_captionSize = 2130903201;
        public static final int cf_disableControls = 2130903202;
        public static final int cf_gestureType = 2130903203;
        public static final int cf_hideControlsDuration = 2130903204;
        public static final int cf_hideControlsOnPlay = 2130903205;
        public static final int cf_loop = 2130903206;
        public static final int cf_menu = 2130903207;
        public static final int cf_pauseDrawable = 2130903208;
        public static final int cf_playDrawable = 2130903209;
        public static final int cf_restartDrawable = 2130903210;
        public static final int cf_showBottomProgressBar = 2130903211;
        public static final int cf_showToolbar = 2130903212;
        public static final int cf_showTotalDuration = 2130903213;
        public static final int cf_source = 2130903214;
        public static final int cf_title = 2130903215;

        private attr() {
        }
    }

    public static final class color {
        public static final int cf_black = 2131034184;
        public static final int cf_inAppBackground = 2131034185;
        public static final int cf_inAppCloseBtn = 2131034186;
        public static final int cf_inAppMainText = 2131034187;
        public static final int cf_inAppSubText = 2131034188;
        public static final int cf_subtitle_color = 2131034189;
        public static final int ic_launcher_background = 2131034260;
        public static final int white = 2131034779;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cf_button_size = 2131099748;
        public static final int cf_content_inset = 2131099749;
        public static final int cf_content_inset_half = 2131099750;
        public static final int cf_content_inset_iconbuttons = 2131099751;
        public static final int cf_content_inset_less = 2131099752;
        public static final int cf_negative_inset_large = 2131099753;
        public static final int cf_negative_inset_small = 2131099754;
        public static final int cf_subtitle_size = 2131099755;
        public static final int cf_text_size_large = 2131099756;
        public static final int cf_text_size_medium = 2131099757;
        public static final int cf_text_size_small = 2131099758;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int cf_action_pause = 2131165343;
        public static final int cf_action_play = 2131165344;
        public static final int cf_action_restart = 2131165345;
        public static final int cf_controls_background = 2131165346;
        public static final int cf_topbar_background = 2131165347;
        public static final int ic_backward = 2131165377;
        public static final int ic_close = 2131165385;
        public static final int ic_close_inapp = 2131165386;
        public static final int ic_forward = 2131165387;

        private drawable() {
        }
    }

    public static final class id {
        public static final int DoubleTapGesture = 2131230724;
        public static final int NoGesture = 2131230728;
        public static final int SwipeGesture = 2131230734;
        public static final int btnClosePopup = 2131230860;
        public static final int btnPlayPause = 2131230861;
        public static final int bvp_include_relativelayout = 2131230863;
        public static final int duration = 2131230942;
        public static final int inAppImage = 2131231007;
        public static final int inAppMessage = 2131231008;
        public static final int material_progress_bar = 2131231045;
        public static final int position = 2131231139;
        public static final int position_textview = 2131231140;
        public static final int progressBarBottom = 2131231143;
        public static final int seeker = 2131231186;
        public static final int subText = 2131231230;
        public static final int subs_box = 2131231233;
        public static final int textureview = 2131231274;
        public static final int titleText = 2131231278;
        public static final int toolbar = 2131231281;
        public static final int view_backward = 2131231300;
        public static final int view_forward = 2131231301;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_cf_notification = 2131427356;
        public static final int cf_include_controls = 2131427362;
        public static final int cf_include_progress = 2131427363;
        public static final int cf_include_subtitle = 2131427364;
        public static final int cf_include_surface = 2131427365;
        public static final int cf_include_topbar = 2131427366;
        public static final int default_inapp_message_layout = 2131427369;

        private layout() {
        }
    }

    public static final class string {
        public static final int brightness = 2131755059;
        public static final int cf_left = 2131755068;
        public static final int cf_right = 2131755069;
        public static final int seconds = 2131755256;
        public static final int volume = 2131755393;

        private string() {
        }
    }

    public static final class style {
        public static final int CFSDKCustomTheme = 2131820818;
        public static final int fadeAnimation = 2131821674;
        public static final int slideAnimation = 2131821675;

        private style() {
        }
    }

    public static final class styleable {
        public static final int CFVideoPlayer_cf_autoFullscreen = 0;
        public static final int CFVideoPlayer_cf_autoPlay = 1;
        public static final int CFVideoPlayer_cf_captionColor = 2;
        public static final int CFVideoPlayer_cf_captionSize = 3;
        public static final int CFVideoPlayer_cf_disableControls = 4;
        public static final int CFVideoPlayer_cf_gestureType = 5;
        public static final int CFVideoPlayer_cf_hideControlsDuration = 6;
        public static final int CFVideoPlayer_cf_hideControlsOnPlay = 7;
        public static final int CFVideoPlayer_cf_loop = 8;
        public static final int CFVideoPlayer_cf_menu = 9;
        public static final int CFVideoPlayer_cf_pauseDrawable = 10;
        public static final int CFVideoPlayer_cf_playDrawable = 11;
        public static final int CFVideoPlayer_cf_restartDrawable = 12;
        public static final int CFVideoPlayer_cf_showBottomProgressBar = 13;
        public static final int CFVideoPlayer_cf_showToolbar = 14;
        public static final int CFVideoPlayer_cf_showTotalDuration = 15;
        public static final int CFVideoPlayer_cf_source = 16;
        public static final int CFVideoPlayer_cf_title = 17;
        public static final int[] CFVideoPlayer = new int[]{2130903198, 2130903199, 2130903200, 2130903201, 2130903202, 2130903203, 2130903204, 2130903205, 2130903206, 2130903207, 2130903208, 2130903209, 2130903210, 2130903211, 2130903212, 2130903213, 2130903214, 2130903215};

        private styleable() {
        }
    }
}

package com.smaato.sdk.ub;

public final class R {
    public static final class color {
        public static final int smaato_sdk_core_ui_ctrl_almost_white = 2130968710;
        public static final int smaato_sdk_core_ui_ctrl_black = 2130968711;
        public static final int smaato_sdk_core_ui_ctrl_grey = 2130968712;
        public static final int smaato_sdk_core_ui_semitransparent = 2130968713;

        private color() {
        }
    }

    public static final class dimen {
        public static final int smaato_sdk_core_activity_margin = 2131034252;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int smaato_sdk_core_back = 2131099918;
        public static final int smaato_sdk_core_back_disabled = 2131099919;
        public static final int smaato_sdk_core_background = 2131099920;
        public static final int smaato_sdk_core_browser_bottom_button_layout_bg = 2131099921;
        public static final int smaato_sdk_core_browser_progress_bar = 2131099922;
        public static final int smaato_sdk_core_browser_top_button_layout_bg = 2131099923;
        public static final int smaato_sdk_core_circle_close = 2131099924;
        public static final int smaato_sdk_core_close = 2131099925;
        public static final int smaato_sdk_core_forward = 2131099926;
        public static final int smaato_sdk_core_forward_disabled = 2131099927;
        public static final int smaato_sdk_core_ic_browser_background_selector = 2131099928;
        public static final int smaato_sdk_core_ic_browser_backward_selector = 2131099929;
        public static final int smaato_sdk_core_ic_browser_forward_selector = 2131099930;
        public static final int smaato_sdk_core_ic_browser_secure_connection = 2131099931;
        public static final int smaato_sdk_core_lock = 2131099932;
        public static final int smaato_sdk_core_open_in_browser = 2131099933;
        public static final int smaato_sdk_core_progress_bar = 2131099934;
        public static final int smaato_sdk_core_refresh = 2131099935;
        public static final int smaato_sdk_core_watermark = 2131099936;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btnBackward = 2131165261;
        public static final int btnClose = 2131165262;
        public static final int btnForward = 2131165263;
        public static final int btnLayoutBottom = 2131165264;
        public static final int btnLayoutTop = 2131165265;
        public static final int btnOpenExternal = 2131165266;
        public static final int btnRefresh = 2131165267;
        public static final int progressBar = 2131165425;
        public static final int smaato_sdk_core_progress_view_id = 2131165452;
        public static final int tvHostname = 2131165495;
        public static final int webView = 2131165501;

        private id() {
        }
    }

    public static final class integer {
        public static final int smaato_sdk_unified_bidding_devicetype = 2131230725;

        private integer() {
        }
    }

    public static final class layout {
        public static final int smaato_sdk_core_activity_internal_browser = 2131361902;

        private layout() {
        }
    }

    public static final class string {
        public static final int smaato_sdk_core_browser_hostname_content_description = 2131492991;
        public static final int smaato_sdk_core_btn_browser_backward_content_description = 2131492992;
        public static final int smaato_sdk_core_btn_browser_close_content_description = 2131492993;
        public static final int smaato_sdk_core_btn_browser_forward_content_description = 2131492994;
        public static final int smaato_sdk_core_btn_browser_open_content_description = 2131492995;
        public static final int smaato_sdk_core_btn_browser_refresh_content_description = 2131492996;
        public static final int smaato_sdk_core_fullscreen_dimension = 2131492997;
        public static final int smaato_sdk_core_no_external_browser_found = 2131492998;

        private string() {
        }
    }

    public static final class style {
        public static final int smaato_sdk_core_browserProgressBar = 2131558794;

        private style() {
        }
    }

    private R() {
    }
}

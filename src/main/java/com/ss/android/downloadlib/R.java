package com.ss.android.downloadlib;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131755047;
        public static final int button_cancel_download = 2131755131;
        public static final int button_queue_for_wifi = 2131755132;
        public static final int button_start_now = 2131755133;
        public static final int detail_download = 2131755164;
        public static final int detail_download_install = 2131755165;
        public static final int detail_download_open = 2131755166;
        public static final int detail_download_pause = 2131755167;
        public static final int detail_download_restart = 2131755168;
        public static final int detail_download_resume = 2131755169;
        public static final int detail_pause_download = 2131755170;
        public static final int detail_resume_download = 2131755171;
        public static final int download_impl_app_confirm = 2131755172;
        public static final int download_impl_back_dialog_cancel_install = 2131755173;
        public static final int download_impl_back_dialog_confirm_title = 2131755174;
        public static final int download_impl_back_dialog_default_app_name = 2131755175;
        public static final int download_impl_back_dialog_exit = 2131755176;
        public static final int download_impl_back_dialog_install = 2131755177;
        public static final int download_impl_back_dialog_message = 2131755178;
        public static final int download_impl_back_dialog_title = 2131755179;
        public static final int download_impl_cancel = 2131755180;
        public static final int download_impl_confirm = 2131755181;
        public static final int download_impl_execute_delay_toast = 2131755182;
        public static final int download_impl_file_confirm = 2131755183;
        public static final int download_impl_file_package_no_match_toast_msg = 2131755184;
        public static final int download_impl_label_cancel = 2131755185;
        public static final int download_impl_label_confirm = 2131755186;
        public static final int download_impl_landing_page_toast_file_manager = 2131755187;
        public static final int download_impl_landing_page_toast_mine = 2131755188;
        public static final int download_impl_manage_toast = 2131755189;
        public static final int download_impl_manager_notification_downloaded = 2131755190;
        public static final int download_impl_open = 2131755191;
        public static final int download_impl_open_app_dialog_app_name = 2131755192;
        public static final int download_impl_open_app_dialog_message = 2131755193;
        public static final int download_impl_open_app_dialog_title = 2131755194;
        public static final int download_impl_open_app_failed_toast = 2131755195;
        public static final int download_impl_open_third_app_denied = 2131755196;
        public static final int download_impl_permission_denied = 2131755197;
        public static final int download_impl_toast_app = 2131755198;
        public static final int download_no_application_title = 2131755199;
        public static final int download_percent = 2131755200;
        public static final int download_remaining = 2131755201;
        public static final int download_unknown_title = 2131755202;
        public static final int duration_hours = 2131755203;
        public static final int duration_minutes = 2131755204;
        public static final int duration_seconds = 2131755205;
        public static final int label_cancel = 2131755296;
        public static final int label_ok = 2131755297;
        public static final int notification_download = 2131755325;
        public static final int notification_download_complete = 2131755326;
        public static final int notification_download_complete_open = 2131755327;
        public static final int notification_download_delete = 2131755328;
        public static final int notification_download_failed = 2131755329;
        public static final int notification_download_install = 2131755330;
        public static final int notification_download_open = 2131755331;
        public static final int notification_download_pause = 2131755332;
        public static final int notification_download_restart = 2131755333;
        public static final int notification_download_resume = 2131755334;
        public static final int notification_download_space_failed = 2131755335;
        public static final int notification_downloading = 2131755336;
        public static final int notification_need_wifi_for_size = 2131755337;
        public static final int notification_paused_in_background = 2131755338;
        public static final int tip = 2131755983;
        public static final int wifi_recommended_body = 2131756005;
        public static final int wifi_recommended_title = 2131756006;
        public static final int wifi_required_body = 2131756007;
        public static final int wifi_required_title = 2131756008;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131820554;
        public static final int AppTheme = 2131820558;
        public static final int NotificationText = 2131820733;
        public static final int NotificationTitle = 2131820734;
        public static final int appdownloader_detail_download_progress_bar = 2131820962;
        public static final int appdownloader_progress_bar = 2131820963;

        private style() {
        }
    }

    public static final class layout {
        public static final int appdownloader_notification_layout = 2131427394;

        private layout() {
        }
    }

    public static final class id {
        public static final int action = 2131296266;
        public static final int desc = 2131296474;
        public static final int download_progress = 2131296485;
        public static final int download_size = 2131296486;
        public static final int download_status = 2131296487;
        public static final int download_success = 2131296488;
        public static final int download_success_size = 2131296489;
        public static final int download_success_status = 2131296490;
        public static final int download_text = 2131296491;
        public static final int icon = 2131296630;
        public static final int root = 2131297171;

        private id() {
        }
    }

    public static final class drawable {
        public static final int appdownloader_action_bg = 2131230811;
        public static final int appdownloader_ad_detail_download_progress = 2131230812;
        public static final int appdownloader_detail_download_bg = 2131230813;
        public static final int appdownloader_detail_download_progress_bar_horizontal = 2131230814;
        public static final int appdownloader_detail_download_success_bg = 2131230815;
        public static final int appdownloader_download_progress_bar_horizontal = 2131230816;
        public static final int appdownloader_download_progress_bar_horizontal_night = 2131230817;
        public static final int download_impl_done_icon = 2131231052;

        private drawable() {
        }
    }

    public static final class color {
        public static final int appdownloader_detail_download_bg = 2131099699;
        public static final int appdownloader_detail_download_blue = 2131099700;
        public static final int appdownloader_detail_download_blue_pressed = 2131099701;
        public static final int appdownloader_detail_download_divider = 2131099702;
        public static final int appdownloader_detail_download_gray = 2131099703;
        public static final int appdownloader_detail_download_white = 2131099704;
        public static final int appdownloader_detail_download_white_pressed = 2131099705;
        public static final int appdownloader_notification_material_background_color = 2131099706;
        public static final int appdownloader_notification_title = 2131099707;
        public static final int appdownloader_s1 = 2131099708;
        public static final int appdownloader_s13 = 2131099709;
        public static final int appdownloader_s18 = 2131099710;
        public static final int appdownloader_s4 = 2131099711;
        public static final int appdownloader_s8 = 2131099712;

        private color() {
        }
    }
}

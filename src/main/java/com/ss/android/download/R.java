package com.ss.android.download;

public final class R {

	public static final class color {
		public static final int detail_download_bg = 0x7f0b0096;
		public static final int detail_download_blue = 0x7f0b0097;
		public static final int detail_download_blue_pressed = 0x7f0b0098;
		public static final int detail_download_divider = 0x7f0b0099;
		public static final int detail_download_gray = 0x7f0b009a;
		public static final int detail_download_white = 0x7f0b009b;
		public static final int detail_download_white_pressed = 0x7f0b009c;
		public static final int notification_material_background_color = 0x7f0b0115;
	}

	public static final class drawable {
		public static final int action_bg = 0x7f020058;
		public static final int detail_download_bg = 0x7f0200b5;
		public static final int detail_download_progress_bar_horizontal = 0x7f0200b6;
		public static final int detail_download_success_bg = 0x7f0200b7;
		public static final int download_progress_bar_horizontal = 0x7f0200bd;
		public static final int download_progress_bar_horizontal_night = 0x7f0200be;
	}

	public static final class id {
		public static final int action = 0x7f0f0125;
		public static final int desc = 0x7f0f011d;
		public static final int download_progress = 0x7f0f0124;
		public static final int download_size = 0x7f0f0122;
		public static final int download_status = 0x7f0f0123;
		public static final int download_success = 0x7f0f011e;
		public static final int download_success_size = 0x7f0f011f;
		public static final int download_success_status = 0x7f0f0120;
		public static final int download_text = 0x7f0f0121;
		public static final int icon = 0x7f0f0050;
		public static final int root = 0x7f0f011c;
	}

	public static final class layout {
		public static final int download_notification_layout = 0x7f040047;
	}

	public static final class string {
		public static final int app_name = 0x7f08006d;
		public static final int button_cancel_download = 0x7f080073;
		public static final int button_queue_for_wifi = 0x7f080074;
		public static final int button_start_now = 0x7f080075;
		public static final int detail_download = 0x7f0800a4;
		public static final int detail_download_install = 0x7f0800a5;
		public static final int detail_download_open = 0x7f0800a6;
		public static final int detail_download_pause = 0x7f0800a7;
		public static final int detail_download_restart = 0x7f0800a8;
		public static final int detail_download_resume = 0x7f0800a9;
		public static final int download_no_application_title = 0x7f0800ac;
		public static final int download_percent = 0x7f0800ad;
		public static final int download_remaining = 0x7f0800ae;
		public static final int download_unknown_title = 0x7f0800af;
		public static final int duration_hours = 0x7f0800b1;
		public static final int duration_minutes = 0x7f0800b2;
		public static final int duration_seconds = 0x7f0800b3;
		public static final int hours_ago = 0x7f0800c7;
		public static final int just_now = 0x7f0800e8;
		public static final int label_cancel = 0x7f0800e9;
		public static final int label_ok = 0x7f0800eb;
		public static final int minutes_ago = 0x7f0800fc;
		public static final int notification_download = 0x7f080108;
		public static final int notification_download_complete = 0x7f080109;
		public static final int notification_download_complete_open = 0x7f08010a;
		public static final int notification_download_delete = 0x7f08010b;
		public static final int notification_download_failed = 0x7f08010c;
		public static final int notification_download_install = 0x7f08010d;
		public static final int notification_download_open = 0x7f08010e;
		public static final int notification_download_pause = 0x7f08010f;
		public static final int notification_download_restart = 0x7f080110;
		public static final int notification_download_resume = 0x7f080111;
		public static final int notification_download_space_failed = 0x7f080112;
		public static final int notification_downloading = 0x7f080113;
		public static final int notification_need_wifi_for_size = 0x7f080114;
		public static final int notification_paused_in_background = 0x7f080115;
		public static final int tip = 0x7f08017b;
		public static final int wifi_recommended_body = 0x7f080188;
		public static final int wifi_recommended_title = 0x7f080189;
		public static final int wifi_required_body = 0x7f08018a;
		public static final int wifi_required_title = 0x7f08018b;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0a000b;
		public static final int AppTheme = 0x7f0a0092;
		public static final int NotificationText = 0x7f0a008b;
		public static final int NotificationTitle = 0x7f0a008c;
		public static final int appad_detail_download_progress_bar = 0x7f0a0163;
		public static final int download_progress_bar = 0x7f0a0175;
	}
}

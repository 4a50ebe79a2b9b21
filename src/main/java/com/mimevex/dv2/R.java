package com.mimevex.dv2;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int dialog_in = 0x7f010018;
        public static int dialog_out = 0x7f010019;
        public static int push_bottom_in = 0x7f01001a;
        public static int push_bottom_out = 0x7f01001b;
        public static int push_left_in = 0x7f01001c;
        public static int push_left_out = 0x7f01001d;
        public static int push_no_anim = 0x7f01001e;
        public static int push_right_in = 0x7f01001f;
        public static int push_right_out = 0x7f010020;
        public static int push_top_in = 0x7f010021;
        public static int push_top_out = 0x7f010022;
        public static int slide_in_from_bottom = 0x7f010023;
        public static int slide_in_from_top = 0x7f010024;
        public static int slide_out_to_bottom = 0x7f010025;
        public static int slide_out_to_top = 0x7f010026;

        private anim() {
        }
    }

    public static final class attr {
        public static int centered = 0x7f020065;
        public static int clipPadding = 0x7f020071;
        public static int fadeDelay = 0x7f0200c6;
        public static int fadeLength = 0x7f0200c7;
        public static int fades = 0x7f0200c8;
        public static int fillColor = 0x7f0200ca;
        public static int footerColor = 0x7f0200ea;
        public static int footerIndicatorHeight = 0x7f0200eb;
        public static int footerIndicatorStyle = 0x7f0200ec;
        public static int footerIndicatorUnderlinePadding = 0x7f0200ed;
        public static int footerLineHeight = 0x7f0200ee;
        public static int footerPadding = 0x7f0200ef;
        public static int gapWidth = 0x7f0200f2;
        public static int linePosition = 0x7f02014c;
        public static int lineWidth = 0x7f02014d;
        public static int pageColor = 0x7f020193;
        public static int radius = 0x7f0201b0;
        public static int selectedBold = 0x7f0201cf;
        public static int selectedColor = 0x7f0201d0;
        public static int snap = 0x7f0201dd;
        public static int strokeColor = 0x7f0201ea;
        public static int strokeWidth = 0x7f0201eb;
        public static int titlePadding = 0x7f020228;
        public static int topPadding = 0x7f020231;
        public static int unselectedColor = 0x7f020243;
        public static int vpiCirclePageIndicatorStyle = 0x7f02024f;
        public static int vpiIconPageIndicatorStyle = 0x7f020250;
        public static int vpiLinePageIndicatorStyle = 0x7f020251;
        public static int vpiTabPageIndicatorStyle = 0x7f020252;
        public static int vpiTitlePageIndicatorStyle = 0x7f020253;
        public static int vpiUnderlinePageIndicatorStyle = 0x7f020254;

        private attr() {
        }
    }

    public static final class bool {
        public static int default_circle_indicator_centered = 0x7f030003;
        public static int default_circle_indicator_snap = 0x7f030004;
        public static int default_line_indicator_centered = 0x7f030005;
        public static int default_title_indicator_selected_bold = 0x7f030006;
        public static int default_underline_indicator_fades = 0x7f030007;

        private bool() {
        }
    }

    public static final class color {
        public static int black = 0x7f040021;
        public static int color_font = 0x7f04002a;
        public static int color_gray = 0x7f04002b;
        public static int color_main = 0x7f04002c;
        public static int color_page = 0x7f04002d;
        public static int default_circle_indicator_fill_color = 0x7f04002e;
        public static int default_circle_indicator_page_color = 0x7f04002f;
        public static int default_circle_indicator_stroke_color = 0x7f040030;
        public static int default_line_indicator_selected_color = 0x7f040031;
        public static int default_line_indicator_unselected_color = 0x7f040032;
        public static int default_title_indicator_footer_color = 0x7f040033;
        public static int default_title_indicator_selected_color = 0x7f040034;
        public static int default_title_indicator_text_color = 0x7f040035;
        public static int default_underline_indicator_selected_color = 0x7f040036;
        public static int green = 0x7f040041;
        public static int transparent = 0x7f040069;
        public static int vpi__background_holo_dark = 0x7f04006a;
        public static int vpi__background_holo_light = 0x7f04006b;
        public static int vpi__bright_foreground_disabled_holo_dark = 0x7f04006c;
        public static int vpi__bright_foreground_disabled_holo_light = 0x7f04006d;
        public static int vpi__bright_foreground_holo_dark = 0x7f04006e;
        public static int vpi__bright_foreground_holo_light = 0x7f04006f;
        public static int vpi__bright_foreground_inverse_holo_dark = 0x7f040070;
        public static int vpi__bright_foreground_inverse_holo_light = 0x7f040071;
        public static int vpi__dark_theme = 0x7f040072;
        public static int vpi__light_theme = 0x7f040073;
        public static int white = 0x7f040074;

        private color() {
        }
    }

    public static final class dimen {
        public static int default_circle_indicator_radius = 0x7f050055;
        public static int default_circle_indicator_stroke_width = 0x7f050056;
        public static int default_line_indicator_gap_width = 0x7f050057;
        public static int default_line_indicator_line_width = 0x7f050058;
        public static int default_line_indicator_stroke_width = 0x7f050059;
        public static int default_title_indicator_clip_padding = 0x7f05005a;
        public static int default_title_indicator_footer_indicator_height = 0x7f05005b;
        public static int default_title_indicator_footer_indicator_underline_padding = 0x7f05005c;
        public static int default_title_indicator_footer_line_height = 0x7f05005d;
        public static int default_title_indicator_footer_padding = 0x7f05005e;
        public static int default_title_indicator_text_size = 0x7f05005f;
        public static int default_title_indicator_title_padding = 0x7f050060;
        public static int default_title_indicator_top_padding = 0x7f050061;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int arrow_right = 0x7f060057;
        public static int battery_charged = 0x7f060058;
        public static int battery_full = 0x7f060059;
        public static int battery_low = 0x7f06005a;
        public static int battery_mid = 0x7f06005b;
        public static int begin = 0x7f06005c;
        public static int change_cam = 0x7f060065;
        public static int cnt_link_mid_cam = 0x7f060066;
        public static int cnt_tab_file = 0x7f060067;
        public static int cnt_tab_file_normal = 0x7f060068;
        public static int cnt_tab_file_select = 0x7f060069;
        public static int cnt_tab_link = 0x7f06006a;
        public static int cnt_tab_link_normal = 0x7f06006b;
        public static int cnt_tab_link_select = 0x7f06006c;
        public static int cnt_tab_settings = 0x7f06006d;
        public static int cnt_tab_settings_normal = 0x7f06006e;
        public static int cnt_tab_settings_select = 0x7f06006f;
        public static int cnttm_round_conner_bg = 0x7f060070;
        public static int dec_seek = 0x7f060071;
        public static int dialog_modeselect_round_conner_bg = 0x7f060072;
        public static int dialog_round_conner_bg = 0x7f060073;
        public static int download_cancel = 0x7f060074;
        public static int download_del_round_conner_bg = 0x7f060075;
        public static int download_progress = 0x7f060076;
        public static int file_back = 0x7f06009e;
        public static int file_delete = 0x7f06009f;
        public static int file_download = 0x7f0600a0;
        public static int file_edit = 0x7f0600a1;
        public static int file_edit_cancel = 0x7f0600a2;
        public static int file_item_not_selected = 0x7f0600a3;
        public static int file_item_selected = 0x7f0600a4;
        public static int file_item_videotag = 0x7f0600a5;
        public static int file_retry_btn_bg = 0x7f0600a6;
        public static int file_share = 0x7f0600a7;
        public static int file_tap_capture_normal = 0x7f0600a8;
        public static int file_tap_capture_selected = 0x7f0600a9;
        public static int file_tap_video_normal = 0x7f0600aa;
        public static int file_tap_video_selected = 0x7f0600ab;
        public static int ic_launcher_background = 0x7f0600ac;
        public static int ic_launcher_foreground = 0x7f0600ad;
        public static int item_file_videotag = 0x7f0600ae;
        public static int list_default_img = 0x7f0600af;
        public static int loading = 0x7f0600b0;
        public static int loading_dark = 0x7f0600b1;
        public static int logo = 0x7f0600b2;
        public static int paramselect_dialog_bg = 0x7f0600bf;
        public static int pic_default_img = 0x7f0600c0;
        public static int playvideo_bottom_round_conner_bg = 0x7f0600c1;
        public static int playvideo_btn_fallback_selector = 0x7f0600c2;
        public static int playvideo_btn_forward_selector = 0x7f0600c3;
        public static int playvideo_btn_pause_selector = 0x7f0600c4;
        public static int playvideo_btn_start_selector = 0x7f0600c5;
        public static int playvideo_fallback_normal = 0x7f0600c6;
        public static int playvideo_fallback_press = 0x7f0600c7;
        public static int playvideo_forward_normal = 0x7f0600c8;
        public static int playvideo_forward_press = 0x7f0600c9;
        public static int playvideo_pause_normal = 0x7f0600ca;
        public static int playvideo_pause_press = 0x7f0600cb;
        public static int playvideo_round_conner_bg = 0x7f0600cc;
        public static int playvideo_start_normal = 0x7f0600cd;
        public static int playvideo_start_press = 0x7f0600ce;
        public static int progressbar_dark_loading_type = 0x7f0600cf;
        public static int progressbar_loading_type = 0x7f0600d0;
        public static int recording_icon = 0x7f0600d1;
        public static int recording_icon_clear = 0x7f0600d2;
        public static int round_conner_bg = 0x7f0600d3;
        public static int seek_thumb = 0x7f0600d4;
        public static int setting_back = 0x7f0600d5;
        public static int video_back_normal = 0x7f0600d8;
        public static int video_btn_file = 0x7f0600d9;
        public static int video_btn_setresolution = 0x7f0600da;
        public static int video_captureauto_normal = 0x7f0600db;
        public static int video_captureauto_selected = 0x7f0600dc;
        public static int video_capturenormal_normal = 0x7f0600dd;
        public static int video_capturenormal_selected = 0x7f0600de;
        public static int video_capturetimer_normal = 0x7f0600df;
        public static int video_capturetimer_selected = 0x7f0600e0;
        public static int video_capturetriple_normal = 0x7f0600e1;
        public static int video_capturetriple_selected = 0x7f0600e2;
        public static int video_capturing = 0x7f0600e3;
        public static int video_recordfast_normal = 0x7f0600e4;
        public static int video_recordfast_selected = 0x7f0600e5;
        public static int video_recording_off = 0x7f0600e6;
        public static int video_recording_on = 0x7f0600e7;
        public static int video_recordloop_normal = 0x7f0600e8;
        public static int video_recordloop_selected = 0x7f0600e9;
        public static int video_recordnormal_normal = 0x7f0600ea;
        public static int video_recordnormal_selected = 0x7f0600eb;
        public static int video_recordslow_normal = 0x7f0600ec;
        public static int video_recordslow_selected = 0x7f0600ed;
        public static int video_resolutionset_normal = 0x7f0600ee;
        public static int video_setting_normal = 0x7f0600ef;
        public static int video_timeset_normal = 0x7f0600f0;
        public static int vpi__tab_indicator = 0x7f0600f1;
        public static int vpi__tab_selected_focused_holo = 0x7f0600f2;
        public static int vpi__tab_selected_holo = 0x7f0600f3;
        public static int vpi__tab_selected_pressed_holo = 0x7f0600f4;
        public static int vpi__tab_unselected_focused_holo = 0x7f0600f5;
        public static int vpi__tab_unselected_holo = 0x7f0600f6;
        public static int vpi__tab_unselected_pressed_holo = 0x7f0600f7;

        private drawable() {
        }
    }

    public static final class id {
        public static int back = 0x7f070053;
        public static int battery = 0x7f070056;
        public static int battery_lan = 0x7f070057;
        public static int bgLanscape = 0x7f07005b;
        public static int bgPortrait = 0x7f07005c;
        public static int bg_rec_cnt = 0x7f07005d;
        public static int bottom = 0x7f07005f;
        public static int btn_back = 0x7f070064;
        public static int btn_c_auto = 0x7f070065;
        public static int btn_c_normal = 0x7f070066;
        public static int btn_c_timer = 0x7f070067;
        public static int btn_c_triple = 0x7f070068;
        public static int btn_cancel = 0x7f070069;
        public static int btn_confirm = 0x7f07006a;
        public static int btn_connect = 0x7f07006b;
        public static int btn_delete = 0x7f07006c;
        public static int btn_download = 0x7f07006d;
        public static int btn_edit = 0x7f07006e;
        public static int btn_gofile = 0x7f07006f;
        public static int btn_goset = 0x7f070070;
        public static int btn_r_fast = 0x7f070071;
        public static int btn_r_loop = 0x7f070072;
        public static int btn_r_normal = 0x7f070073;
        public static int btn_r_slow = 0x7f070074;
        public static int btn_retry = 0x7f070075;
        public static int btn_select_all = 0x7f070076;
        public static int btn_set_capturemode = 0x7f070077;
        public static int btn_set_capturemode_lan = 0x7f070078;
        public static int btn_set_resolution = 0x7f070079;
        public static int btn_set_resolution2 = 0x7f07007a;
        public static int btn_set_resolution_icon = 0x7f07007b;
        public static int btn_set_resolution_icon_lan = 0x7f07007c;
        public static int btn_set_resolution_lan = 0x7f07007d;
        public static int btn_set_videomode = 0x7f07007e;
        public static int btn_set_videomode_lan = 0x7f07007f;
        public static int btn_settime = 0x7f070080;
        public static int btn_settime_icon = 0x7f070081;
        public static int btn_settime_icon_lan = 0x7f070082;
        public static int btn_settime_lan = 0x7f070083;
        public static int btn_share = 0x7f070084;
        public static int btn_start = 0x7f070085;
        public static int btn_start_lan = 0x7f070086;
        public static int btns_bg = 0x7f070087;
        public static int cancel = 0x7f07008b;
        public static int cnt_btn_file = 0x7f070098;
        public static int cnt_btn_link = 0x7f070099;
        public static int cnt_btn_settings = 0x7f07009a;
        public static int cnt_radio = 0x7f07009b;
        public static int cnt_viewpager = 0x7f07009c;
        public static int controller = 0x7f0700a2;
        public static int gv_file = 0x7f0700ea;
        public static int hackview = 0x7f0700eb;
        public static int image = 0x7f0700f5;
        public static int indextxt = 0x7f0700f8;
        public static int item_bg = 0x7f0700fc;
        public static int item_cancel = 0x7f0700fd;
        public static int item_cancel_bg = 0x7f0700fe;
        public static int item_content = 0x7f0700ff;
        public static int item_divider = 0x7f070100;
        public static int item_file_name = 0x7f070101;
        public static int item_file_size = 0x7f070102;
        public static int item_img = 0x7f070103;
        public static int item_param = 0x7f070104;
        public static int item_progress = 0x7f070105;
        public static int item_selected = 0x7f070106;
        public static int item_status = 0x7f070107;
        public static int item_txt = 0x7f070108;
        public static int item_videotag = 0x7f070109;
        public static int iv_rec_icon = 0x7f07010a;
        public static int iv_rec_icon_lan = 0x7f07010b;
        public static int lan_start_btn_bg = 0x7f07010e;
        public static int level1 = 0x7f070112;
        public static int level_record_tm = 0x7f070113;
        public static int line = 0x7f070114;
        public static int ll_c_auto = 0x7f07011a;
        public static int ll_c_normal = 0x7f07011b;
        public static int ll_c_timer = 0x7f07011c;
        public static int ll_c_triple = 0x7f07011d;
        public static int ll_r_fast = 0x7f07011e;
        public static int ll_r_loop = 0x7f07011f;
        public static int ll_r_normal = 0x7f070120;
        public static int ll_r_slow = 0x7f070121;
        public static int loading = 0x7f070122;
        public static int lst_download = 0x7f070123;
        public static int lst_params = 0x7f070124;
        public static int lst_settings = 0x7f070125;
        public static int none = 0x7f070131;
        public static int photoname = 0x7f070143;
        public static int playback = 0x7f070144;
        public static int previewbg = 0x7f070147;
        public static int previewbg_lanscape = 0x7f070148;
        public static int rl_clear_cache = 0x7f070152;
        public static int rl_lan_bg_options = 0x7f070153;
        public static int seekbar = 0x7f070163;
        public static int select_img = 0x7f070165;
        public static int storage = 0x7f070182;
        public static int storage_lan = 0x7f070183;
        public static int time_current = 0x7f070197;
        public static int time_total = 0x7f070198;
        public static int title = 0x7f070199;
        public static int titlebar = 0x7f07019c;
        public static int top = 0x7f07019e;
        public static int triangle = 0x7f0701a2;
        public static int tv_c_auto = 0x7f0701a3;
        public static int tv_c_normal = 0x7f0701a4;
        public static int tv_c_timer = 0x7f0701a5;
        public static int tv_c_triple = 0x7f0701a6;
        public static int tv_cam_remain_space = 0x7f0701a7;
        public static int tv_content = 0x7f0701a8;
        public static int tv_count_time = 0x7f0701a9;
        public static int tv_count_time_lan = 0x7f0701aa;
        public static int tv_hardware_version = 0x7f0701ab;
        public static int tv_mode = 0x7f0701ac;
        public static int tv_mode_lan = 0x7f0701ad;
        public static int tv_r_fast = 0x7f0701ae;
        public static int tv_r_loop = 0x7f0701af;
        public static int tv_r_normal = 0x7f0701b0;
        public static int tv_r_slow = 0x7f0701b1;
        public static int tv_selected = 0x7f0701b2;
        public static int tv_title = 0x7f0701b3;
        public static int tv_version = 0x7f0701b4;
        public static int underline = 0x7f0701b6;
        public static int video_tag = 0x7f0701bc;
        public static int video_view = 0x7f0701bd;
        public static int videoname = 0x7f0701be;

        private id() {
        }
    }

    public static final class integer {
        public static int default_circle_indicator_orientation = 0x7f080004;
        public static int default_title_indicator_footer_indicator_style = 0x7f080005;
        public static int default_title_indicator_line_position = 0x7f080006;
        public static int default_underline_indicator_fade_delay = 0x7f080007;
        public static int default_underline_indicator_fade_length = 0x7f080008;

        private integer() {
        }
    }

    public static final class layout {
        public static int activity_connect = 0x7f0a001c;
        public static int activity_download = 0x7f0a001d;
        public static int activity_filedev = 0x7f0a001e;
        public static int activity_filelocal = 0x7f0a001f;
        public static int activity_main = 0x7f0a0020;
        public static int activity_playvideo = 0x7f0a0021;
        public static int activity_preview = 0x7f0a0022;
        public static int activity_setting = 0x7f0a0023;
        public static int activity_showphoto = 0x7f0a0024;
        public static int fragment_file = 0x7f0a002c;
        public static int fragment_link = 0x7f0a002d;
        public static int fragment_settings = 0x7f0a002e;
        public static int layout_confirmdialog = 0x7f0a002f;
        public static int layout_downloadlist_item = 0x7f0a0030;
        public static int layout_filegridview_item = 0x7f0a0031;
        public static int layout_loadingdialog = 0x7f0a0032;
        public static int layout_modeselectdialog = 0x7f0a0033;
        public static int layout_paramselect_item = 0x7f0a0034;
        public static int layout_paramselectdialog = 0x7f0a0035;
        public static int layout_photo_item = 0x7f0a0036;
        public static int layout_setpageparamselect_item = 0x7f0a0037;
        public static int layout_setpageparamselectdialog = 0x7f0a0038;
        public static int layout_settinglist_item = 0x7f0a0039;

        private layout() {
        }
    }

    public static final class raw {
        public static int photo_sound = 0x7f0b0000;
        public static int video_sound = 0x7f0b0001;

        private raw() {
        }
    }

    public static final class string {
        public static int about = 0x7f0c001b;
        public static int album = 0x7f0c001c;
        public static int app_name = 0x7f0c001d;
        public static int cam_remain_space = 0x7f0c001e;
        public static int cancel = 0x7f0c001f;
        public static int capture_auto = 0x7f0c0020;
        public static int capture_motion = 0x7f0c0021;
        public static int capture_normal = 0x7f0c0022;
        public static int capture_timer = 0x7f0c0023;
        public static int change_cam_err = 0x7f0c0024;
        public static int clear_cache = 0x7f0c0025;
        public static int confirm = 0x7f0c0026;
        public static int connect_device = 0x7f0c0027;
        public static int connect_overtime = 0x7f0c0028;
        public static int connect_success = 0x7f0c0029;
        public static int deleting = 0x7f0c002a;
        public static int device_busy = 0x7f0c002b;
        public static int device_lost = 0x7f0c002c;
        public static int device_not_support = 0x7f0c002d;
        public static int doenload_finish = 0x7f0c002e;
        public static int doenloading_plz_wait = 0x7f0c002f;
        public static int download_cancel = 0x7f0c0030;
        public static int download_fail = 0x7f0c0031;
        public static int download_status = 0x7f0c0032;
        public static int download_success = 0x7f0c0033;
        public static int download_waiting = 0x7f0c0034;
        public static int downloading = 0x7f0c0035;
        public static int empty_floder = 0x7f0c0036;
        public static int file_err = 0x7f0c005f;
        public static int gotoofflinealbum = 0x7f0c0060;
        public static int hardware_version = 0x7f0c0061;
        public static int load_err = 0x7f0c0062;
        public static int makesure_delete = 0x7f0c0063;
        public static int makesure_format = 0x7f0c0064;
        public static int makesure_reset = 0x7f0c0065;
        public static int manage_download = 0x7f0c0066;
        public static int no = 0x7f0c0067;
        public static int photo = 0x7f0c0068;
        public static int photo_size = 0x7f0c0069;
        public static int play_err = 0x7f0c006a;
        public static int press_twice_exit = 0x7f0c006b;
        public static int record_fast = 0x7f0c006c;
        public static int record_loop = 0x7f0c006d;
        public static int record_normal = 0x7f0c006e;
        public static int record_slow = 0x7f0c006f;
        public static int refresh = 0x7f0c0070;
        public static int scroll_to_end = 0x7f0c0071;
        public static int select_all = 0x7f0c0073;
        public static int select_count = 0x7f0c0074;
        public static int select_none = 0x7f0c0075;
        public static int set_success = 0x7f0c0076;
        public static int settings = 0x7f0c0077;
        public static int storage_not_enough = 0x7f0c0079;
        public static int tfcard_notexist = 0x7f0c007a;
        public static int tfcard_pluginin = 0x7f0c007b;
        public static int tfcard_pluginout = 0x7f0c007c;
        public static int tips = 0x7f0c007d;
        public static int version_is = 0x7f0c007e;
        public static int video = 0x7f0c007f;
        public static int yes = 0x7f0c0080;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 0x7f0d0005;
        public static int TextAppearance_TabPageIndicator = 0x7f0d00ff;
        public static int Theme_PageIndicatorDefaults = 0x7f0d0119;
        public static int Widget = 0x7f0d0123;
        public static int Widget_IconPageIndicator = 0x7f0d016f;
        public static int Widget_TabPageIndicator = 0x7f0d0170;
        public static int activityAnimation = 0x7f0d0171;
        public static int main_tab_bottom = 0x7f0d0172;
        public static int normal_dialog = 0x7f0d0173;

        private style() {
        }
    }

    public static final class styleable {
        public static int CirclePageIndicator_android_background = 0x00000001;
        public static int CirclePageIndicator_android_orientation = 0x00000000;
        public static int CirclePageIndicator_centered = 0x00000002;
        public static int CirclePageIndicator_fillColor = 0x00000003;
        public static int CirclePageIndicator_pageColor = 0x00000004;
        public static int CirclePageIndicator_radius = 0x00000005;
        public static int CirclePageIndicator_snap = 0x00000006;
        public static int CirclePageIndicator_strokeColor = 0x00000007;
        public static int CirclePageIndicator_strokeWidth = 0x00000008;
        public static int LinePageIndicator_android_background = 0x00000000;
        public static int LinePageIndicator_centered = 0x00000001;
        public static int LinePageIndicator_gapWidth = 0x00000002;
        public static int LinePageIndicator_lineWidth = 0x00000003;
        public static int LinePageIndicator_selectedColor = 0x00000004;
        public static int LinePageIndicator_strokeWidth = 0x00000005;
        public static int LinePageIndicator_unselectedColor = 0x00000006;
        public static int TitlePageIndicator_android_background = 0x00000002;
        public static int TitlePageIndicator_android_textColor = 0x00000001;
        public static int TitlePageIndicator_android_textSize = 0x00000000;
        public static int TitlePageIndicator_clipPadding = 0x00000003;
        public static int TitlePageIndicator_footerColor = 0x00000004;
        public static int TitlePageIndicator_footerIndicatorHeight = 0x00000005;
        public static int TitlePageIndicator_footerIndicatorStyle = 0x00000006;
        public static int TitlePageIndicator_footerIndicatorUnderlinePadding = 0x00000007;
        public static int TitlePageIndicator_footerLineHeight = 0x00000008;
        public static int TitlePageIndicator_footerPadding = 0x00000009;
        public static int TitlePageIndicator_linePosition = 0x0000000a;
        public static int TitlePageIndicator_selectedBold = 0x0000000b;
        public static int TitlePageIndicator_selectedColor = 0x0000000c;
        public static int TitlePageIndicator_titlePadding = 0x0000000d;
        public static int TitlePageIndicator_topPadding = 0x0000000e;
        public static int UnderlinePageIndicator_android_background = 0x00000000;
        public static int UnderlinePageIndicator_fadeDelay = 0x00000001;
        public static int UnderlinePageIndicator_fadeLength = 0x00000002;
        public static int UnderlinePageIndicator_fades = 0x00000003;
        public static int UnderlinePageIndicator_selectedColor = 0x00000004;
        public static int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0x00000000;
        public static int ViewPagerIndicator_vpiIconPageIndicatorStyle = 0x00000001;
        public static int ViewPagerIndicator_vpiLinePageIndicatorStyle = 0x00000002;
        public static int ViewPagerIndicator_vpiTabPageIndicatorStyle = 0x00000003;
        public static int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 0x00000004;
        public static int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 0x00000005;
        public static int[] CirclePageIndicator = {0x010100c4, 0x010100d4, 0x7f020065, 0x7f0200ca,
                0x7f020193, 0x7f0201b0, 0x7f0201dd, 0x7f0201ea, 0x7f0201eb};
        public static int[] LinePageIndicator = {0x010100d4, 0x7f020065, 0x7f0200f2, 0x7f02014d,
                0x7f0201d0, 0x7f0201eb, 0x7f020243};
        public static int[] TitlePageIndicator = {0x01010095, 0x01010098, 0x010100d4, 0x7f020071,
                0x7f0200ea, 0x7f0200eb, 0x7f0200ec, 0x7f0200ed, 0x7f0200ee, 0x7f0200ef, 0x7f02014c,
                0x7f0201cf, 0x7f0201d0, 0x7f020228, 0x7f020231};
        public static int[] UnderlinePageIndicator = {0x010100d4, 0x7f0200c6, 0x7f0200c7, 0x7f0200c8,
                0x7f0201d0};
        public static int[] ViewPagerIndicator = {0x7f02024f, 0x7f020250, 0x7f020251, 0x7f020252,
                0x7f020253, 0x7f020254};

        private styleable() {
        }
    }

    public static final class xml {
        public static int network_security_config = 0x7f0f0000;

        private xml() {
        }
    }
}

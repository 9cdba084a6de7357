package org.elsafen;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int ic_launcher_background = 0x7f06005e;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_foreground = 0x7f08007e;
        public static int ic_stat_search = 0x7f08007f;
        public static int widget_preview = 0x7f080090;
        public static int widget_search_bar_bg = 0x7f080091;
    }

    public static final class layout {
        private layout() {}

        public static int elsafen_widget_preview = 0x7f0c04ab;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
    }

    public static final class string {
        private string() {}

        public static int about_attribution = 0x7f0f001b;
        public static int about_bug_button = 0x7f0f001c;
        public static int about_caveat_body = 0x7f0f001d;
        public static int about_caveat_title = 0x7f0f001e;
        public static int about_copyright = 0x7f0f001f;
        public static int about_desktop_button = 0x7f0f0020;
        public static int about_license = 0x7f0f0021;
        public static int about_nodata_body = 0x7f0f0022;
        public static int about_nodata_item_accounts = 0x7f0f0023;
        public static int about_nodata_item_ids = 0x7f0f0024;
        public static int about_nodata_item_outbound = 0x7f0f0025;
        public static int about_nodata_item_telemetry = 0x7f0f0026;
        public static int about_nodata_title = 0x7f0f0027;
        public static int about_protect_history = 0x7f0f0028;
        public static int about_protect_proxy = 0x7f0f0029;
        public static int about_protect_title = 0x7f0f002a;
        public static int about_repo_button = 0x7f0f002b;
        public static int about_tips_byokey = 0x7f0f002c;
        public static int about_tips_clear = 0x7f0f002d;
        public static int about_tips_history = 0x7f0f002e;
        public static int about_tips_pii = 0x7f0f002f;
        public static int about_tips_title = 0x7f0f0030;
        public static int about_tips_vpn = 0x7f0f0031;
        public static int about_title = 0x7f0f0032;
        public static int about_trademarks = 0x7f0f0033;
        public static int about_version = 0x7f0f0034;
        public static int about_what_body = 0x7f0f0035;
        public static int about_what_title = 0x7f0f0036;
        public static int app_name = 0x7f0f0038;
        public static int back = 0x7f0f003a;
        public static int battery_allow = 0x7f0f003b;
        public static int battery_exempt = 0x7f0f003c;
        public static int battery_label = 0x7f0f003d;
        public static int battery_not_exempt = 0x7f0f003e;
        public static int cancel = 0x7f0f0046;
        public static int engine_status_failed = 0x7f0f004e;
        public static int engine_status_no_results = 0x7f0f004f;
        public static int history_clear_all = 0x7f0f005d;
        public static int history_delete = 0x7f0f005e;
        public static int history_disabled = 0x7f0f005f;
        public static int history_empty = 0x7f0f0060;
        public static int history_export = 0x7f0f0061;
        public static int history_import = 0x7f0f0062;
        public static int history_imported = 0x7f0f0063;
        public static int history_title = 0x7f0f0064;
        public static int home_search_button = 0x7f0f0065;
        public static int home_tagline = 0x7f0f0066;
        public static int media_listen_on = 0x7f0f00a2;
        public static int media_play_on = 0x7f0f00a3;
        public static int media_read_on = 0x7f0f00a4;
        public static int media_watch_on = 0x7f0f00a5;
        public static int oem_guidance_button = 0x7f0f00a8;
        public static int oem_guidance_warning = 0x7f0f00a9;
        public static int onboarding_back = 0x7f0f00aa;
        public static int onboarding_battery_grant = 0x7f0f00ab;
        public static int onboarding_battery_granted = 0x7f0f00ac;
        public static int onboarding_battery_label = 0x7f0f00ad;
        public static int onboarding_default_search_body = 0x7f0f00ae;
        public static int onboarding_default_search_title = 0x7f0f00af;
        public static int onboarding_finish = 0x7f0f00b0;
        public static int onboarding_next = 0x7f0f00b1;
        public static int onboarding_notifications_grant = 0x7f0f00b2;
        public static int onboarding_notifications_granted = 0x7f0f00b3;
        public static int onboarding_notifications_label = 0x7f0f00b4;
        public static int onboarding_permissions_body = 0x7f0f00b5;
        public static int onboarding_permissions_title = 0x7f0f00b6;
        public static int onboarding_personalize_body = 0x7f0f00b7;
        public static int onboarding_personalize_note = 0x7f0f00b8;
        public static int onboarding_personalize_title = 0x7f0f00b9;
        public static int onboarding_personalize_toggle = 0x7f0f00ba;
        public static int onboarding_privacy_body = 0x7f0f00bb;
        public static int onboarding_privacy_open_settings = 0x7f0f00bc;
        public static int onboarding_privacy_title = 0x7f0f00bd;
        public static int onboarding_skip = 0x7f0f00be;
        public static int onboarding_welcome_body = 0x7f0f00bf;
        public static int onboarding_welcome_title = 0x7f0f00c0;
        public static int rank_block = 0x7f0f00c3;
        public static int rank_lower = 0x7f0f00c4;
        public static int rank_menu = 0x7f0f00c5;
        public static int rank_normal = 0x7f0f00c6;
        public static int rank_pin = 0x7f0f00c7;
        public static int rank_raise = 0x7f0f00c8;
        public static int scope_all = 0x7f0f00c9;
        public static int search_apply = 0x7f0f00ca;
        public static int search_clear_scope = 0x7f0f00cb;
        public static int search_did_you_mean = 0x7f0f00cc;
        public static int search_empty = 0x7f0f00cd;
        public static int search_engine_result_count = 0x7f0f00ce;
        public static int search_engines_responded = 0x7f0f00cf;
        public static int search_error_title = 0x7f0f00d0;
        public static int search_hint = 0x7f0f00d1;
        public static int search_idle = 0x7f0f00d2;
        public static int search_loading = 0x7f0f00d3;
        public static int search_no_results_scope = 0x7f0f00d5;
        public static int search_results_for = 0x7f0f00d6;
        public static int search_retry = 0x7f0f00d7;
        public static int search_showing_results_for = 0x7f0f00d8;
        public static int search_sort_label = 0x7f0f00d9;
        public static int search_source_prefix = 0x7f0f00da;
        public static int search_submit = 0x7f0f00db;
        public static int search_summary_source = 0x7f0f00dc;
        public static int service_channel_description = 0x7f0f00de;
        public static int service_channel_name = 0x7f0f00df;
        public static int service_notification_stop = 0x7f0f00e0;
        public static int service_notification_text = 0x7f0f00e1;
        public static int service_notification_title = 0x7f0f00e2;
        public static int service_start = 0x7f0f00e3;
        public static int service_state_running = 0x7f0f00e4;
        public static int service_state_starting = 0x7f0f00e5;
        public static int service_state_stopped = 0x7f0f00e6;
        public static int service_status_label = 0x7f0f00e7;
        public static int service_stop = 0x7f0f00e8;
        public static int settings_about = 0x7f0f00e9;
        public static int settings_ai_slop = 0x7f0f00ea;
        public static int settings_ai_slop_downrank = 0x7f0f00eb;
        public static int settings_ai_slop_hide = 0x7f0f00ec;
        public static int settings_ai_slop_off = 0x7f0f00ed;
        public static int settings_ai_slop_supporting = 0x7f0f00ee;
        public static int settings_browser_setup = 0x7f0f00ef;
        public static int settings_close = 0x7f0f00f0;
        public static int settings_dynamic_color = 0x7f0f00f1;
        public static int settings_dynamic_color_unsupported = 0x7f0f00f2;
        public static int settings_engine_needs_key = 0x7f0f00f3;
        public static int settings_font_larger = 0x7f0f00f4;
        public static int settings_font_size = 0x7f0f00f5;
        public static int settings_font_size_value = 0x7f0f00f6;
        public static int settings_font_smaller = 0x7f0f00f7;
        public static int settings_goggle_paste_title = 0x7f0f00f8;
        public static int settings_goggles = 0x7f0f00f9;
        public static int settings_goggles_clear = 0x7f0f00fa;
        public static int settings_goggles_import = 0x7f0f00fb;
        public static int settings_history = 0x7f0f00fc;
        public static int settings_history_clear = 0x7f0f00fd;
        public static int settings_history_supporting = 0x7f0f00fe;
        public static int settings_history_view = 0x7f0f00ff;
        public static int settings_key_brave = 0x7f0f0100;
        public static int settings_key_clear = 0x7f0f0101;
        public static int settings_key_hint = 0x7f0f0102;
        public static int settings_key_kagi = 0x7f0f0103;
        public static int settings_key_mojeek = 0x7f0f0104;
        public static int settings_key_save = 0x7f0f0105;
        public static int settings_key_set = 0x7f0f0106;
        public static int settings_language = 0x7f0f0107;
        public static int settings_language_system = 0x7f0f0108;
        public static int settings_lens_active = 0x7f0f0109;
        public static int settings_lens_add = 0x7f0f010a;
        public static int settings_lens_delete = 0x7f0f010b;
        public static int settings_lens_edit = 0x7f0f010c;
        public static int settings_lens_exclude_domains = 0x7f0f010d;
        public static int settings_lens_exclude_keywords = 0x7f0f010e;
        public static int settings_lens_include_domains = 0x7f0f010f;
        public static int settings_lens_include_keywords = 0x7f0f0110;
        public static int settings_lens_name = 0x7f0f0111;
        public static int settings_lens_none = 0x7f0f0112;
        public static int settings_media_actions = 0x7f0f0113;
        public static int settings_media_actions_supporting = 0x7f0f0114;
        public static int settings_network_access = 0x7f0f0115;
        public static int settings_network_access_supporting = 0x7f0f0116;
        public static int settings_network_address_label = 0x7f0f0117;
        public static int settings_network_address_none = 0x7f0f0118;
        public static int settings_network_warning = 0x7f0f0119;
        public static int settings_network_warning_confirm = 0x7f0f011a;
        public static int settings_network_warning_title = 0x7f0f011b;
        public static int settings_personalization = 0x7f0f011c;
        public static int settings_personalization_export = 0x7f0f011d;
        public static int settings_personalization_exported_title = 0x7f0f011e;
        public static int settings_personalization_import = 0x7f0f011f;
        public static int settings_personalization_paste_title = 0x7f0f0120;
        public static int settings_personalization_reset = 0x7f0f0121;
        public static int settings_personalization_supporting = 0x7f0f0122;
        public static int settings_ranking_add_domain = 0x7f0f0123;
        public static int settings_ranking_domains_empty = 0x7f0f0124;
        public static int settings_ranking_supporting = 0x7f0f0125;
        public static int settings_rules_export = 0x7f0f0126;
        public static int settings_rules_exported_title = 0x7f0f0127;
        public static int settings_rules_import = 0x7f0f0128;
        public static int settings_rules_paste_title = 0x7f0f0129;
        public static int settings_section_about = 0x7f0f012a;
        public static int settings_section_browser = 0x7f0f012b;
        public static int settings_section_device = 0x7f0f012c;
        public static int settings_section_engines = 0x7f0f012d;
        public static int settings_section_history = 0x7f0f012e;
        public static int settings_section_keys = 0x7f0f012f;
        public static int settings_section_network = 0x7f0f0130;
        public static int settings_section_ranking = 0x7f0f0131;
        public static int settings_section_suggestions = 0x7f0f0132;
        public static int settings_section_theme = 0x7f0f0133;
        public static int settings_section_updates = 0x7f0f0134;
        public static int settings_suggestions_upstream = 0x7f0f0135;
        public static int settings_suggestions_upstream_supporting = 0x7f0f0136;
        public static int settings_summary = 0x7f0f0137;
        public static int settings_summary_supporting = 0x7f0f0138;
        public static int settings_theme_dark_slot = 0x7f0f0139;
        public static int settings_theme_dynamic_overrides = 0x7f0f013a;
        public static int settings_theme_light_slot = 0x7f0f013b;
        public static int settings_title = 0x7f0f013c;
        public static int settings_update_check = 0x7f0f013d;
        public static int settings_update_check_supporting = 0x7f0f013e;
        public static int settings_zk_continue = 0x7f0f013f;
        public static int settings_zk_setup = 0x7f0f0140;
        public static int settings_zk_title = 0x7f0f0141;
        public static int settings_zk_warning = 0x7f0f0142;
        public static int setup_chrome_step1 = 0x7f0f0143;
        public static int setup_chrome_step2 = 0x7f0f0144;
        public static int setup_chrome_step3 = 0x7f0f0145;
        public static int setup_chrome_title = 0x7f0f0146;
        public static int setup_copied = 0x7f0f0147;
        public static int setup_copy = 0x7f0f0148;
        public static int setup_firefox_step1 = 0x7f0f0149;
        public static int setup_firefox_step2 = 0x7f0f014a;
        public static int setup_firefox_step3 = 0x7f0f014b;
        public static int setup_firefox_title = 0x7f0f014c;
        public static int setup_generic_step1 = 0x7f0f014d;
        public static int setup_generic_step2 = 0x7f0f014e;
        public static int setup_generic_step3 = 0x7f0f014f;
        public static int setup_generic_title = 0x7f0f0150;
        public static int setup_intro = 0x7f0f0151;
        public static int setup_manual_step1 = 0x7f0f0152;
        public static int setup_manual_step2 = 0x7f0f0153;
        public static int setup_manual_step3 = 0x7f0f0154;
        public static int setup_manual_title = 0x7f0f0155;
        public static int setup_not_running_body = 0x7f0f0156;
        public static int setup_not_running_title = 0x7f0f0157;
        public static int setup_open_browser = 0x7f0f0158;
        public static int setup_start_service = 0x7f0f0159;
        public static int setup_suggest_label = 0x7f0f015a;
        public static int setup_suggestions_step1 = 0x7f0f015b;
        public static int setup_suggestions_step2 = 0x7f0f015c;
        public static int setup_suggestions_step3 = 0x7f0f015d;
        public static int setup_suggestions_title = 0x7f0f015e;
        public static int setup_template_label = 0x7f0f015f;
        public static int setup_title = 0x7f0f0160;
        public static int setup_visit_label = 0x7f0f0161;
        public static int sort_date = 0x7f0f0163;
        public static int sort_fresh = 0x7f0f0164;
        public static int sort_relevance = 0x7f0f0165;
        public static int theme_dark = 0x7f0f016d;
        public static int theme_light = 0x7f0f016e;
        public static int theme_system = 0x7f0f016f;
        public static int update_available_body = 0x7f0f0172;
        public static int update_available_title = 0x7f0f0173;
        public static int update_banner_action = 0x7f0f0174;
        public static int update_banner_available = 0x7f0f0175;
        public static int update_banner_dismiss = 0x7f0f0176;
        public static int update_banner_downloading = 0x7f0f0177;
        public static int update_channel_description = 0x7f0f0178;
        public static int update_channel_name = 0x7f0f0179;
        public static int update_download_failed = 0x7f0f017a;
        public static int update_not_now = 0x7f0f017b;
        public static int update_notification_text = 0x7f0f017c;
        public static int update_open_releases = 0x7f0f017d;
        public static int vertical_academic = 0x7f0f017e;
        public static int vertical_forums = 0x7f0f017f;
        public static int vertical_news = 0x7f0f0180;
        public static int vertical_web = 0x7f0f0181;
        public static int widget_description = 0x7f0f0182;
        public static int widget_search_hint = 0x7f0f0183;
    }

    public static final class style {
        private style() {}

        public static int Theme_ElsaFen = 0x7f10012e;
    }

    public static final class xml {
        private xml() {}

        public static int elsafen_widget_info = 0x7f120000;
    }
}

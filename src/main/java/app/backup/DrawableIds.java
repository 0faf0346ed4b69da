/*
 * Holds a fixed table of int ids keyed by drawable name, so code can name a drawable by field
 * instead of by a literal number. Every field except ic_launcher is a compile-time constant.
 * ic_launcher is a blank final that the static initializer sets once.
 */
package app.backup;

/**
 * Nothing in the class changes after class initialization. Every value shown is distinct, and
 * apart from one swapped pair the values rise in declaration order.
 */
public final class DrawableIds {
    /**
     * Constants like these are copied into each class that reads them when that class is compiled,
     * so a changed value reaches callers only after they are rebuilt. The abc_ entries run without
     * gaps from here to abc_vector_test, each one above the previous.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
    public static final int abc_action_bar_item_background_material = 2131230728;
    public static final int abc_btn_borderless_material = 2131230729;
    public static final int abc_btn_check_material = 2131230730;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;
    public static final int abc_btn_colored_material = 2131230733;
    public static final int abc_btn_default_mtrl_shape = 2131230734;
    public static final int abc_btn_radio_material = 2131230735;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230736;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230737;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230738;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230739;
    public static final int abc_cab_background_internal_bg = 2131230740;
    public static final int abc_cab_background_top_material = 2131230741;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230742;
    public static final int abc_control_background_material = 2131230743;
    public static final int abc_dialog_material_background = 2131230744;
    public static final int abc_edit_text_material = 2131230745;
    public static final int abc_ic_ab_back_material = 2131230746;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230747;
    public static final int abc_ic_clear_material = 2131230748;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230749;
    public static final int abc_ic_go_search_api_material = 2131230750;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230751;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230752;
    public static final int abc_ic_menu_overflow_material = 2131230753;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230754;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230755;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230756;
    public static final int abc_ic_search_api_material = 2131230757;
    public static final int abc_ic_star_black_16dp = 2131230758;
    public static final int abc_ic_star_black_36dp = 2131230759;
    public static final int abc_ic_star_black_48dp = 2131230760;
    public static final int abc_ic_star_half_black_16dp = 2131230761;
    public static final int abc_ic_star_half_black_36dp = 2131230762;
    public static final int abc_ic_star_half_black_48dp = 2131230763;
    public static final int abc_ic_voice_search_api_material = 2131230764;
    public static final int abc_item_background_holo_dark = 2131230765;
    public static final int abc_item_background_holo_light = 2131230766;
    public static final int abc_list_divider_material = 2131230767;
    public static final int abc_list_divider_mtrl_alpha = 2131230768;
    public static final int abc_list_focused_holo = 2131230769;
    public static final int abc_list_longpressed_holo = 2131230770;
    public static final int abc_list_pressed_holo_dark = 2131230771;
    public static final int abc_list_pressed_holo_light = 2131230772;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230773;
    public static final int abc_list_selector_background_transition_holo_light = 2131230774;
    public static final int abc_list_selector_disabled_holo_dark = 2131230775;
    public static final int abc_list_selector_disabled_holo_light = 2131230776;
    public static final int abc_list_selector_holo_dark = 2131230777;
    public static final int abc_list_selector_holo_light = 2131230778;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230779;
    public static final int abc_popup_background_mtrl_mult = 2131230780;
    public static final int abc_ratingbar_indicator_material = 2131230781;
    public static final int abc_ratingbar_material = 2131230782;
    public static final int abc_ratingbar_small_material = 2131230783;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230784;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230785;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230786;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230787;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230788;
    public static final int abc_seekbar_thumb_material = 2131230789;
    public static final int abc_seekbar_tick_mark_material = 2131230790;
    public static final int abc_seekbar_track_material = 2131230791;
    public static final int abc_spinner_mtrl_am_alpha = 2131230792;
    public static final int abc_spinner_textfield_background_material = 2131230793;
    public static final int abc_switch_thumb_material = 2131230794;
    public static final int abc_switch_track_mtrl_alpha = 2131230795;
    public static final int abc_tab_indicator_material = 2131230796;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230797;
    public static final int abc_text_cursor_material = 2131230798;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230799;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230800;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230801;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230802;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230803;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230804;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230805;
    public static final int abc_textfield_default_mtrl_alpha = 2131230806;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230807;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230808;
    public static final int abc_textfield_search_material = 2131230809;
    public static final int abc_vector_test = 2131230810;
    /**
     * The value jumps here from the end of the abc_ run, as it does between several later groups;
     * nothing in this class depends on the size of these gaps.
     */
    public static final int avd_hide_password = 2131230832;
    public static final int avd_show_password = 2131230833;
    public static final int background_overseas_login = 2131230834;
    /**
     * The but_icon_ entries form one unbroken run of twenty consecutive values.
     */
    public static final int but_icon_account = 2131230890;
    public static final int but_icon_chinamobile = 2131230891;
    public static final int but_icon_chinatelecom = 2131230892;
    public static final int but_icon_overseas = 2131230893;
    public static final int but_icon_overseas_douyin = 2131230894;
    public static final int but_icon_overseas_email = 2131230895;
    public static final int but_icon_overseas_fbook = 2131230896;
    public static final int but_icon_overseas_google = 2131230897;
    public static final int but_icon_overseas_mobile = 2131230898;
    public static final int but_icon_overseas_qq = 2131230899;
    public static final int but_icon_overseas_sms = 2131230900;
    public static final int but_icon_overseas_top_exit = 2131230901;
    public static final int but_icon_overseas_weibo = 2131230902;
    public static final int but_icon_overseas_weixin = 2131230903;
    public static final int but_icon_phone = 2131230904;
    public static final int but_icon_qq = 2131230905;
    public static final int but_icon_sms = 2131230906;
    public static final int but_icon_umc = 2131230907;
    public static final int but_icon_weibo = 2131230908;
    public static final int but_icon_weixin = 2131230909;
    public static final int design_bottom_navigation_item_background = 2131231021;
    public static final int design_fab_background = 2131231022;
    public static final int design_ic_visibility = 2131231023;
    public static final int design_ic_visibility_off = 2131231024;
    public static final int design_password_eye = 2131231025;
    public static final int design_snackbar_background = 2131231026;
    public static final int empty_divider = 2131231050;
    public static final int et_withdraw_gialog_bg = 2131231051;
    /**
     * Because it has no initializer, this is not a constant expression. Readers load the field at
     * run time, which first triggers class initialization, so a change in the static block reaches
     * them without recompiling.
     */
    public static final int ic_launcher;
    public static final int ic_invite_coins = 2131231322;
    public static final int ic_mtrl_chip_checked_black = 2131231345;
    public static final int ic_mtrl_chip_checked_circle = 2131231346;
    public static final int ic_mtrl_chip_close_circle = 2131231347;
    public static final int icon_account = 2131231424;
    public static final int icon_chinamobile = 2131231452;
    public static final int icon_chinatelecom = 2131231453;
    public static final int icon_last_auth_login = 2131231469;
    public static final int icon_last_auth_login_default = 2131231470;
    public static final int icon_logo_default = 2131231471;
    public static final int icon_overseas = 2131231521;
    public static final int icon_overseas_default = 2131231522;
    public static final int icon_passive_main_account = 2131231523;
    public static final int icon_passive_main_phone = 2131231524;
    public static final int icon_passive_main_qq = 2131231525;
    public static final int icon_passive_main_sms = 2131231526;
    public static final int icon_passive_main_weibo = 2131231527;
    public static final int icon_passive_main_weixin = 2131231528;
    public static final int icon_phone = 2131231529;
    public static final int icon_prompt = 2131231530;
    public static final int icon_qq = 2131231531;
    public static final int icon_quc_account = 2131231532;
    public static final int icon_quc_phone = 2131231533;
    public static final int icon_quc_sms = 2131231534;
    public static final int icon_sms = 2131231556;
    public static final int icon_user_code_failure = 2131231565;
    public static final int icon_user_complete_data = 2131231566;
    public static final int icon_user_default_head = 2131231567;
    public static final int icon_user_head_default = 2131231568;
    public static final int icon_warning = 2131231576;
    public static final int icon_weibo = 2131231577;
    public static final int icon_weixin = 2131231578;
    public static final int mtrl_snackbar_background = 2131231688;
    public static final int mtrl_tabs_default_indicator = 2131231689;
    public static final int navigation_empty_icon = 2131231729;
    /**
     * The twelve notification entries that start here hold consecutive values.
     */
    public static final int notification_action_background = 2131231736;
    public static final int notification_bg = 2131231737;
    public static final int notification_bg_low = 2131231738;
    public static final int notification_bg_low_normal = 2131231739;
    public static final int notification_bg_low_pressed = 2131231740;
    public static final int notification_bg_normal = 2131231741;
    public static final int notification_bg_normal_pressed = 2131231742;
    public static final int notification_icon_background = 2131231743;
    public static final int notification_template_icon_bg = 2131231744;
    public static final int notification_template_icon_low_bg = 2131231745;
    public static final int notification_tile_bg = 2131231746;
    public static final int notify_panel_notification_icon_bg = 2131231747;
    /**
     * Six consecutive values start here, then one value is skipped before the back-button entry.
     */
    public static final int qihoo_account_dialog_view_bg = 2131231873;
    public static final int qihoo_account_dlg_bg = 2131231874;
    public static final int qihoo_account_overseas_bg = 2131231875;
    public static final int qihoo_account_view_bg = 2131231876;
    public static final int qihoo_accounts_bind_bg = 2131231877;
    public static final int qihoo_accounts_bind_right_arrow = 2131231878;
    public static final int qihoo_accounts_btn_top_back_normal = 2131231880;
    public static final int qihoo_accounts_btn_top_back_selector = 2131231881;
    public static final int qihoo_accounts_btn_top_exit_selector = 2131231882;
    public static final int qihoo_accounts_captcha = 2131231883;
    /**
     * Declared before the checked entry but one higher than it; declaration order has no effect on
     * values, so this is the one place where the table does not ascend.
     */
    public static final int qihoo_accounts_checkbox_selector = 2131231885;
    public static final int qihoo_accounts_checkbox_checked = 2131231884;
    public static final int qihoo_accounts_checkbox_unchecked = 2131231886;
    /**
     * From here to the end of this group the values are consecutive again.
     */
    public static final int qihoo_accounts_contry_list_divider = 2131231887;
    public static final int qihoo_accounts_country_item_bg = 2131231888;
    public static final int qihoo_accounts_country_touch_value_bg = 2131231889;
    public static final int qihoo_accounts_cursor = 2131231890;
    public static final int qihoo_accounts_dialog_bg = 2131231891;
    public static final int qihoo_accounts_dialog_cancel_btn_bg = 2131231892;
    public static final int qihoo_accounts_dialog_ok_btn_bg = 2131231893;
    public static final int qihoo_accounts_dialog_prompt_bg = 2131231894;
    public static final int qihoo_accounts_dialog_prompt_btn_off_bg = 2131231895;
    public static final int qihoo_accounts_dialog_prompt_btn_on_bg = 2131231896;
    public static final int qihoo_accounts_drawable_error_dialog_split_line = 2131231897;
    public static final int qihoo_accounts_email = 2131231898;
    public static final int qihoo_accounts_focused_transparent = 2131231899;
    public static final int qihoo_accounts_input_bg = 2131231900;
    public static final int qihoo_accounts_input_bg_new = 2131231901;
    public static final int qihoo_accounts_input_delete = 2131231902;
    public static final int qihoo_accounts_input_popup_bg = 2131231903;
    public static final int qihoo_accounts_login_input_bg = 2131231904;
    public static final int qihoo_accounts_main_bottom_btn_bg = 2131231905;
    public static final int qihoo_accounts_main_btn_bg = 2131231906;
    public static final int qihoo_accounts_main_btn_border_bg = 2131231907;
    public static final int qihoo_accounts_mdf_pwd_btn_border_bg = 2131231908;
    public static final int qihoo_accounts_overseas_btn_bg = 2131231909;
    public static final int qihoo_accounts_password = 2131231910;
    public static final int qihoo_accounts_password_hide = 2131231911;
    public static final int qihoo_accounts_password_show = 2131231912;
    public static final int qihoo_accounts_phone_right_arrow = 2131231913;
    public static final int qihoo_accounts_progress_bar_bg = 2131231914;
    public static final int qihoo_accounts_qaet_piece = 2131231915;
    public static final int qihoo_accounts_qcms_download_bg = 2131231916;
    public static final int qihoo_accounts_right_arrow = 2131231917;
    public static final int qihoo_accounts_sec_btn_bg = 2131231918;
    public static final int qihoo_accounts_sidebar_background_pressed = 2131231919;
    public static final int qihoo_accounts_sms = 2131231920;
    public static final int qihoo_accounts_top_title_exit = 2131231921;
    public static final int qihoo_accounts_zhang_hao = 2131231922;
    /**
     * The selector group skips two values between its third and fourth entries.
     */
    public static final int selector_button_login = 2131232011;
    public static final int selector_button_register = 2131232012;
    public static final int selector_button_solid = 2131232013;
    public static final int selector_button_with_border = 2131232016;
    public static final int srk_icon_user = 2131232102;
    public static final int tooltip_frame_dark = 2131232136;
    public static final int tooltip_frame_light = 2131232137;

    static {
        // Runs once, when the class is first initialized; any read of ic_launcher triggers this
        // block first, so the field is never seen unset.
        ic_launcher = 2131231327;
    }
}

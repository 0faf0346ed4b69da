/*
 * Maps names to int identifiers in the same way as the other table in this package, with no
 * methods. The values rise strictly in declaration order but are not contiguous, starting at
 * 2131230834 and ending at 2131232102. Most fields are compile-time constants that javac inlines
 * into readers. About thirty are blank finals given their values by the static block at the end,
 * so readers fetch those from this class at run time. To keep the ascending order, a value for a
 * new or moved field has to fit between its neighbours.
 */
package app.res2;

/**
 * Final and static-only, so callers use the fields directly and never create or extend the class.
 */
public final class Drawable2 {
    /**
     * The first value is followed by a large jump to 2131230890 on the next field. Values go up
     * with each field, but ranges in between belong to no field in this class.
     */
    public static final int background_overseas_login = 2131230834;
    public static final int but_icon_account = 2131230890;
    public static final int but_icon_chinamobile = 2131230891;
    public static final int but_icon_chinatelecom = 2131230892;
    public static final int but_icon_overseas = 2131230893;
    /**
     * This and the other overseas icons up to qihoo_accounts_sidebar_background_pressed are blank
     * finals. Their values come from the static block. Here the value is 2131230894, one more than
     * but_icon_overseas.
     */
    public static final int but_icon_overseas_douyin;
    public static final int but_icon_overseas_email;
    public static final int but_icon_overseas_fbook;
    public static final int but_icon_overseas_google;
    public static final int but_icon_overseas_mobile;
    public static final int but_icon_overseas_qq;
    public static final int but_icon_overseas_sms;
    /**
     * Constant 2131230901 sits between but_icon_overseas_sms (2131230900) and
     * but_icon_overseas_weibo (2131230902). Both of those neighbours are assigned only in the
     * static block.
     */
    public static final int but_icon_overseas_top_exit = 2131230901;
    public static final int but_icon_overseas_weibo;
    public static final int but_icon_overseas_weixin;
    public static final int but_icon_phone = 2131230904;
    public static final int but_icon_qq = 2131230905;
    public static final int but_icon_sms = 2131230906;
    /**
     * Blank final set to 2131230907, filling the step between but_icon_sms (2131230906) and
     * but_icon_weibo (2131230908).
     */
    public static final int but_icon_umc;
    public static final int but_icon_weibo = 2131230908;
    public static final int but_icon_weixin = 2131230909;
    /**
     * Jumps from 2131230909 on the field before to 2131231050 here, then to 2131231424 on
     * icon_account. The order still rises even where the steps are far apart.
     */
    public static final int empty_divider = 2131231050;
    public static final int icon_account = 2131231424;
    public static final int icon_chinamobile = 2131231452;
    public static final int icon_chinatelecom = 2131231453;
    public static final int icon_last_auth_login = 2131231469;
    public static final int icon_last_auth_login_default = 2131231470;
    public static final int icon_logo_default = 2131231471;
    public static final int icon_overseas = 2131231521;
    public static final int icon_overseas_default = 2131231522;
    public static final int icon_passive_main_account;
    /**
     * The only icon_passive_main field that is initialised inline, at 2131231524. Its siblings,
     * 2131231523 and 2131231525 through 2131231528, are set in the static block.
     */
    public static final int icon_passive_main_phone = 2131231524;
    public static final int icon_passive_main_qq;
    public static final int icon_passive_main_sms;
    public static final int icon_passive_main_weibo;
    public static final int icon_passive_main_weixin;
    public static final int icon_phone = 2131231529;
    public static final int icon_prompt = 2131231530;
    public static final int icon_qq;
    public static final int icon_quc_account;
    public static final int icon_quc_phone;
    public static final int icon_quc_sms;
    public static final int icon_sms = 2131231556;
    /**
     * The four icon_user fields take 2131231565 through 2131231568 in the static block.
     * icon_warning then jumps to 2131231576.
     */
    public static final int icon_user_code_failure;
    public static final int icon_user_complete_data;
    public static final int icon_user_default_head;
    public static final int icon_user_head_default;
    public static final int icon_warning = 2131231576;
    public static final int icon_weibo;
    public static final int icon_weixin;
    public static final int qihoo_account_dialog_view_bg = 2131231873;
    public static final int qihoo_account_dlg_bg = 2131231874;
    public static final int qihoo_account_overseas_bg = 2131231875;
    public static final int qihoo_account_view_bg = 2131231876;
    public static final int qihoo_accounts_bind_bg = 2131231877;
    public static final int qihoo_accounts_bind_right_arrow = 2131231878;
    /**
     * No field in this class holds 2131231879. The previous field is 2131231878, and this one
     * continues at 2131231880.
     */
    public static final int qihoo_accounts_btn_top_back_normal = 2131231880;
    public static final int qihoo_accounts_btn_top_back_selector = 2131231881;
    public static final int qihoo_accounts_btn_top_exit_selector = 2131231882;
    public static final int qihoo_accounts_captcha = 2131231883;
    public static final int qihoo_accounts_checkbox_checked = 2131231884;
    public static final int qihoo_accounts_checkbox_selector = 2131231885;
    public static final int qihoo_accounts_checkbox_unchecked = 2131231886;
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
    /**
     * Blank final at 2131231898, between qihoo_accounts_drawable_error_dialog_split_line
     * (2131231897) and qihoo_accounts_focused_transparent (2131231899).
     */
    public static final int qihoo_accounts_email;
    public static final int qihoo_accounts_focused_transparent = 2131231899;
    public static final int qihoo_accounts_input_bg = 2131231900;
    public static final int qihoo_accounts_input_bg_new = 2131231901;
    public static final int qihoo_accounts_input_delete;
    public static final int qihoo_accounts_input_popup_bg;
    public static final int qihoo_accounts_login_input_bg = 2131231904;
    public static final int qihoo_accounts_main_bottom_btn_bg = 2131231905;
    public static final int qihoo_accounts_main_btn_bg = 2131231906;
    public static final int qihoo_accounts_main_btn_border_bg = 2131231907;
    public static final int qihoo_accounts_mdf_pwd_btn_border_bg = 2131231908;
    public static final int qihoo_accounts_overseas_btn_bg = 2131231909;
    public static final int qihoo_accounts_password = 2131231910;
    /**
     * qihoo_accounts_password is a constant at 2131231910. The hide and show variants follow at
     * 2131231911 and 2131231912, but are assigned in the static block.
     */
    public static final int qihoo_accounts_password_hide;
    public static final int qihoo_accounts_password_show;
    public static final int qihoo_accounts_phone_right_arrow = 2131231913;
    public static final int qihoo_accounts_progress_bar_bg = 2131231914;
    public static final int qihoo_accounts_qaet_piece = 2131231915;
    public static final int qihoo_accounts_qcms_download_bg = 2131231916;
    public static final int qihoo_accounts_right_arrow = 2131231917;
    public static final int qihoo_accounts_sec_btn_bg = 2131231918;
    public static final int qihoo_accounts_sidebar_background_pressed;
    public static final int qihoo_accounts_sms = 2131231920;
    public static final int qihoo_accounts_top_title_exit = 2131231921;
    public static final int qihoo_accounts_zhang_hao = 2131231922;
    /**
     * Last and highest value, 2131232102, well past the 2131231922 of the field before. It is a
     * compile-time constant like its inline neighbours.
     */
    public static final int srk_icon_user = 2131232102;

    static {
        // Runs once during class initialisation and assigns every blank final exactly once. The
        // assignments are independent of one another, so their order does not matter, though they
        // are kept in field order to match the declarations.
        but_icon_overseas_douyin = 2131230894;
        but_icon_overseas_email = 2131230895;
        but_icon_overseas_fbook = 2131230896;
        but_icon_overseas_google = 2131230897;
        but_icon_overseas_mobile = 2131230898;
        but_icon_overseas_qq = 2131230899;
        but_icon_overseas_sms = 2131230900;
        but_icon_overseas_weibo = 2131230902;
        but_icon_overseas_weixin = 2131230903;
        but_icon_umc = 2131230907;
        icon_passive_main_account = 2131231523;
        icon_passive_main_qq = 2131231525;
        icon_passive_main_sms = 2131231526;
        icon_passive_main_weibo = 2131231527;
        icon_passive_main_weixin = 2131231528;
        icon_qq = 2131231531;
        icon_quc_account = 2131231532;
        icon_quc_phone = 2131231533;
        icon_quc_sms = 2131231534;
        icon_user_code_failure = 2131231565;
        icon_user_complete_data = 2131231566;
        icon_user_default_head = 2131231567;
        icon_user_head_default = 2131231568;
        icon_weibo = 2131231577;
        icon_weixin = 2131231578;
        qihoo_accounts_email = 2131231898;
        qihoo_accounts_input_delete = 2131231902;
        qihoo_accounts_input_popup_bg = 2131231903;
        qihoo_accounts_password_hide = 2131231911;
        qihoo_accounts_password_show = 2131231912;
        qihoo_accounts_sidebar_background_pressed = 2131231919;
    }
}

/*
 * Holds named int identifiers that other code reads by field name, with no methods or behaviour of
 * its own. The values rise by exactly one from field to field in declaration order, running from
 * 2131165519 to 2131165599 across 81 fields, so each value belongs to one field only. Most fields
 * are constant expressions that javac copies into any class that reads them. Four are blank finals
 * that get their values in the static block at the end, so readers load them from this class at
 * run time instead.
 */
package app.res2;

/**
 * Final and made only of static int fields, so it is used purely as a lookup table and never
 * extended. A caller that refers to a field here breaks at compile time if the field is renamed or
 * removed.
 */
public final class Dimen {
    /**
     * Blank final: its value, 2131165519, is set in the static block. It is therefore not a
     * constant expression. It cannot serve as a switch case label, and callers see a changed value
     * without being recompiled.
     */
    public static final int qihoo_account_captcha_height;
    public static final int qihoo_account_find_pwd_height;
    public static final int qihoo_account_login_view_height;
    /**
     * A constant expression placed between its neighbours: qihoo_account_login_view_height holds
     * 2131165521 and qihoo_account_umc_height holds 2131165523. Each value is one greater than the
     * field before it.
     */
    public static final int qihoo_account_overseas_width = 2131165522;
    /**
     * Blank final that takes 2131165523 in the static block, which fills the gap between
     * qihoo_account_overseas_width (2131165522) and the next field (2131165524).
     */
    public static final int qihoo_account_umc_height;
    /**
     * From here to the end, every field is initialised inline. Because these are compile-time
     * constants, a changed value reaches other classes only after those classes are recompiled.
     */
    public static final int qihoo_accounts_auth_login_internal_padding_top = 2131165524;
    public static final int qihoo_accounts_auth_login_padding_bottom = 2131165525;
    public static final int qihoo_accounts_auth_login_padding_top = 2131165526;
    public static final int qihoo_accounts_auth_login_tips_text_size = 2131165527;
    public static final int qihoo_accounts_auth_login_title_padding = 2131165528;
    public static final int qihoo_accounts_autocomplete_delete_right = 2131165529;
    public static final int qihoo_accounts_autocomplete_dropdownheight = 2131165530;
    public static final int qihoo_accounts_autocomplete_item_top = 2131165531;
    public static final int qihoo_accounts_autocomplete_right = 2131165532;
    public static final int qihoo_accounts_btn_radius = 2131165533;
    public static final int qihoo_accounts_btns_height = 2131165534;
    public static final int qihoo_accounts_btns_size = 2131165535;
    public static final int qihoo_accounts_captcha_width = 2131165536;
    public static final int qihoo_accounts_country_group_item_top = 2131165537;
    public static final int qihoo_accounts_country_zone_item_left = 2131165538;
    public static final int qihoo_accounts_dialog_doing_icon_height = 2131165539;
    public static final int qihoo_accounts_dialog_doing_icon_right = 2131165540;
    /**
     * Field names are used exactly as they are spelled here. Any caller refers to this spelling,
     * so correcting a name means changing every place that reads it.
     */
    public static final int qihoo_accounts_dialog_doing_icon_witdh = 2131165541;
    public static final int qihoo_accounts_dialog_doing_padding = 2131165542;
    public static final int qihoo_accounts_dialog_error_btns_margin = 2131165543;
    public static final int qihoo_accounts_dialog_error_msg_margin_top = 2131165544;
    public static final int qihoo_accounts_dialog_error_padding_bottom = 2131165545;
    public static final int qihoo_accounts_dialog_error_padding_left = 2131165546;
    public static final int qihoo_accounts_dialog_error_padding_top = 2131165547;
    public static final int qihoo_accounts_dialog_pwd_error_btn_height = 2131165548;
    public static final int qihoo_accounts_dialog_pwd_error_btn_size = 2131165549;
    public static final int qihoo_accounts_dialog_pwd_error_title_size = 2131165550;
    public static final int qihoo_accounts_input_box_delete_left = 2131165551;
    public static final int qihoo_accounts_input_box_delete_width = 2131165552;
    public static final int qihoo_accounts_input_box_height = 2131165553;
    public static final int qihoo_accounts_input_boxs_margin = 2131165554;
    /**
     * Similar names are still separate fields with their own values:
     * qihoo_accounts_input_box_height is 2131165553 and qihoo_accounts_input_item_height is
     * 2131165555.
     */
    public static final int qihoo_accounts_input_item_height = 2131165555;
    public static final int qihoo_accounts_input_margin = 2131165556;
    public static final int qihoo_accounts_input_margin_top = 2131165557;
    public static final int qihoo_accounts_input_padding = 2131165558;
    public static final int qihoo_accounts_input_text_size = 2131165559;
    public static final int qihoo_accounts_input_type_style_padding_left = 2131165560;
    public static final int qihoo_accounts_input_type_style_padding_right = 2131165561;
    public static final int qihoo_accounts_landscape_padding = 2131165562;
    public static final int qihoo_accounts_login_protocol_size = 2131165563;
    public static final int qihoo_accounts_multi_line_space = 2131165564;
    public static final int qihoo_accounts_padding = 2131165565;
    public static final int qihoo_accounts_progress_bar_size = 2131165566;
    public static final int qihoo_accounts_protocol_margin_bottom = 2131165567;
    public static final int qihoo_accounts_qr_download_margin_top = 2131165568;
    public static final int qihoo_accounts_qr_text_margin = 2131165569;
    public static final int qihoo_accounts_register_protocol_checkbox_padding = 2131165570;
    public static final int qihoo_accounts_register_protocol_margin_bottom = 2131165571;
    public static final int qihoo_accounts_register_protocol_margin_top = 2131165572;
    public static final int qihoo_accounts_register_protocol_size = 2131165573;
    public static final int qihoo_accounts_sec_way_subtitle_size = 2131165574;
    public static final int qihoo_accounts_sec_way_title_size = 2131165575;
    public static final int qihoo_accounts_select_divider_height = 2131165576;
    public static final int qihoo_accounts_select_item_height = 2131165577;
    public static final int qihoo_accounts_select_item_padding = 2131165578;
    public static final int qihoo_accounts_select_list_height = 2131165579;
    public static final int qihoo_accounts_selected_country_size = 2131165580;
    public static final int qihoo_accounts_show_pwd_margin_left = 2131165581;
    public static final int qihoo_accounts_sms_login_protocol_margin_bottom = 2131165582;
    public static final int qihoo_accounts_special_title_padding_bottom = 2131165583;
    public static final int qihoo_accounts_special_title_text_size = 2131165584;
    public static final int qihoo_accounts_special_title_with_sub_height = 2131165585;
    public static final int qihoo_accounts_status_bar_height = 2131165586;
    public static final int qihoo_accounts_textsize_normal = 2131165587;
    public static final int qihoo_accounts_textsize_tiny = 2131165588;
    public static final int qihoo_accounts_title_back_width = 2131165589;
    public static final int qihoo_accounts_title_close_width = 2131165590;
    public static final int qihoo_accounts_title_height = 2131165591;
    /**
     * The _new variants are separate fields, not aliases. For example, qihoo_accounts_title_height
     * is 2131165591 and qihoo_accounts_title_height_new is 2131165592.
     */
    public static final int qihoo_accounts_title_height_new = 2131165592;
    public static final int qihoo_accounts_title_padding = 2131165593;
    public static final int qihoo_accounts_title_right_txt_size = 2131165594;
    public static final int qihoo_accounts_title_right_txt_size_new = 2131165595;
    public static final int qihoo_accounts_title_txt_size = 2131165596;
    public static final int qihoo_accounts_title_txt_size_new = 2131165597;
    public static final int qihoo_accounts_top_right_btn_padding = 2131165598;
    /**
     * Last and highest value, 2131165599, which is 2131165519 plus 80. That matches 81 fields
     * holding one value each.
     */
    public static final int qihoo_accounts_top_tips_size = 2131165599;

    static {
        // Each field is assigned exactly once, as a blank final requires. None of these
        // assignments reads another field, so the order they appear in does not affect the result.
        qihoo_account_captcha_height = 2131165519;
        qihoo_account_find_pwd_height = 2131165520;
        qihoo_account_login_view_height = 2131165521;
        qihoo_account_umc_height = 2131165523;
    }
}

/*
 * Gives symbolic names to fixed int string resource ids, one public static final int per name,
 * with no methods, so callers only read the fields. Each field but two gets its value from a
 * literal initializer. The two foreground_notification fields are blank finals that the static
 * block fills in when the class is initialized, which changes how the compiler treats them. Values
 * rise strictly from one field to the next and none repeat, but gaps separate several runs of
 * consecutive ids.
 */
package app.backup;

/**
 * String resource ids.
 */
public final class StringResources {
    /**
     * Because this field's initializer is a literal, it is a compile-time constant, as is every
     * other field written with "=". javac copies such a value into each class that reads it rather
     * than loading this class at run time. An edited value here reaches other classes only when
     * they are recompiled; until then a stale copy keeps the old id.
     */
    public static final int abc_action_bar_home_description = 2131558410;
    /**
     * The first run rises by exactly one per field, from 2131558410 above to 2131558448 at
     * abc_toolbar_collapse_description: 448 - 410 = 38 steps, or 39 fields. A field inserted
     * inside this run has no free value left. Every value in the class is currently distinct, so a
     * map keyed by id would find at most one name for each.
     */
    public static final int abc_action_bar_up_description = 2131558411;
    public static final int abc_action_menu_overflow_description = 2131558412;
    public static final int abc_action_mode_done = 2131558413;
    public static final int abc_activity_chooser_view_see_all = 2131558414;
    public static final int abc_activitychooserview_choose_application = 2131558415;
    public static final int abc_capital_off = 2131558416;
    public static final int abc_capital_on = 2131558417;
    /**
     * The twelve abc_font_family_ fields run from 2131558418 to 2131558429 (418 + 11 = 429).
     * Despite the font wording they are plain ints in the same string id set as the rest of this
     * class, not typeface objects.
     */
    public static final int abc_font_family_body_1_material = 2131558418;
    public static final int abc_font_family_body_2_material = 2131558419;
    public static final int abc_font_family_button_material = 2131558420;
    public static final int abc_font_family_caption_material = 2131558421;
    public static final int abc_font_family_display_1_material = 2131558422;
    public static final int abc_font_family_display_2_material = 2131558423;
    public static final int abc_font_family_display_3_material = 2131558424;
    public static final int abc_font_family_display_4_material = 2131558425;
    public static final int abc_font_family_headline_material = 2131558426;
    public static final int abc_font_family_menu_material = 2131558427;
    public static final int abc_font_family_subhead_material = 2131558428;
    public static final int abc_font_family_title_material = 2131558429;
    /**
     * The menu shortcut label ids, abc_prepend_shortcut_label included, continue the run from
     * 2131558430 to 2131558439. The names sort alphabetically and the values rise with them: alt
     * at 430 comes before sym at 438.
     */
    public static final int abc_menu_alt_shortcut_label = 2131558430;
    public static final int abc_menu_ctrl_shortcut_label = 2131558431;
    public static final int abc_menu_delete_shortcut_label = 2131558432;
    public static final int abc_menu_enter_shortcut_label = 2131558433;
    public static final int abc_menu_function_shortcut_label = 2131558434;
    public static final int abc_menu_meta_shortcut_label = 2131558435;
    public static final int abc_menu_shift_shortcut_label = 2131558436;
    public static final int abc_menu_space_shortcut_label = 2131558437;
    public static final int abc_menu_sym_shortcut_label = 2131558438;
    public static final int abc_prepend_shortcut_label = 2131558439;
    /**
     * The search hint and searchview ids occupy 2131558440 to 2131558445. The share provider and
     * toolbar fields follow, and toolbar at 2131558448 closes the gap-free opening run.
     */
    public static final int abc_search_hint = 2131558440;
    public static final int abc_searchview_description_clear = 2131558441;
    public static final int abc_searchview_description_query = 2131558442;
    public static final int abc_searchview_description_search = 2131558443;
    public static final int abc_searchview_description_submit = 2131558444;
    public static final int abc_searchview_description_voice = 2131558445;
    public static final int abc_shareactionprovider_share_with = 2131558446;
    public static final int abc_shareactionprovider_share_with_application = 2131558447;
    public static final int abc_toolbar_collapse_description = 2131558448;
    /**
     * This is the first gap: 2131558509 is 61 above the 2131558448 on the line before. Ids are
     * sorted but not dense, so code that derives one id from another by adding an offset would
     * land on a value no field here holds.
     */
    public static final int app_name = 2131558509;
    /**
     * This is 2131558513, four above app_name, so the gaps differ in size. A name that only looks
     * like a layout behavior still holds a string id here, not a class or an object.
     */
    public static final int appbar_scrolling_view_behavior = 2131558513;
    /**
     * Jumps to 2131558594, 81 past the field above. As with the other behavior-named fields, the
     * value is just an int id.
     */
    public static final int bottom_sheet_behavior = 2131558594;
    /**
     * The two character_counter fields, 2131558641 and 2131558642, are adjacent values after
     * another gap of 47.
     */
    public static final int character_counter_content_description = 2131558641;
    public static final int character_counter_pattern = 2131558642;
    /**
     * The fab_transformation pair sits at 2131558842 and 2131558843. The next literal, 2131558967
     * at hide_bottom_view_on_scroll_behavior, leaves room for the two blank finals that follow,
     * whose static-block values fall between the two.
     */
    public static final int fab_transformation_scrim_behavior = 2131558842;
    public static final int fab_transformation_sheet_behavior = 2131558843;
    /**
     * A blank final: the declaration has no initializer, and the static block assigns 2131558932.
     * It is therefore not a compile-time constant. It cannot serve as a switch case label, and
     * every read goes through this class at run time, which triggers class initialization on first
     * use.
     */
    public static final int foreground_notification_message;
    /**
     * Same rule as the message field: a blank final assigned 2131558933 in the static block, one
     * above the message id. In sorted order that puts it after fab_transformation_sheet_behavior
     * (843) and before hide_bottom_view_on_scroll_behavior (967).
     */
    public static final int foreground_notification_title;
    public static final int hide_bottom_view_on_scroll_behavior = 2131558967;
    /**
     * Sparse ids from here: language 2131559028, login 2131559058, login_with_captcha 2131559063
     * and login_with_oversea_mobile 2131559064. Only the last two are adjacent.
     */
    public static final int language = 2131559028;
    public static final int login = 2131559058;
    public static final int login_with_captcha = 2131559063;
    public static final int login_with_oversea_mobile = 2131559064;
    /**
     * The single chip content-description id, 2131559184, sits alone between gaps of 120 below and
     * 153 above.
     */
    public static final int mtrl_chip_close_icon_content_description = 2131559184;
    /**
     * This is 2131559337. The four path_password fields that follow take 2131559340 to 2131559343,
     * three above this one, so neighbours by name are not always neighbours by value.
     */
    public static final int password_toggle_content_description = 2131559337;
    public static final int path_password_eye = 2131559340;
    public static final int path_password_eye_mask_strike_through = 2131559341;
    public static final int path_password_eye_mask_visible = 2131559342;
    public static final int path_password_strike_through = 2131559343;
    /**
     * A new block starts at 2131559443, and the three overseas title fields run to 2131559445.
     * From the next field, 2131559446, down to the line holding 2131559717, every id steps by one
     * with no gap: 1446 + 271 = 1717, which makes 272 consecutive fields.
     */
    public static final int qihoo_account_overseas_title = 2131559443;
    public static final int qihoo_account_overseas_title_or = 2131559444;
    public static final int qihoo_account_overseas_title_sub = 2131559445;
    /**
     * The auth_ ids cover 2131559446 to 2131559452, one for each sign-in option suffix, in
     * alphabetical suffix order: 360, loading, phone, phone_pwd, qq, sina, wechat.
     */
    public static final int qihoo_accounts_auth_360 = 2131559446;
    public static final int qihoo_accounts_auth_loading = 2131559447;
    public static final int qihoo_accounts_auth_phone = 2131559448;
    public static final int qihoo_accounts_auth_phone_pwd = 2131559449;
    public static final int qihoo_accounts_auth_qq = 2131559450;
    public static final int qihoo_accounts_auth_sina = 2131559451;
    public static final int qihoo_accounts_auth_wechat = 2131559452;
    public static final int qihoo_accounts_bind_email_title = 2131559453;
    public static final int qihoo_accounts_bind_mobile_btn = 2131559454;
    public static final int qihoo_accounts_bind_phone_complete = 2131559455;
    public static final int qihoo_accounts_bind_phone_jump = 2131559456;
    public static final int qihoo_accounts_bind_phone_sms_code_send = 2131559457;
    public static final int qihoo_accounts_bind_phone_sms_code_send_v = 2131559458;
    public static final int qihoo_accounts_bind_phone_title = 2131559459;
    public static final int qihoo_accounts_chang_pwd = 2131559460;
    public static final int qihoo_accounts_change_phone_title = 2131559461;
    public static final int qihoo_accounts_complete_user_info_content = 2131559462;
    public static final int qihoo_accounts_complete_user_info_email = 2131559463;
    public static final int qihoo_accounts_complete_user_info_enter = 2131559464;
    public static final int qihoo_accounts_complete_user_info_phone = 2131559465;
    public static final int qihoo_accounts_confirm_info_hint = 2131559466;
    /**
     * The default country code and country name fields are ids for strings, 2131559467 and
     * 2131559468, not the code or name themselves. Reading them yields only these ints.
     */
    public static final int qihoo_accounts_default_country_code = 2131559467;
    public static final int qihoo_accounts_default_country_name = 2131559468;
    public static final int qihoo_accounts_default_empty = 2131559469;
    public static final int qihoo_accounts_default_sub_title = 2131559470;
    /**
     * The dialog_ group spans 2131559471 to 2131559542 without a break. It starts with the doing_
     * ids, is followed by the error_ ids, and ends with the loading, sms and voice ids.
     */
    public static final int qihoo_accounts_dialog_doing_commit = 2131559471;
    public static final int qihoo_accounts_dialog_doing_loading = 2131559472;
    public static final int qihoo_accounts_dialog_doing_login = 2131559473;
    public static final int qihoo_accounts_dialog_doing_register = 2131559474;
    public static final int qihoo_accounts_dialog_doing_send = 2131559475;
    public static final int qihoo_accounts_dialog_doing_send_again = 2131559476;
    public static final int qihoo_accounts_dialog_doing_verify_bind_mobile = 2131559477;
    public static final int qihoo_accounts_dialog_error_active_title = 2131559478;
    public static final int qihoo_accounts_dialog_error_bad_data = 2131559479;
    public static final int qihoo_accounts_dialog_error_bind_auth_title = 2131559480;
    public static final int qihoo_accounts_dialog_error_btn_cancel = 2131559481;
    public static final int qihoo_accounts_dialog_error_btn_cancel_active = 2131559482;
    public static final int qihoo_accounts_dialog_error_btn_cancel_login_active = 2131559483;
    public static final int qihoo_accounts_dialog_error_btn_cancel_reg = 2131559484;
    public static final int qihoo_accounts_dialog_error_btn_confirm = 2131559485;
    public static final int qihoo_accounts_dialog_error_btn_confirm_active = 2131559486;
    public static final int qihoo_accounts_dialog_error_btn_confirm_continue_bind = 2131559487;
    public static final int qihoo_accounts_dialog_error_btn_confirm_continue_register = 2131559488;
    public static final int qihoo_accounts_dialog_error_btn_confirm_login_active = 2131559489;
    public static final int qihoo_accounts_dialog_error_btn_confirm_reg = 2131559490;
    public static final int qihoo_accounts_dialog_error_btn_find_pwd = 2131559491;
    public static final int qihoo_accounts_dialog_error_btn_get_dynamic_pwd = 2131559492;
    public static final int qihoo_accounts_dialog_error_btn_get_dynamic_repeat = 2131559493;
    public static final int qihoo_accounts_dialog_error_btn_sms_login = 2131559494;
    public static final int qihoo_accounts_dialog_error_connect_timeout = 2131559495;
    public static final int qihoo_accounts_dialog_error_content_bind_mobile = 2131559496;
    public static final int qihoo_accounts_dialog_error_email_reg_title = 2131559497;
    public static final int qihoo_accounts_dialog_error_empty_captcha = 2131559498;
    public static final int qihoo_accounts_dialog_error_give_up = 2131559499;
    public static final int qihoo_accounts_dialog_error_http_error = 2131559500;
    public static final int qihoo_accounts_dialog_error_login_title = 2131559501;
    public static final int qihoo_accounts_dialog_error_message_active = 2131559502;
    public static final int qihoo_accounts_dialog_error_message_default = 2131559503;
    public static final int qihoo_accounts_dialog_error_mobile_reg_title = 2131559504;
    public static final int qihoo_accounts_dialog_error_no_captcha = 2131559505;
    public static final int qihoo_accounts_dialog_error_no_network = 2131559506;
    public static final int qihoo_accounts_dialog_error_out_of_valid_time = 2131559507;
    /**
     * The numbered rebind fields are adjacent: confirm_content_1 to _3 take 2131559508 to
     * 2131559510, and content_1 to _3 take 2131559511 to 2131559513.
     */
    public static final int qihoo_accounts_dialog_error_rebind_confirm_content_1 = 2131559508;
    public static final int qihoo_accounts_dialog_error_rebind_confirm_content_2 = 2131559509;
    public static final int qihoo_accounts_dialog_error_rebind_confirm_content_3 = 2131559510;
    public static final int qihoo_accounts_dialog_error_rebind_content_1 = 2131559511;
    public static final int qihoo_accounts_dialog_error_rebind_content_2 = 2131559512;
    public static final int qihoo_accounts_dialog_error_rebind_content_3 = 2131559513;
    /**
     * Matching first and last parts are not always adjacent. The email "first" id is 2131559514,
     * while the mobile "first" id sorts to 2131559517, two places after default_last (2131559515)
     * and prompt_last (2131559516).
     */
    public static final int qihoo_accounts_dialog_error_reg_email_message_default_first = 2131559514;
    public static final int qihoo_accounts_dialog_error_reg_message_default_last = 2131559515;
    public static final int qihoo_accounts_dialog_error_reg_message_prompt_last = 2131559516;
    public static final int qihoo_accounts_dialog_error_reg_mobile_message_default_first = 2131559517;
    public static final int qihoo_accounts_dialog_error_remind = 2131559518;
    public static final int qihoo_accounts_dialog_error_ssl_exception = 2131559519;
    public static final int qihoo_accounts_dialog_error_title_bind_mobile = 2131559520;
    public static final int qihoo_accounts_dialog_error_title_forget_pwd = 2131559521;
    public static final int qihoo_accounts_dialog_error_trans_data = 2131559522;
    public static final int qihoo_accounts_dialog_error_trans_timeout = 2131559523;
    public static final int qihoo_accounts_dialog_error_up_reg_cannot_send = 2131559524;
    /**
     * The loading_ ids run from 2131559525 (bind) to 2131559530 (upload). opt_succ at 2131559531
     * directly follows them.
     */
    public static final int qihoo_accounts_dialog_loading_bind = 2131559525;
    public static final int qihoo_accounts_dialog_loading_logout = 2131559526;
    public static final int qihoo_accounts_dialog_loading_refresh = 2131559527;
    public static final int qihoo_accounts_dialog_loading_switch = 2131559528;
    public static final int qihoo_accounts_dialog_loading_unbind = 2131559529;
    public static final int qihoo_accounts_dialog_loading_upload = 2131559530;
    public static final int qihoo_accounts_dialog_opt_succ = 2131559531;
    /**
     * The sms and voice dialog ids, 2131559532 to 2131559542, come in title/content/left/right
     * sets. Each set is ordered by suffix (content, left, right, title), not by how a dialog shows
     * them.
     */
    public static final int qihoo_accounts_dialog_sms_code_delay_hint = 2131559532;
    public static final int qihoo_accounts_dialog_sms_code_not_wait = 2131559533;
    public static final int qihoo_accounts_dialog_sms_code_wait = 2131559534;
    public static final int qihoo_accounts_dialog_sms_voice_content = 2131559535;
    public static final int qihoo_accounts_dialog_sms_voice_left = 2131559536;
    public static final int qihoo_accounts_dialog_sms_voice_right = 2131559537;
    public static final int qihoo_accounts_dialog_sms_voice_title = 2131559538;
    public static final int qihoo_accounts_dialog_voice_content = 2131559539;
    public static final int qihoo_accounts_dialog_voice_left = 2131559540;
    public static final int qihoo_accounts_dialog_voice_right = 2131559541;
    public static final int qihoo_accounts_dialog_voice_title = 2131559542;
    /**
     * The email, findpwd and image captcha validation ids continue the unbroken run at 2131559543
     * onward. Each one is a separate id, so showing a message means resolving the specific field.
     */
    public static final int qihoo_accounts_email_code_error = 2131559543;
    public static final int qihoo_accounts_email_code_null = 2131559544;
    public static final int qihoo_accounts_email_input_hint = 2131559545;
    public static final int qihoo_accounts_findpwd_by_mobile = 2131559546;
    public static final int qihoo_accounts_findpwd_by_mobile_hint = 2131559547;
    public static final int qihoo_accounts_findpwd_by_mobile_reset = 2131559548;
    public static final int qihoo_accounts_findpwd_by_other = 2131559549;
    public static final int qihoo_accounts_findpwd_sub_mobile = 2131559550;
    public static final int qihoo_accounts_findpwd_sub_other = 2131559551;
    public static final int qihoo_accounts_findpwd_valid_phone = 2131559552;
    public static final int qihoo_accounts_goto_login = 2131559553;
    public static final int qihoo_accounts_image_captcha_error = 2131559554;
    public static final int qihoo_accounts_image_captcha_hint = 2131559555;
    public static final int qihoo_accounts_image_captcha_null = 2131559556;
    public static final int qihoo_accounts_last_login = 2131559557;
    public static final int qihoo_accounts_later_login = 2131559558;
    public static final int qihoo_accounts_later_modify = 2131559559;
    public static final int qihoo_accounts_leak_pwd = 2131559560;
    public static final int qihoo_accounts_leak_pwd_limit = 2131559561;
    public static final int qihoo_accounts_login_account_360_hint = 2131559562;
    public static final int qihoo_accounts_login_account_help = 2131559563;
    public static final int qihoo_accounts_login_account_hint = 2131559564;
    public static final int qihoo_accounts_login_btn_text = 2131559565;
    public static final int qihoo_accounts_login_captcha_confirm = 2131559566;
    public static final int qihoo_accounts_login_comp = 2131559567;
    public static final int qihoo_accounts_login_error_active_email = 2131559568;
    public static final int qihoo_accounts_login_error_captcha = 2131559569;
    public static final int qihoo_accounts_login_forget_password = 2131559570;
    public static final int qihoo_accounts_login_link_end = 2131559571;
    public static final int qihoo_accounts_login_password_hint = 2131559572;
    public static final int qihoo_accounts_login_phone_title = 2131559573;
    /**
     * The login password error first and last parts here are adjacent, 2131559574 and 2131559575,
     * unlike the registration pair further up.
     */
    public static final int qihoo_accounts_login_pwd_error_first = 2131559574;
    public static final int qihoo_accounts_login_pwd_error_last = 2131559575;
    public static final int qihoo_accounts_login_sms_code_send = 2131559576;
    public static final int qihoo_accounts_login_sms_relogin = 2131559577;
    public static final int qihoo_accounts_login_standard_hint = 2131559578;
    public static final int qihoo_accounts_login_top_title = 2131559579;
    public static final int qihoo_accounts_login_welcome_top_title = 2131559580;
    public static final int qihoo_accounts_modify_email_title = 2131559581;
    public static final int qihoo_accounts_modify_pwd_btn_email_verify = 2131559582;
    public static final int qihoo_accounts_modify_pwd_btn_phone_verify = 2131559583;
    public static final int qihoo_accounts_modify_pwd_btn_text = 2131559584;
    public static final int qihoo_accounts_modify_pwd_by_other = 2131559585;
    public static final int qihoo_accounts_modify_pwd_enter_tv_content = 2131559586;
    public static final int qihoo_accounts_modify_pwd_title = 2131559587;
    public static final int qihoo_accounts_modify_pwd_tv_content = 2131559588;
    public static final int qihoo_accounts_multi_bind_continue_btn = 2131559589;
    public static final int qihoo_accounts_multi_bind_protocol = 2131559590;
    public static final int qihoo_accounts_multi_bind_protocol_toast = 2131559591;
    public static final int qihoo_accounts_multi_bind_web_link = 2131559592;
    public static final int qihoo_accounts_multi_bind_web_title = 2131559593;
    public static final int qihoo_accounts_not_login = 2131559594;
    public static final int qihoo_accounts_other_login_ways = 2131559595;
    /**
     * The phone_diff fields are two button ids and one dialog content id, 2131559596 to
     * 2131559598. The buttons sort before the content because "button" precedes "dialog".
     */
    public static final int qihoo_accounts_phone_diff_button1 = 2131559596;
    public static final int qihoo_accounts_phone_diff_button2 = 2131559597;
    public static final int qihoo_accounts_phone_diff_dialog_content = 2131559598;
    public static final int qihoo_accounts_phone_password_login_top_title = 2131559599;
    public static final int qihoo_accounts_plant_auth_cancel = 2131559600;
    public static final int qihoo_accounts_plant_bind_cancel = 2131559601;
    public static final int qihoo_accounts_protocol_text_agree = 2131559602;
    public static final int qihoo_accounts_protocol_text_disagree = 2131559603;
    public static final int qihoo_accounts_qrcode_expire = 2131559604;
    public static final int qihoo_accounts_qrcode_lack_user_info = 2131559605;
    public static final int qihoo_accounts_qrcode_re_scan = 2131559606;
    public static final int qihoo_accounts_quick_login_360 = 2131559607;
    public static final int qihoo_accounts_quick_login_default_title = 2131559608;
    public static final int qihoo_accounts_quick_login_email_pwd = 2131559609;
    public static final int qihoo_accounts_quick_login_phone = 2131559610;
    public static final int qihoo_accounts_quick_login_phone_pwd = 2131559611;
    public static final int qihoo_accounts_quick_login_qq = 2131559612;
    public static final int qihoo_accounts_quick_login_sina = 2131559613;
    public static final int qihoo_accounts_quick_login_wechat = 2131559614;
    public static final int qihoo_accounts_register_btn_text = 2131559615;
    /**
     * The send-time first and last parts are adjacent, 2131559616 and 2131559617, ahead of the
     * register_email fields starting at 2131559618.
     */
    public static final int qihoo_accounts_register_down_sms_captcha_send_time_first = 2131559616;
    public static final int qihoo_accounts_register_down_sms_captcha_send_time_last = 2131559617;
    public static final int qihoo_accounts_register_email = 2131559618;
    public static final int qihoo_accounts_register_email_active_tips = 2131559619;
    public static final int qihoo_accounts_register_email_commit = 2131559620;
    public static final int qihoo_accounts_register_email_input_hint = 2131559621;
    public static final int qihoo_accounts_register_email_tips = 2131559622;
    public static final int qihoo_accounts_register_error_license = 2131559623;
    public static final int qihoo_accounts_register_hint = 2131559624;
    public static final int qihoo_accounts_register_license = 2131559625;
    public static final int qihoo_accounts_register_link_end = 2131559626;
    public static final int qihoo_accounts_register_link_first = 2131559627;
    public static final int qihoo_accounts_register_phone = 2131559628;
    public static final int qihoo_accounts_register_top_title = 2131559629;
    public static final int qihoo_accounts_register_up_sms_tips = 2131559630;
    public static final int qihoo_accounts_register_up_sms_tips_first = 2131559631;
    public static final int qihoo_accounts_register_up_sms_tips_last = 2131559632;
    public static final int qihoo_accounts_reset_pwd = 2131559633;
    public static final int qihoo_accounts_scan_confirm_login = 2131559634;
    public static final int qihoo_accounts_scan_login = 2131559635;
    public static final int qihoo_accounts_sec_way_verify_fail = 2131559636;
    public static final int qihoo_accounts_sec_way_verify_title = 2131559637;
    public static final int qihoo_accounts_sec_ways_login_email = 2131559638;
    public static final int qihoo_accounts_sec_ways_mobile = 2131559639;
    public static final int qihoo_accounts_sec_ways_next = 2131559640;
    public static final int qihoo_accounts_sec_ways_sec_email = 2131559641;
    public static final int qihoo_accounts_sec_ways_title = 2131559642;
    public static final int qihoo_accounts_select_country_common = 2131559643;
    public static final int qihoo_accounts_select_countrys = 2131559644;
    public static final int qihoo_accounts_select_countrys_top_title = 2131559645;
    public static final int qihoo_accounts_setting_toast_bind_success = 2131559646;
    public static final int qihoo_accounts_setting_toast_modify_success = 2131559647;
    public static final int qihoo_accounts_sms_captcha_verify_login_item = 2131559648;
    public static final int qihoo_accounts_sms_captcha_verify_login_sub_item = 2131559649;
    public static final int qihoo_accounts_sms_code_input_hint_mobile = 2131559650;
    public static final int qihoo_accounts_sms_code_null = 2131559651;
    public static final int qihoo_accounts_sms_code_null_v = 2131559652;
    public static final int qihoo_accounts_sms_code_send = 2131559653;
    public static final int qihoo_accounts_sms_input_captcha_item = 2131559654;
    public static final int qihoo_accounts_sms_input_login_item = 2131559655;
    public static final int qihoo_accounts_sms_input_login_sub_item = 2131559656;
    public static final int qihoo_accounts_sms_login_auto_register_tips = 2131559657;
    public static final int qihoo_accounts_sms_login_license = 2131559658;
    public static final int qihoo_accounts_sms_login_to_account_login = 2131559659;
    public static final int qihoo_accounts_sms_sent_to_mobile = 2131559660;
    public static final int qihoo_accounts_sms_verify_login = 2131559661;
    public static final int qihoo_accounts_sms_verify_login_item = 2131559662;
    public static final int qihoo_accounts_sms_verify_phone_hit = 2131559663;
    /**
     * The tips_last_login ids run from 2131559664 to 2131559670, one for each sign-in option
     * suffix.
     */
    public static final int qihoo_accounts_tips_last_login_360 = 2131559664;
    /**
     * This name has capital letters, and byte-wise sorting puts uppercase before lowercase. So it
     * takes 2131559665, ahead of douyin at 2131559666 and phone at 2131559667, even though "phone"
     * would otherwise sort after "douyin". Fields must be referenced with this exact case.
     */
    public static final int qihoo_accounts_tips_last_login_Phone_Pwd = 2131559665;
    public static final int qihoo_accounts_tips_last_login_douyin = 2131559666;
    public static final int qihoo_accounts_tips_last_login_phone = 2131559667;
    public static final int qihoo_accounts_tips_last_login_qq = 2131559668;
    public static final int qihoo_accounts_tips_last_login_sina = 2131559669;
    public static final int qihoo_accounts_tips_last_login_wechat = 2131559670;
    public static final int qihoo_accounts_tips_sec_ways = 2131559671;
    public static final int qihoo_accounts_tips_verify_login_email = 2131559672;
    public static final int qihoo_accounts_tips_verify_sec_email = 2131559673;
    public static final int qihoo_accounts_toast_bind_fail_1 = 2131559674;
    public static final int qihoo_accounts_toast_bind_fail_2 = 2131559675;
    public static final int qihoo_accounts_toast_cannot_unbind = 2131559676;
    public static final int qihoo_accounts_toast_captcha_prompt = 2131559677;
    public static final int qihoo_accounts_toast_ems_send_success = 2131559678;
    public static final int qihoo_accounts_toast_mobileemploy = 2131559679;
    public static final int qihoo_accounts_toast_sms_send_success = 2131559680;
    public static final int qihoo_accounts_toast_voice_send_success = 2131559681;
    /**
     * The umc fields hold license and tips ids in cm, ct, cu order. The three licenses take
     * 2131559683 to 2131559685, login sits at 2131559686, and the three tips take 2131559687 to
     * 2131559689.
     */
    public static final int qihoo_accounts_umc_change = 2131559682;
    public static final int qihoo_accounts_umc_cm_login_license = 2131559683;
    public static final int qihoo_accounts_umc_ct_login_license = 2131559684;
    public static final int qihoo_accounts_umc_cu_login_license = 2131559685;
    public static final int qihoo_accounts_umc_login = 2131559686;
    public static final int qihoo_accounts_umc_login_cm_tips = 2131559687;
    public static final int qihoo_accounts_umc_login_ct_tips = 2131559688;
    public static final int qihoo_accounts_umc_login_cu_tips = 2131559689;
    /**
     * The valid_ ids, 2131559690 to 2131559706, are grouped by the checked input (email, login,
     * password, phone) and then by error suffix. The nine password ids alone span 2131559695 to
     * 2131559703.
     */
    public static final int qihoo_accounts_valid_email_error_blankspace = 2131559690;
    public static final int qihoo_accounts_valid_email_error_no_browser = 2131559691;
    public static final int qihoo_accounts_valid_email_error_no_email = 2131559692;
    public static final int qihoo_accounts_valid_email_error_null = 2131559693;
    public static final int qihoo_accounts_valid_login_error_empty_username = 2131559694;
    public static final int qihoo_accounts_valid_password_error_blank = 2131559695;
    public static final int qihoo_accounts_valid_password_error_blankspace = 2131559696;
    public static final int qihoo_accounts_valid_password_error_chinese = 2131559697;
    public static final int qihoo_accounts_valid_password_error_continuous = 2131559698;
    public static final int qihoo_accounts_valid_password_error_length_long = 2131559699;
    public static final int qihoo_accounts_valid_password_error_length_short = 2131559700;
    public static final int qihoo_accounts_valid_password_error_null = 2131559701;
    public static final int qihoo_accounts_valid_password_error_samechars = 2131559702;
    public static final int qihoo_accounts_valid_password_error_weak = 2131559703;
    public static final int qihoo_accounts_valid_phone_error_blankspace = 2131559704;
    public static final int qihoo_accounts_valid_phone_error_no_number = 2131559705;
    public static final int qihoo_accounts_valid_phone_error_null = 2131559706;
    public static final int qihoo_accounts_voice_code = 2131559707;
    public static final int qihoo_accounts_weak_pwd = 2131559708;
    /**
     * The webview_ ids, 2131559709 to 2131559716, are followed by wx_not_installed at 2131559717,
     * the last id in the 272-field unbroken run.
     */
    public static final int qihoo_accounts_webview_accountguard = 2131559709;
    public static final int qihoo_accounts_webview_bindmobile = 2131559710;
    public static final int qihoo_accounts_webview_chpwd = 2131559711;
    public static final int qihoo_accounts_webview_dskin = 2131559712;
    public static final int qihoo_accounts_webview_findpwd = 2131559713;
    public static final int qihoo_accounts_webview_loginrecords = 2131559714;
    public static final int qihoo_accounts_webview_seccheck = 2131559715;
    public static final int qihoo_accounts_webview_sectools = 2131559716;
    public static final int qihoo_accounts_wx_not_installed = 2131559717;
    /**
     * At 2131559721 this field is four above the end of the run, so the consecutive numbering
     * stops here.
     */
    public static final int quc_lang = 2131559721;
    /**
     * register (2131559772) and retrieve_password (2131559790) resume the scattered spacing seen
     * before the long run, with gaps of 51 and 18.
     */
    public static final int register = 2131559772;
    public static final int retrieve_password = 2131559790;
    /**
     * search_menu_title is 2131559865. The following fields climb further apart: 2131559973,
     * 2131559983, then 2131560165.
     */
    public static final int search_menu_title = 2131559865;
    public static final int slogon = 2131559973;
    /**
     * This is 2131559983. The jump of 182 to the privacy fields is the largest gap in the class.
     */
    public static final int status_bar_notification_info_overflow = 2131559983;
    /**
     * The two privacy protocol ids, 2131560165 and 2131560166, are adjacent and are the highest
     * values in the class. A new id appended after them by value would need to start above
     * 2131560166.
     */
    public static final int user_privacy_protocol = 2131560165;
    public static final int user_privacy_protocol2 = 2131560166;

    static {
        // The static initializer runs once, when the class is initialized. It sets each blank
        // final exactly once, and the compiler rejects the class if either assignment is removed
        // or repeated. Code in other classes reads these fields only after this block has
        // finished, so it sees 2131558932 here.
        foreground_notification_message = 2131558932;
        // The title gets 2131558933, one above the message id. This keeps the pair in the
        // ascending order that the literal-initialized fields around them follow.
        foreground_notification_title = 2131558933;
    }
}

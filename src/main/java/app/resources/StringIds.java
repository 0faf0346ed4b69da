/*
 * Holds named int constants for text entries, one public static final field per name, read
 * directly as StringIds.name with no instance needed. Values rise strictly from top to bottom, so
 * no two of the 71 fields share a value. The whole range, 2131558410 to 2131559983, lies above
 * every value in ViewIds, so a number taken from one class never equals one from the other.
 */
package app.resources;

/**
 * Declared final so nothing can extend it. Each field is a constant variable, so its value is
 * fixed into any code that reads it, and changing a number here means every reader has to be
 * rebuilt.
 */
public final class StringIds {
    /**
     * The first 39 fields, through abc_toolbar_collapse_description, take consecutive values from
     * 2131558410 to 2131558448, each exactly one above the field before it.
     */
    public static final int abc_action_bar_home_description = 2131558410;
    public static final int abc_action_bar_up_description = 2131558411;
    public static final int abc_action_menu_overflow_description = 2131558412;
    public static final int abc_action_mode_done = 2131558413;
    public static final int abc_activity_chooser_view_see_all = 2131558414;
    public static final int abc_activitychooserview_choose_application = 2131558415;
    public static final int abc_capital_off = 2131558416;
    public static final int abc_capital_on = 2131558417;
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
     * After that run the values jump from 2131558448 to 2131558509 here, a gap of 61, so a field's
     * value cannot be worked out by counting its position in the list.
     */
    public static final int app_name = 2131558509;
    public static final int appbar_scrolling_view_behavior = 2131558513;
    public static final int auto_scan = 2131558518;
    public static final int bottom_sheet_behavior = 2131558594;
    /**
     * cancel and complete share their names with fields in ViewIds but not their values: cancel is
     * 2131558613 here against 2131296514 there, so each use must name its class.
     */
    public static final int cancel = 2131558613;
    public static final int character_counter_content_description = 2131558641;
    public static final int character_counter_pattern = 2131558642;
    public static final int complete = 2131558687;
    public static final int crop = 2131558718;
    public static final int current_mode_is_auto = 2131558723;
    public static final int current_mode_is_manual = 2131558724;
    public static final int delete = 2131558735;
    public static final int edit_over = 2131558794;
    public static final int fab_transformation_scrim_behavior = 2131558842;
    public static final int fab_transformation_sheet_behavior = 2131558843;
    public static final int generating = 2131558945;
    public static final int hide_bottom_view_on_scroll_behavior = 2131558967;
    public static final int identifying = 2131558991;
    public static final int max_page_tip = 2131559075;
    public static final int mtrl_chip_close_icon_content_description = 2131559184;
    public static final int optimize = 2131559322;
    public static final int password_toggle_content_description = 2131559337;
    /**
     * The four path_password fields hold consecutive values, 2131559340 to 2131559343.
     */
    public static final int path_password_eye = 2131559340;
    public static final int path_password_eye_mask_strike_through = 2131559341;
    public static final int path_password_eye_mask_visible = 2131559342;
    public static final int path_password_strike_through = 2131559343;
    public static final int pdf_name = 2131559360;
    public static final int restore = 2131559787;
    public static final int rotate = 2131559808;
    public static final int scanning = 2131559839;
    public static final int search_menu_title = 2131559865;
    /**
     * The largest value, 2131559983, is still below the int maximum of 2147483647, so every field
     * fits a signed int without wrapping.
     */
    public static final int status_bar_notification_info_overflow = 2131559983;
}

/*
 * Gives each of a fixed set of names a distinct int value, held as public static final fields of
 * one final class with no methods or mutable state, so other code can use these numbers by name
 * instead of as literals. Every field is a constant variable, so the Java compiler copies the
 * number into each class that reads it. Editing a value here only reaches those callers once they
 * are recompiled, and the same rule lets the fields serve as case labels in a switch. Values rise
 * strictly from the first field to the last, which keeps every value in the class distinct.
 */
package app.res;

/**
 * Marked final, so it cannot be subclassed; it declares no constructor, so Java supplies a public
 * no-argument one, but an instance carries nothing since every member is static.
 */
public final class DrawableRes
{
	/**
	 * Smallest value in the class, 2131230727. The names run in character-code order and each
	 * following field is larger than the one before, so a new entry placed by name keeps that
	 * order only if its number also falls between its neighbours.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
	public static final int abc_action_bar_item_background_material = 2131230728;
	public static final int abc_btn_borderless_material = 2131230729;
	public static final int abc_btn_check_material = 2131230730;
	/**
	 * The suffixes 000 and 015 differ by fifteen, yet the values 2131230731 and 2131230732 differ
	 * by one, so a suffix here is not an offset from a base value.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;
	public static final int abc_btn_colored_material = 2131230733;
	public static final int abc_btn_default_mtrl_shape = 2131230734;
	public static final int abc_btn_radio_material = 2131230735;
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131230736;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131230737;
	/**
	 * Same pattern: suffixes 00001 and 00012 map to 2131230738 and 2131230739, one apart.
	 */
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
	/**
	 * Suffixes 000 and 005 again map to neighbouring values, 2131230785 and 2131230786.
	 */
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
	 * Jumps from 2131230810 on the field above to 2131230823, leaving the twelve numbers
	 * 2131230811 through 2131230822 without a field in this class; the values are ordered but not
	 * contiguous.
	 */
	public static final int app_button_background = 2131230823;
	public static final int app_indicator_blue = 2131230824;
	public static final int app_indicator_default = 2131230825;
	/**
	 * Another gap: 2131230826 through 2131230831 are skipped after app_indicator_default.
	 */
	public static final int avd_hide_password = 2131230832;
	public static final int avd_show_password = 2131230833;
	public static final int bg_time_selected = 2131230850;
	public static final int breadcrumb_navi_arrow = 2131230865;
	public static final int btn_checkmark = 2131230873;
	/**
	 * btn_location, btn_location_arrow and btn_location_press are consecutive, 2131230879 to
	 * 2131230881, and 2131230882 is skipped before btn_radio.
	 */
	public static final int btn_location = 2131230879;
	public static final int btn_location_arrow = 2131230880;
	public static final int btn_location_press = 2131230881;
	public static final int btn_radio = 2131230883;
	public static final int btn_radio_to_off_mtrl_000 = 2131230884;
	public static final int btn_radio_to_on_mtrl_000 = 2131230885;
	/**
	 * The three cloud_ fields hold the consecutive values 2131230984, 2131230985 and 2131230986.
	 */
	public static final int cloud_loading = 2131230984;
	public static final int cloud_status_error = 2131230985;
	public static final int cloud_status_no_network = 2131230986;
	public static final int design_bottom_navigation_item_background = 2131231021;
	public static final int design_fab_background = 2131231022;
	public static final int design_ic_visibility = 2131231023;
	public static final int design_ic_visibility_off = 2131231024;
	public static final int design_password_eye = 2131231025;
	public static final int design_snackbar_background = 2131231026;
	/**
	 * After design_snackbar_background at 2131231026 the values resume at 2131231270, a step of
	 * 244.
	 */
	public static final int ic_check_box_outline_blank_white_24dp = 2131231270;
	public static final int ic_check_box_white_24dp = 2131231271;
	public static final int ic_checkbox_checked = 2131231272;
	public static final int ic_checkbox_checked_to_unchecked_animation = 2131231273;
	public static final int ic_checkbox_indeterminate = 2131231274;
	public static final int ic_checkbox_unchecked = 2131231275;
	public static final int ic_checkbox_unchecked_to_checked_animation = 2131231276;
	public static final int ic_empty_folder = 2131231299;
	public static final int ic_indeterminate_check_box_white_24dp = 2131231320;
	public static final int ic_mtrl_chip_checked_black = 2131231345;
	public static final int ic_mtrl_chip_checked_circle = 2131231346;
	public static final int ic_mtrl_chip_close_circle = 2131231347;
	public static final int ic_radio_indeterminate = 2131231359;
	/**
	 * loading0001 through loading0016 occupy the consecutive run 2131231625 to 2131231640, so
	 * loading0001 + i gives frame i + 1 for i from 0 to 15; for example 2131231625 + 9 =
	 * 2131231634, the value of loading0010.
	 */
	public static final int loading0001 = 2131231625;
	public static final int loading0002 = 2131231626;
	public static final int loading0003 = 2131231627;
	public static final int loading0004 = 2131231628;
	public static final int loading0005 = 2131231629;
	public static final int loading0006 = 2131231630;
	public static final int loading0007 = 2131231631;
	public static final int loading0008 = 2131231632;
	public static final int loading0009 = 2131231633;
	public static final int loading0010 = 2131231634;
	public static final int loading0011 = 2131231635;
	public static final int loading0012 = 2131231636;
	public static final int loading0013 = 2131231637;
	public static final int loading0014 = 2131231638;
	public static final int loading0015 = 2131231639;
	/**
	 * Ends the run; 2131231641 has no field here, so loading0001 + 16 matches no constant in this
	 * class.
	 */
	public static final int loading0016 = 2131231640;
	public static final int location_bar_view_background = 2131231642;
	public static final int location_item_bg = 2131231643;
	public static final int location_item_text_color_selector = 2131231644;
	public static final int magicbox_bg_clickable = 2131231664;
	public static final int magicbox_title_bar_separator = 2131231665;
	public static final int mtrl_snackbar_background = 2131231688;
	public static final int mtrl_tabs_default_indicator = 2131231689;
	public static final int navigation_empty_icon = 2131231729;
	/**
	 * From notification_action_background at 2131231736 to notify_panel_notification_icon_bg at
	 * 2131231747, the twelve values run without a gap.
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
	 * pull_level and pull_loading sit just below the numbered pull frames, at 2131231841 and
	 * 2131231842.
	 */
	public static final int pull_level = 2131231841;
	public static final int pull_loading = 2131231842;
	/**
	 * pull_loading0001 to pull_loading0017 take seventeen consecutive values, 2131231843 to
	 * 2131231859, so pull_loading0001 + i gives frame i + 1 for i from 0 to 16.
	 */
	public static final int pull_loading0001 = 2131231843;
	public static final int pull_loading0002 = 2131231844;
	public static final int pull_loading0003 = 2131231845;
	public static final int pull_loading0004 = 2131231846;
	public static final int pull_loading0005 = 2131231847;
	public static final int pull_loading0006 = 2131231848;
	public static final int pull_loading0007 = 2131231849;
	public static final int pull_loading0008 = 2131231850;
	public static final int pull_loading0009 = 2131231851;
	public static final int pull_loading0010 = 2131231852;
	public static final int pull_loading0011 = 2131231853;
	public static final int pull_loading0012 = 2131231854;
	public static final int pull_loading0013 = 2131231855;
	public static final int pull_loading0014 = 2131231856;
	public static final int pull_loading0015 = 2131231857;
	public static final int pull_loading0016 = 2131231858;
	public static final int pull_loading0017 = 2131231859;
	/**
	 * The scale frames start directly after pull_loading0017 with no gap. pull_loading0001 + 17 =
	 * 2131231860, which is pull_loading_scale0001, so offset arithmetic from the first run
	 * continues straight into this one; the scale run covers 2131231860 to 2131231872, thirteen
	 * values.
	 */
	public static final int pull_loading_scale0001 = 2131231860;
	public static final int pull_loading_scale0002 = 2131231861;
	public static final int pull_loading_scale0003 = 2131231862;
	public static final int pull_loading_scale0004 = 2131231863;
	public static final int pull_loading_scale0005 = 2131231864;
	public static final int pull_loading_scale0006 = 2131231865;
	public static final int pull_loading_scale0007 = 2131231866;
	public static final int pull_loading_scale0008 = 2131231867;
	public static final int pull_loading_scale0009 = 2131231868;
	public static final int pull_loading_scale0010 = 2131231869;
	public static final int pull_loading_scale0011 = 2131231870;
	public static final int pull_loading_scale0012 = 2131231871;
	public static final int pull_loading_scale0013 = 2131231872;
	/**
	 * Values resume at 2131232136 after pull_loading_scale0013 at 2131231872.
	 */
	public static final int tooltip_frame_dark = 2131232136;
	public static final int tooltip_frame_light = 2131232137;
	/**
	 * vpi__tab_indicator through vpi__tab_selected_pressed_holo take 2131232220 to 2131232223,
	 * then 2131232224 is skipped. The unselected fields therefore start at 2131232225, and
	 * vpi__tab_indicator + 5, not + 4, gives vpi__tab_unselected_focused_holo.
	 */
	public static final int vpi__tab_indicator = 2131232220;
	public static final int vpi__tab_selected_focused_holo = 2131232221;
	public static final int vpi__tab_selected_holo = 2131232222;
	public static final int vpi__tab_selected_pressed_holo = 2131232223;
	public static final int vpi__tab_unselected_focused_holo = 2131232225;
	public static final int vpi__tab_unselected_holo = 2131232226;
	/**
	 * Largest value in the class, 2131232227; every value lies below Integer.MAX_VALUE of
	 * 2147483647, so each fits in a positive int.
	 */
	public static final int vpi__tab_unselected_pressed_holo = 2131232227;
}

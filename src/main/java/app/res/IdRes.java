/*
 * Assigns a distinct int to each of a set of names as constant fields of one final class, with no
 * methods and no mutable state. Other code reads them by name, and the Java compiler inlines each
 * value into the reading class, so a changed number only reaches callers after they are
 * recompiled. Values rise strictly in declaration order, from 2131296273 to 2131298015, and all
 * lie above the largest DrawableRes value, 2131232227, so no int here equals one there.
 */
package app.res;

/**
 * Final and without a declared constructor, so it has Java's default public no-argument
 * constructor, though an instance holds nothing because every field is static.
 */
public final class IdRes
{
	/**
	 * First and smallest value; each later field is larger, and the names follow character-code
	 * order, in which uppercase letters sort before the underscore and before lowercase letters.
	 */
	public static final int action_bar = 2131296273;
	public static final int action_bar_activity_content = 2131296274;
	public static final int action_bar_container = 2131296275;
	public static final int action_bar_root = 2131296276;
	public static final int action_bar_spinner = 2131296277;
	public static final int action_bar_subtitle = 2131296278;
	public static final int action_bar_title = 2131296279;
	public static final int action_container = 2131296280;
	public static final int action_context_bar = 2131296281;
	public static final int action_divider = 2131296282;
	public static final int action_image = 2131296283;
	public static final int action_menu_divider = 2131296284;
	public static final int action_menu_presenter = 2131296285;
	public static final int action_mode_bar = 2131296286;
	public static final int action_mode_bar_stub = 2131296287;
	public static final int action_mode_close_button = 2131296288;
	public static final int action_text = 2131296289;
	/**
	 * actions at 2131296292 skips 2131296290 and 2131296291 after action_text.
	 */
	public static final int actions = 2131296292;
	public static final int activity_chooser_view_content = 2131296293;
	public static final int add = 2131296294;
	public static final int alertTitle = 2131296306;
	public static final int async = 2131296322;
	public static final int auto = 2131296332;
	public static final int blocking = 2131296367;
	public static final int bottom = 2131296404;
	/**
	 * Shares its simple name with DrawableRes.breadcrumb_navi_arrow but holds 2131296408 rather
	 * than 2131230865, so the two are different ints. With both classes statically imported on
	 * demand, an unqualified use of the name is ambiguous and does not compile.
	 */
	public static final int breadcrumb_navi_arrow = 2131296408;
	public static final int buttonPanel = 2131296502;
	public static final int center = 2131296528;
	public static final int checkbox = 2131296545;
	public static final int checked = 2131296546;
	public static final int chronometer = 2131296550;
	public static final int complete_layout = 2131296575;
	public static final int container = 2131296580;
	public static final int container_wrapper = 2131296581;
	public static final int content = 2131296582;
	/**
	 * contentPanel (2131296583) comes before content_view (2131296588) because uppercase 'P', code
	 * 80, sorts below '_', code 95.
	 */
	public static final int contentPanel = 2131296583;
	public static final int content_view = 2131296588;
	public static final int coordinator = 2131296592;
	public static final int custom = 2131296607;
	public static final int customPanel = 2131296609;
	public static final int decor_content_parent = 2131296611;
	public static final int default_activity_button = 2131296612;
	public static final int design_bottom_sheet = 2131296615;
	public static final int design_menu_item_action_area = 2131296616;
	public static final int design_menu_item_action_area_stub = 2131296617;
	public static final int design_menu_item_text = 2131296618;
	public static final int design_navigation_view = 2131296619;
	public static final int edit_query = 2131296662;
	public static final int empty_view = 2131296665;
	/**
	 * end at 2131296666 and start at 2131297647 are 981 apart; paired names sit where alphabetical
	 * order puts them, not next to each other.
	 */
	public static final int end = 2131296666;
	public static final int error_layout = 2131296670;
	public static final int error_view = 2131296673;
	public static final int expand_activities_button = 2131296694;
	public static final int expanded_menu = 2131296700;
	public static final int fill = 2131296733;
	public static final int filled = 2131296736;
	public static final int fitAuto = 2131296738;
	public static final int fitCenter = 2131296739;
	public static final int fixed = 2131296740;
	public static final int forever = 2131296753;
	public static final int ghost_view = 2131296764;
	public static final int group_divider = 2131296771;
	public static final int height = 2131296811;
	public static final int home = 2131296815;
	public static final int icon = 2131296824;
	public static final int icon_group = 2131296831;
	public static final int image = 2131296834;
	public static final int indeterminate = 2131296875;
	public static final int info = 2131296878;
	public static final int italic = 2131296881;
	public static final int item_touch_helper_previous_elevation = 2131296885;
	public static final int labeled = 2131296960;
	public static final int largeLabel = 2131296961;
	public static final int left = 2131297037;
	/**
	 * line1 and line3 hold 2131297043 and 2131297045; 2131297044 between them has no field in this
	 * class, so line1 + 1 names nothing here.
	 */
	public static final int line1 = 2131297043;
	public static final int line3 = 2131297045;
	public static final int listMode = 2131297047;
	public static final int list_item = 2131297049;
	public static final int loading_more_layout = 2131297061;
	public static final int loading_view = 2131297066;
	public static final int location_view = 2131297070;
	public static final int masked = 2131297089;
	public static final int max = 2131297090;
	public static final int message = 2131297097;
	public static final int min = 2131297101;
	public static final int mini = 2131297106;
	public static final int mtrl_child_content_container = 2131297123;
	public static final int mtrl_internal_children_alpha_tag = 2131297124;
	/**
	 * The nine multi_status_ fields run consecutively from 2131297127 to 2131297135.
	 */
	public static final int multi_status_empty_img = 2131297127;
	public static final int multi_status_empty_msg = 2131297128;
	public static final int multi_status_error_click_blank_retry = 2131297129;
	public static final int multi_status_error_img = 2131297130;
	public static final int multi_status_error_msg = 2131297131;
	public static final int multi_status_error_retry = 2131297132;
	public static final int multi_status_no_net_img = 2131297133;
	public static final int multi_status_no_net_msg = 2131297134;
	public static final int multi_status_set_net = 2131297135;
	public static final int multiply = 2131297137;
	public static final int navigation_header_container = 2131297180;
	public static final int no_net_view = 2131297191;
	public static final int none = 2131297192;
	public static final int normal = 2131297193;
	public static final int notification_background = 2131297197;
	public static final int notification_main_column = 2131297198;
	public static final int notification_main_column_container = 2131297199;
	public static final int outline = 2131297215;
	public static final int padding = 2131297222;
	public static final int parallax = 2131297225;
	public static final int parentPanel = 2131297227;
	public static final int parent_matrix = 2131297228;
	/**
	 * picker_cancel, picker_confirm and picker_title are consecutive, 2131297264 to 2131297266.
	 */
	public static final int picker_cancel = 2131297264;
	public static final int picker_confirm = 2131297265;
	public static final int picker_title = 2131297266;
	public static final int pin = 2131297267;
	public static final int progress_circular = 2131297297;
	public static final int progress_horizontal = 2131297299;
	public static final int radio = 2131297419;
	public static final int right = 2131297503;
	public static final int right_icon = 2131297506;
	public static final int right_side = 2131297507;
	public static final int save_image_matrix = 2131297516;
	public static final int save_non_transition_alpha = 2131297517;
	public static final int save_scale_type = 2131297518;
	public static final int screen = 2131297522;
	public static final int scrollIndicatorDown = 2131297524;
	public static final int scrollIndicatorUp = 2131297525;
	public static final int scrollView = 2131297526;
	/**
	 * scrollView (2131297526) precedes scrollable (2131297534) because uppercase 'V', code 86,
	 * sorts below lowercase 'a', code 97; seven numbers between them are unassigned here.
	 */
	public static final int scrollable = 2131297534;
	/**
	 * The search_ fields are not a contiguous run: their values 2131297538, 539, 541, 542, 544,
	 * 545, 546, 547, 550 and 553 skip several numbers. A field's place in the list therefore does
	 * not give its offset; search_src_text, ninth, is search_badge + 12.
	 */
	public static final int search_badge = 2131297538;
	public static final int search_bar = 2131297539;
	public static final int search_button = 2131297541;
	public static final int search_close_btn = 2131297542;
	public static final int search_edit_frame = 2131297544;
	public static final int search_go_btn = 2131297545;
	public static final int search_mag_icon = 2131297546;
	public static final int search_plate = 2131297547;
	public static final int search_src_text = 2131297550;
	public static final int search_voice_btn = 2131297553;
	public static final int select_dialog_listview = 2131297562;
	public static final int selected = 2131297566;
	public static final int shortcut = 2131297580;
	public static final int smallLabel = 2131297622;
	public static final int snackbar_action = 2131297624;
	public static final int snackbar_text = 2131297625;
	public static final int spacer = 2131297635;
	public static final int split_action_bar = 2131297640;
	/**
	 * src_atop, src_in and src_over take the consecutive values 2131297643 to 2131297645.
	 */
	public static final int src_atop = 2131297643;
	public static final int src_in = 2131297644;
	public static final int src_over = 2131297645;
	public static final int start = 2131297647;
	public static final int stretch = 2131297655;
	public static final int submenuarrow = 2131297666;
	public static final int submit_area = 2131297667;
	public static final int tabMode = 2131297678;
	/**
	 * The three tag_ fields are consecutive, 2131297685 to 2131297687.
	 */
	public static final int tag_transition_group = 2131297685;
	public static final int tag_unhandled_key_event_manager = 2131297686;
	public static final int tag_unhandled_key_listeners = 2131297687;
	/**
	 * text and text2 are adjacent values, 2131297698 and 2131297699, while textSpacerNoButtons at
	 * 2131297701 follows after a skipped 2131297700.
	 */
	public static final int text = 2131297698;
	public static final int text2 = 2131297699;
	public static final int textSpacerNoButtons = 2131297701;
	public static final int textSpacerNoTitle = 2131297702;
	public static final int text_input_password_toggle = 2131297710;
	public static final int textinput_counter = 2131297725;
	public static final int textinput_error = 2131297726;
	public static final int textinput_helper_text = 2131297727;
	public static final int time = 2131297730;
	public static final int title = 2131297732;
	public static final int titleDividerNoCustom = 2131297740;
	public static final int title_template = 2131297759;
	public static final int top = 2131297763;
	public static final int topPanel = 2131297765;
	public static final int touch_outside = 2131297769;
	/**
	 * The five transition_ fields run from 2131297770 to 2131297774 without a gap.
	 */
	public static final int transition_current_scene = 2131297770;
	public static final int transition_layout_save = 2131297771;
	public static final int transition_position = 2131297772;
	public static final int transition_scene_layoutid_cache = 2131297773;
	public static final int transition_transform = 2131297774;
	public static final int triangle = 2131297783;
	/**
	 * Values jump here from triangle at 2131297783 to 2131297928, a step of 145.
	 */
	public static final int unchecked = 2131297928;
	public static final int underline = 2131297929;
	public static final int uniform = 2131297930;
	public static final int unlabeled = 2131297931;
	public static final int up = 2131297935;
	public static final int view_offset_helper = 2131297984;
	public static final int visible = 2131297996;
	/**
	 * width is 2131298012 and wrap_content 2131298015, with 2131298013 and 2131298014 unassigned
	 * here.
	 */
	public static final int width = 2131298012;
	/**
	 * Largest value in the class, 2131298015, still below the smallest IntegerRes2 value,
	 * 2131361792.
	 */
	public static final int wrap_content = 2131298015;
}

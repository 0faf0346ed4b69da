/*
 * Holds named int constants for view and layout entries, one public static final field per name,
 * read as ViewIds.name. Values rise strictly from 2131296273 on the first field to 2131298015 on
 * the last, so all 204 fields are distinct. They also all sit below the smallest StringIds value,
 * 2131558410. Because each is a constant variable, any of them can serve as a switch case label,
 * and a switch over several of these fields never meets a duplicate label.
 */
package app.resources;

/**
 * Declared final so nothing can extend it. Each value is fixed into the code that reads it, so
 * renumbering a field here means every reader has to be rebuilt.
 */
public final class ViewIds {
    /**
     * The first 17 fields, action_bar through action_text, run consecutively from 2131296273 to
     * 2131296289. The next field, actions, skips two values and lands on 2131296292.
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
    public static final int actions = 2131296292;
    public static final int activity_chooser_view_content = 2131296293;
    public static final int add = 2131296294;
    public static final int alertTitle = 2131296306;
    public static final int any = 2131296311;
    /**
     * The eight area_ fields form one unbroken run, from 2131296313 for area_crop to 2131296320
     * for area_title, in the same order as their names.
     */
    public static final int area_crop = 2131296313;
    public static final int area_delete = 2131296314;
    public static final int area_image = 2131296315;
    public static final int area_info = 2131296316;
    public static final int area_operate = 2131296317;
    public static final int area_optimize = 2131296318;
    public static final int area_rotate = 2131296319;
    public static final int area_title = 2131296320;
    public static final int async = 2131296322;
    public static final int auto = 2131296332;
    public static final int back = 2131296333;
    public static final int bg_left = 2131296356;
    public static final int bg_right = 2131296359;
    /**
     * blockSizeDecrease, blockSizeIncrease and blocking take 2131296365 to 2131296367. The names
     * here follow character-code order, in which uppercase S comes before lowercase i, and this
     * matches the rising values.
     */
    public static final int blockSizeDecrease = 2131296365;
    public static final int blockSizeIncrease = 2131296366;
    public static final int blocking = 2131296367;
    public static final int bottom = 2131296404;
    public static final int buttonPanel = 2131296502;
    public static final int camera_view = 2131296513;
    /**
     * cancel has the same name as a StringIds field but holds 2131296514 rather than 2131558613,
     * so code must qualify it with its class. complete below is likewise 2131296573 here and
     * 2131558687 there.
     */
    public static final int cancel = 2131296514;
    public static final int center = 2131296528;
    public static final int checkbox = 2131296545;
    public static final int chronometer = 2131296550;
    public static final int complete = 2131296573;
    /**
     * constantDecrease, constantIncrease and container are consecutive, 2131296578 to 2131296580.
     * content then skips one value to 2131296582.
     */
    public static final int constantDecrease = 2131296578;
    public static final int constantIncrease = 2131296579;
    public static final int container = 2131296580;
    public static final int content = 2131296582;
    public static final int contentPanel = 2131296583;
    public static final int coordinator = 2131296592;
    public static final int custom = 2131296607;
    public static final int customPanel = 2131296609;
    public static final int decor_content_parent = 2131296611;
    public static final int default_activity_button = 2131296612;
    public static final int design_bottom_sheet = 2131296615;
    /**
     * design_menu_item_action_area through design_navigation_view run from 2131296615 to
     * 2131296619 with no gap.
     */
    public static final int design_menu_item_action_area = 2131296616;
    public static final int design_menu_item_action_area_stub = 2131296617;
    public static final int design_menu_item_text = 2131296618;
    public static final int design_navigation_view = 2131296619;
    /**
     * displayin and displayout1 to displayout3 hold four consecutive values, 2131296639 to
     * 2131296642, so displayoutN equals displayin plus N, for example 2131296639 plus 2 gives
     * 2131296641 for displayout2.
     */
    public static final int displayin = 2131296639;
    public static final int displayout1 = 2131296640;
    public static final int displayout2 = 2131296641;
    public static final int displayout3 = 2131296642;
    public static final int dot_modify = 2131296650;
    public static final int edit_query = 2131296662;
    public static final int end = 2131296666;
    public static final int expand_activities_button = 2131296694;
    public static final int expanded_menu = 2131296700;
    public static final int fill = 2131296733;
    public static final int filled = 2131296736;
    public static final int fixed = 2131296740;
    public static final int flash = 2131296744;
    public static final int forever = 2131296753;
    public static final int front = 2131296758;
    public static final int ghost_view = 2131296764;
    public static final int group_divider = 2131296771;
    public static final int home = 2131296815;
    public static final int icon = 2131296824;
    public static final int icon_group = 2131296831;
    public static final int image = 2131296834;
    /**
     * image_info, image_optimize and image_preview are consecutive, 2131296857 to 2131296859,
     * while image itself sits 23 lower at 2131296834.
     */
    public static final int image_info = 2131296857;
    public static final int image_optimize = 2131296858;
    public static final int image_preview = 2131296859;
    public static final int img_auto_scan = 2131296862;
    public static final int info = 2131296878;
    public static final int italic = 2131296881;
    public static final int item_touch_helper_previous_elevation = 2131296885;
    public static final int labeled = 2131296960;
    public static final int largeLabel = 2131296961;
    public static final int layout_auto_scan = 2131296978;
    public static final int layout_loading = 2131297005;
    public static final int left = 2131297037;
    public static final int lens = 2131297041;
    public static final int line1 = 2131297043;
    public static final int line3 = 2131297045;
    /**
     * listMode comes before list_item because uppercase M has a lower character code than the
     * underscore, matching 2131297047 below 2131297049.
     */
    public static final int listMode = 2131297047;
    public static final int list_item = 2131297049;
    public static final int loading = 2131297056;
    public static final int masked = 2131297089;
    public static final int message = 2131297097;
    public static final int mini = 2131297106;
    public static final int mtrl_child_content_container = 2131297123;
    public static final int mtrl_internal_children_alpha_tag = 2131297124;
    public static final int multiply = 2131297137;
    public static final int navigation_header_container = 2131297180;
    public static final int none = 2131297192;
    public static final int normal = 2131297193;
    public static final int notification_background = 2131297197;
    public static final int notification_main_column = 2131297198;
    public static final int notification_main_column_container = 2131297199;
    public static final int outline = 2131297215;
    public static final int parallax = 2131297225;
    public static final int parentPanel = 2131297227;
    public static final int parent_matrix = 2131297228;
    public static final int pin = 2131297267;
    public static final int progress_circular = 2131297297;
    public static final int progress_horizontal = 2131297299;
    public static final int radio = 2131297419;
    public static final int right = 2131297503;
    public static final int right_icon = 2131297506;
    public static final int right_side = 2131297507;
    /**
     * save_image_matrix, save_non_transition_alpha and save_scale_type take the consecutive values
     * 2131297516 to 2131297518.
     */
    public static final int save_image_matrix = 2131297516;
    public static final int save_non_transition_alpha = 2131297517;
    public static final int save_scale_type = 2131297518;
    public static final int scan_info = 2131297521;
    public static final int screen = 2131297522;
    /**
     * scrollIndicatorDown, scrollIndicatorUp and scrollView run from 2131297524 to 2131297526.
     * With lowercase a sorting after uppercase V, scrollable follows at 2131297534, a gap of 8.
     */
    public static final int scrollIndicatorDown = 2131297524;
    public static final int scrollIndicatorUp = 2131297525;
    public static final int scrollView = 2131297526;
    public static final int scrollable = 2131297534;
    public static final int search_badge = 2131297538;
    public static final int search_bar = 2131297539;
    public static final int search_button = 2131297541;
    public static final int search_close_btn = 2131297542;
    public static final int search_edit_frame = 2131297544;
    /**
     * search_go_btn, search_mag_icon and search_plate are consecutive, 2131297545 to 2131297547.
     * search_src_text and search_voice_btn follow at 2131297550 and 2131297553.
     */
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
     * src_atop, src_in and src_over take 2131297643 to 2131297645, three adjacent values.
     */
    public static final int src_atop = 2131297643;
    public static final int src_in = 2131297644;
    public static final int src_over = 2131297645;
    public static final int start = 2131297647;
    public static final int stretch = 2131297655;
    public static final int submenuarrow = 2131297666;
    public static final int submit_area = 2131297667;
    public static final int tabMode = 2131297678;
    public static final int tag_transition_group = 2131297685;
    public static final int tag_unhandled_key_event_manager = 2131297686;
    public static final int tag_unhandled_key_listeners = 2131297687;
    public static final int text = 2131297698;
    public static final int text2 = 2131297699;
    public static final int textSpacerNoButtons = 2131297701;
    public static final int textSpacerNoTitle = 2131297702;
    public static final int text_auto_scan = 2131297705;
    /**
     * The eight fields text_crop through text_rotate fill 2131297707 to 2131297714 without a gap.
     * text_title follows at 2131297717.
     */
    public static final int text_crop = 2131297707;
    public static final int text_delete = 2131297708;
    public static final int text_info = 2131297709;
    public static final int text_input_password_toggle = 2131297710;
    public static final int text_next = 2131297711;
    public static final int text_num = 2131297712;
    public static final int text_optimize = 2131297713;
    public static final int text_rotate = 2131297714;
    public static final int text_title = 2131297717;
    /**
     * textinput_counter, textinput_error, textinput_helper_text, thumbnail, thumbnail_preview and
     * time form one block of six consecutive values, 2131297725 to 2131297730.
     */
    public static final int textinput_counter = 2131297725;
    public static final int textinput_error = 2131297726;
    public static final int textinput_helper_text = 2131297727;
    public static final int thumbnail = 2131297728;
    public static final int thumbnail_preview = 2131297729;
    public static final int time = 2131297730;
    public static final int title = 2131297732;
    public static final int titleDividerNoCustom = 2131297740;
    public static final int title_template = 2131297759;
    public static final int top = 2131297763;
    public static final int topPanel = 2131297765;
    public static final int touch_outside = 2131297769;
    /**
     * transition_current_scene through transition_transform take 2131297770 to 2131297774, five
     * consecutive values.
     */
    public static final int transition_current_scene = 2131297770;
    public static final int transition_layout_save = 2131297771;
    public static final int transition_position = 2131297772;
    public static final int transition_scene_layoutid_cache = 2131297773;
    public static final int transition_transform = 2131297774;
    /**
     * Unlike the runs above, tvBlockSize, tvConstant and tvInfo are not consecutive: they hold
     * 2131297788, 2131297790 and 2131297797.
     */
    public static final int tvBlockSize = 2131297788;
    public static final int tvConstant = 2131297790;
    public static final int tvInfo = 2131297797;
    public static final int uniform = 2131297930;
    public static final int unlabeled = 2131297931;
    public static final int up = 2131297935;
    public static final int view_arrow = 2131297976;
    public static final int view_back = 2131297977;
    public static final int view_offset_helper = 2131297984;
    public static final int view_pager = 2131297985;
    public static final int visible = 2131297996;
    /**
     * wrap_content holds the largest value in the class, 2131298015. That is 1742 above
     * action_bar, so the 204 fields are spread over 1743 possible numbers.
     */
    public static final int wrap_content = 2131298015;
}

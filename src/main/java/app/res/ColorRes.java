/*
 * Maps color resource names to fixed int identifiers held in static final fields, for other code
 * to reference by name; the class has no methods. Most fields are assigned in their declarations
 * and are compile-time constants, while thirteen are blank finals that get their values from the
 * static block when the class is initialized. Fields are declared in name order, and their values
 * rise in that same order, including the thirteen set in the static block.
 */
package app.res;

/**
 * Every member is static, so no instance is needed; final only prevents subclassing, and the
 * implicit public constructor still exists.
 */
public final class ColorRes {
    /**
     * A constant initialized inline like this is copied into the bytecode of each class that reads
     * it, so a changed value reaches those classes only after they are recompiled; such constants
     * can also serve as switch case labels.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099649;
    /**
     * Where one name ends in _dark and a matching name ends in _light, the light value is one
     * above the dark one, as with 2131099649 and 2131099650 here.
     */
    public static final int abc_background_cache_hint_selector_material_light = 2131099650;
    public static final int abc_btn_colored_borderless_text_material = 2131099651;
    public static final int abc_btn_colored_text_material = 2131099652;
    public static final int abc_color_highlight_material = 2131099653;
    public static final int abc_hint_foreground_material_dark = 2131099654;
    public static final int abc_hint_foreground_material_light = 2131099655;
    public static final int abc_input_method_navigation_guard = 2131099656;
    public static final int abc_primary_text_disable_only_material_dark = 2131099657;
    public static final int abc_primary_text_disable_only_material_light = 2131099658;
    public static final int abc_primary_text_material_dark = 2131099659;
    public static final int abc_primary_text_material_light = 2131099660;
    public static final int abc_search_url_text = 2131099661;
    public static final int abc_search_url_text_normal = 2131099662;
    public static final int abc_search_url_text_pressed = 2131099663;
    public static final int abc_search_url_text_selected = 2131099664;
    public static final int abc_secondary_text_material_dark = 2131099665;
    public static final int abc_secondary_text_material_light = 2131099666;
    public static final int abc_tint_btn_checkable = 2131099667;
    public static final int abc_tint_default = 2131099668;
    public static final int abc_tint_edittext = 2131099669;
    public static final int abc_tint_seek_thumb = 2131099670;
    public static final int abc_tint_spinner = 2131099671;
    public static final int abc_tint_switch_track = 2131099672;
    public static final int accent_material_dark = 2131099673;
    public static final int accent_material_light = 2131099674;
    /**
     * Values skip between groups, here from 2131099674 to 2131099678, so no value can be inferred
     * from its neighbor's.
     */
    public static final int app_button_text_color = 2131099678;
    public static final int app_hint_text_color = 2131099679;
    public static final int app_primary_text = 2131099680;
    public static final int app_secondary_text = 2131099681;
    public static final int app_text_tab_indicator = 2131099682;
    public static final int background_floating_material_dark = 2131099684;
    public static final int background_floating_material_light = 2131099685;
    public static final int background_material_dark = 2131099686;
    public static final int background_material_light = 2131099687;
    public static final int brand = 2131099723;
    public static final int breadcrumb_item_bg_normal = 2131099730;
    public static final int breadcrumb_item_bg_pressed = 2131099731;
    public static final int breadcrumb_text_color_disabled = 2131099732;
    public static final int breadcrumb_text_color_enabled = 2131099733;
    public static final int bright_foreground_disabled_material_dark = 2131099734;
    public static final int bright_foreground_disabled_material_light = 2131099735;
    public static final int bright_foreground_inverse_material_dark = 2131099736;
    public static final int bright_foreground_inverse_material_light = 2131099737;
    public static final int bright_foreground_material_dark = 2131099738;
    public static final int bright_foreground_material_light = 2131099739;
    public static final int button_material_dark = 2131099743;
    public static final int button_material_light = 2131099744;
    public static final int cardview_dark_background = 2131099747;
    public static final int cardview_light_background = 2131099748;
    public static final int cardview_shadow_end_color = 2131099749;
    public static final int cardview_shadow_start_color = 2131099750;
    public static final int control_checkable_material = 2131099776;
    /**
     * This field and the twelve after it are blank finals that the static block must assign
     * exactly once. They are not compile-time constants, so readers fetch them at run time and
     * need no recompiling when a value changes, but they cannot be used as switch case labels or
     * annotation values.
     */
    public static final int default_circle_indicator_fill_color;
    public static final int default_circle_indicator_page_color;
    public static final int default_circle_indicator_stroke_color;
    public static final int default_line_indicator_selected_color;
    public static final int default_line_indicator_unselected_color;
    public static final int default_sliding_tab_indicator_color;
    public static final int default_sliding_tab_indicator_divider_color;
    public static final int default_sliding_tab_indicator_text_color;
    public static final int default_sliding_tab_indicator_underline_color;
    public static final int default_title_indicator_footer_color;
    public static final int default_title_indicator_selected_color;
    public static final int default_title_indicator_text_color;
    public static final int default_underline_indicator_selected_color;
    /**
     * This value follows directly after the last one assigned in the static block, 2131099794.
     */
    public static final int design_bottom_navigation_shadow_color = 2131099795;
    public static final int design_default_color_primary = 2131099796;
    public static final int design_default_color_primary_dark = 2131099797;
    public static final int design_error = 2131099798;
    public static final int design_fab_shadow_end_color = 2131099799;
    public static final int design_fab_shadow_mid_color = 2131099800;
    public static final int design_fab_shadow_start_color = 2131099801;
    public static final int design_fab_stroke_end_inner_color = 2131099802;
    public static final int design_fab_stroke_end_outer_color = 2131099803;
    public static final int design_fab_stroke_top_inner_color = 2131099804;
    public static final int design_fab_stroke_top_outer_color = 2131099805;
    public static final int design_snackbar_background_color = 2131099806;
    public static final int design_tint_password_toggle = 2131099807;
    public static final int dim_foreground_disabled_material_dark = 2131099814;
    public static final int dim_foreground_disabled_material_light = 2131099815;
    public static final int dim_foreground_material_dark = 2131099816;
    public static final int dim_foreground_material_light = 2131099817;
    public static final int error_color_material_dark = 2131099826;
    public static final int error_color_material_light = 2131099827;
    public static final int foreground_material_dark = 2131099835;
    public static final int foreground_material_light = 2131099836;
    public static final int highlighted_text_material_dark = 2131099850;
    public static final int highlighted_text_material_light = 2131099851;
    public static final int material_blue_grey_800 = 2131099878;
    public static final int material_blue_grey_900 = 2131099879;
    public static final int material_blue_grey_950 = 2131099880;
    public static final int material_deep_teal_200 = 2131099881;
    public static final int material_deep_teal_500 = 2131099882;
    public static final int material_grey_100 = 2131099883;
    public static final int material_grey_300 = 2131099884;
    public static final int material_grey_50 = 2131099885;
    public static final int material_grey_600 = 2131099886;
    public static final int material_grey_800 = 2131099887;
    public static final int material_grey_850 = 2131099888;
    public static final int material_grey_900 = 2131099889;
    public static final int mtrl_bottom_nav_colored_item_tint = 2131099894;
    public static final int mtrl_bottom_nav_item_tint = 2131099895;
    public static final int mtrl_btn_bg_color_disabled = 2131099896;
    public static final int mtrl_btn_bg_color_selector = 2131099897;
    public static final int mtrl_btn_ripple_color = 2131099898;
    public static final int mtrl_btn_stroke_color_selector = 2131099899;
    public static final int mtrl_btn_text_btn_ripple_color = 2131099900;
    public static final int mtrl_btn_text_color_disabled = 2131099901;
    public static final int mtrl_btn_text_color_selector = 2131099902;
    public static final int mtrl_btn_transparent_bg_color = 2131099903;
    public static final int mtrl_chip_background_color = 2131099904;
    public static final int mtrl_chip_close_icon_tint = 2131099905;
    public static final int mtrl_chip_ripple_color = 2131099906;
    public static final int mtrl_chip_text_color = 2131099907;
    public static final int mtrl_fab_ripple_color = 2131099908;
    public static final int mtrl_scrim_color = 2131099909;
    public static final int mtrl_tabs_colored_ripple_color = 2131099910;
    public static final int mtrl_tabs_icon_color_selector = 2131099911;
    public static final int mtrl_tabs_icon_color_selector_colored = 2131099912;
    public static final int mtrl_tabs_legacy_text_color_selector = 2131099913;
    public static final int mtrl_tabs_ripple_color = 2131099914;
    public static final int mtrl_text_btn_text_color_selector = 2131099915;
    public static final int mtrl_textinput_default_box_stroke_color = 2131099916;
    public static final int mtrl_textinput_disabled_color = 2131099917;
    public static final int mtrl_textinput_filled_box_default_background_color = 2131099918;
    public static final int mtrl_textinput_hovered_box_stroke_color = 2131099919;
    public static final int notification_action_color_filter = 2131099945;
    public static final int notification_icon_bg_color = 2131099946;
    public static final int primary_dark_material_dark = 2131099952;
    public static final int primary_dark_material_light = 2131099953;
    public static final int primary_material_dark = 2131099954;
    public static final int primary_material_light = 2131099955;
    public static final int primary_text_default_material_dark = 2131099956;
    public static final int primary_text_default_material_light = 2131099957;
    public static final int primary_text_disabled_material_dark = 2131099958;
    public static final int primary_text_disabled_material_light = 2131099959;
    /**
     * A larger gap appears here, from 2131099959 above to 2131100057.
     */
    public static final int ripple_material_dark = 2131100057;
    public static final int ripple_material_light = 2131100058;
    public static final int secondary_text_default_material_dark = 2131100062;
    public static final int secondary_text_default_material_light = 2131100063;
    public static final int secondary_text_disabled_material_dark = 2131100064;
    public static final int secondary_text_disabled_material_light = 2131100065;
    public static final int switch_thumb_disabled_material_dark = 2131100078;
    public static final int switch_thumb_disabled_material_light = 2131100079;
    public static final int switch_thumb_material_dark = 2131100080;
    public static final int switch_thumb_material_light = 2131100081;
    public static final int switch_thumb_normal_material_dark = 2131100082;
    public static final int switch_thumb_normal_material_light = 2131100083;
    public static final int tooltip_background_dark = 2131100106;
    public static final int tooltip_background_light = 2131100107;
    public static final int vpi__background_holo_dark = 2131100124;
    public static final int vpi__background_holo_light = 2131100125;
    public static final int vpi__bright_foreground_disabled_holo_dark = 2131100126;
    public static final int vpi__bright_foreground_disabled_holo_light = 2131100127;
    public static final int vpi__bright_foreground_holo_dark = 2131100128;
    public static final int vpi__bright_foreground_holo_light = 2131100129;
    public static final int vpi__bright_foreground_inverse_holo_dark = 2131100130;
    public static final int vpi__bright_foreground_inverse_holo_light = 2131100131;
    public static final int vpi__dark_theme = 2131100132;
    public static final int vpi__light_theme = 2131100133;

    static {
        // The thirteen values run consecutively from 2131099782 to 2131099794 in declaration
        // order, filling the range between 2131099776 and 2131099795.
        default_circle_indicator_fill_color = 2131099782;
        default_circle_indicator_page_color = 2131099783;
        default_circle_indicator_stroke_color = 2131099784;
        default_line_indicator_selected_color = 2131099785;
        default_line_indicator_unselected_color = 2131099786;
        default_sliding_tab_indicator_color = 2131099787;
        default_sliding_tab_indicator_divider_color = 2131099788;
        default_sliding_tab_indicator_text_color = 2131099789;
        default_sliding_tab_indicator_underline_color = 2131099790;
        default_title_indicator_footer_color = 2131099791;
        default_title_indicator_selected_color = 2131099792;
        default_title_indicator_text_color = 2131099793;
        default_underline_indicator_selected_color = 2131099794;
    }
}

/*
 * Holds int identifiers for integer resources in static final fields; five of them are blank
 * finals assigned in the static block, so only the other four are compile-time constants that get
 * copied into the classes that read them.
 */
package app.res;

public final class IntegerRes {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_allow_stacked_button_bar = 2131034113;
    public static final int abc_config_actionMenuItemAllCaps = 2131034114;
    public static final int default_circle_indicator_centered;
    public static final int default_circle_indicator_snap;
    public static final int default_line_indicator_centered;
    public static final int default_title_indicator_selected_bold;
    public static final int default_underline_indicator_fades;
    public static final int mtrl_btn_textappearance_all_caps = 2131034120;

    static {
        // The five values are consecutive, from 2131034115 to 2131034119, between the inline
        // 2131034114 and 2131034120.
        default_circle_indicator_centered = 2131034115;
        default_circle_indicator_snap = 2131034116;
        default_line_indicator_centered = 2131034117;
        default_title_indicator_selected_bold = 2131034118;
        default_underline_indicator_fades = 2131034119;
    }
}

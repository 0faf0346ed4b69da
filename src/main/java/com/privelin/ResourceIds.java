/*
 * Holds index tables for custom views and the reader theme. Each int array lists entries in a
 * fixed order, and the int constants after it give the position of one named entry within that
 * array. Callers pair an array with its constants, so reading the SlidingMenu array at
 * SlidingMenu_mode yields the entry at index 5, the sixth. Arrays and constants must stay aligned,
 * because inserting an entry shifts every later index.
 */
package com.privelin;

public final class ResourceIds {

    /**
     * Groups the tables; each array is followed by one constant per element, named
     * ArrayName_suffix and numbered from 0 up to the array length minus one.
     */
    public static final class Styleable {

        /**
         * Four entries, indexed 0 to 3 by the CircleImageView_ constants; civ_fill_color = 3 is
         * the last element.
         */
        public static final int[] CircleImageView = new int[] {
        		2130968779, 2130968780, 2130968781, 2130968782
        };
        public static final int CircleImageView_civ_border_color = 0;
        public static final int CircleImageView_civ_border_overlay = 1;
        public static final int CircleImageView_civ_border_width = 2;
        public static final int CircleImageView_civ_fill_color = 3;
        /**
         * Fourteen entries in rows of 4, 4, 4 and 2; the SlidingMenu_ constants run 0 to 13, so
         * viewBehind = 13 reads the final element.
         */
        public static final int[] SlidingMenu = new int[] {
        		2130968687, 2130968688, 2130968689, 2130968919, 
        		2130968921, 2130969185, 2130969308, 2130969309, 
        		2130969310, 2130969311, 2130969500, 2130969501, 
        		2130969529, 2130969530
        };
        public static final int SlidingMenu_behindOffset = 0;
        public static final int SlidingMenu_behindScrollScale = 1;
        public static final int SlidingMenu_behindWidth = 2;
        public static final int SlidingMenu_fadeDegree = 3;
        public static final int SlidingMenu_fadeEnabled = 4;
        public static final int SlidingMenu_mode = 5;
        public static final int SlidingMenu_selectorDrawable = 6;
        public static final int SlidingMenu_selectorEnabled = 7;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 10;
        public static final int SlidingMenu_touchModeBehind = 11;
        public static final int SlidingMenu_viewAbove = 12;
        public static final int SlidingMenu_viewBehind = 13;
        /**
         * Fifty-two entries in thirteen rows of four; the Theme_ constants index 0 to 51, so
         * Theme_main_color = 39 is the fourth entry of the tenth row (9 × 4 + 3 = 39).
         */
        public static final int[] Theme = new int[] {
            2130968630, 2130968631, 2130968632, 2130968633,
            2130968634, 2130968635, 2130968636, 2130968637,
            2130968638, 2130968639, 2130968640, 2130968641,
            2130968674, 2130968691, 2130968692, 2130968693,
            2130968694, 2130968695, 2130968696, 2130968697,
            2130968726, 2130968727, 2130968740, 2130968741,
            2130968742, 2130968743, 2130968744, 2130968745,
            2130968746, 2130968747, 2130968748, 2130968749,
            2130968750, 2130968751, 2130968752, 2130968753,
            2130968867, 2130968868, 2130968869, 2130969162,
            2130969163, 2130969244, 2130969246, 2130969302,
            2130969460, 2130969486, 2130969487, 2130969488,
            2130969489, 2130969490, 2130969491, 2130969492
        };
        /**
         * Constants follow their names in alphabetical order, with action_ names ahead of
         * actionbar_ names because the underscore sorts before letters.
         */
        public static final int Theme_action_back_icon = 0;
        public static final int Theme_action_bookmark_icon = 1;
        public static final int Theme_action_bookmarked_icon = 2;
        public static final int Theme_action_monthly_ticket = 3;
        public static final int Theme_action_open_by_system = 4;
        public static final int Theme_action_progress_back_icon = 5;
        public static final int Theme_action_progress_forward_icon = 6;
        public static final int Theme_action_progress_thumb = 7;
        public static final int Theme_actionbar_color = 8;
        public static final int Theme_actionbar_pre = 9;
        public static final int Theme_actionbar_textColor = 10;
        public static final int Theme_actionbar_textSize = 11;
        public static final int Theme_background_color = 12;
        public static final int Theme_book_mark_delete_dialog_gray = 13;
        public static final int Theme_book_order_btn_background_green = 14;
        public static final int Theme_book_order_btn_background_orange = 15;
        public static final int Theme_book_order_btn_text_color = 16;
        public static final int Theme_book_order_info_green_text_color = 17;
        public static final int Theme_book_order_info_text_color = 18;
        public static final int Theme_book_order_text_color = 19;
        public static final int Theme_cache_cur_icon = 20;
        public static final int Theme_cache_whole_icon = 21;
        public static final int Theme_chapter_list_close_icon = 22;
        public static final int Theme_chapter_list_divider = 23;
        public static final int Theme_chapter_list_green = 24;
        public static final int Theme_chapter_list_item_bg = 25;
        public static final int Theme_chapter_list_item_divider = 26;
        public static final int Theme_chapter_list_item_text_color = 27;
        public static final int Theme_chapter_list_item_text_second_color = 28;
        public static final int Theme_chapter_list_left_button = 29;
        public static final int Theme_chapter_list_orange = 30;
        public static final int Theme_chapter_list_refresh = 31;
        public static final int Theme_chapter_list_right_button = 32;
        public static final int Theme_chapter_list_title = 33;
        public static final int Theme_chapter_list_top_button = 34;
        public static final int Theme_chapter_list_white = 35;
        public static final int Theme_dialog_bg = 36;
        public static final int Theme_dialog_radio_button_checked = 37;
        public static final int Theme_dialog_radio_button_unchecked = 38;
        public static final int Theme_main_color = 39;
        public static final int Theme_mark_line = 40;
        public static final int Theme_progress_back = 41;
        public static final int Theme_progress_forward = 42;
        public static final int Theme_seek_bar_progress = 43;
        public static final int Theme_theme_text_color = 44;
        public static final int Theme_toolbar_allow_ad_icon = 45;
        public static final int Theme_toolbar_change_source_icon = 46;
        public static final int Theme_toolbar_chapterlist_icon = 47;
        public static final int Theme_toolbar_download_icon = 48;
        public static final int Theme_toolbar_forbid_ad_icon = 49;
        public static final int Theme_toolbar_mode_icon = 50;
        public static final int Theme_toolbar_setting_icon = 51;
        /**
         * Eleven entries in rows of 4, 4 and 3; the pageIndicator_ constants cover 0 to 10, with
         * indicator_centered first.
         */
        public static final int[] pageIndicator = new int[] {
        	2130969005, 2130969006, 2130969007, 2130969008,
        	2130969009, 2130969010, 2130969011, 2130969012,
        	2130969013, 2130969014, 2130969015
        };
        public static final int pageIndicator_indicator_centered = 0;
        public static final int pageIndicator_indicator_default_edge_strokeColor = 1;
        public static final int pageIndicator_indicator_default_edge_strokeWidth = 2;
        public static final int pageIndicator_indicator_fillColor = 3;
        public static final int pageIndicator_indicator_fill_edge_strokeColor = 4;
        public static final int pageIndicator_indicator_fill_edge_strokeWidth = 5;
        public static final int pageIndicator_indicator_radius = 6;
        public static final int pageIndicator_indicator_snap = 7;
        public static final int pageIndicator_indicator_spacing = 8;
        public static final int pageIndicator_indicator_strokeColor = 9;
        public static final int pageIndicator_indicator_strokeWidth = 10;
        /**
         * Three entries; rightSrc, rightText and text take indices 0, 1 and 2.
         */
        public static final int[] SimpleActionBar = new int[] {
                2130969280, 2130969281, 2130969424
        };
        public static final int SimpleActionBar_rightSrc = 0;
        public static final int SimpleActionBar_rightText = 1;
        public static final int SimpleActionBar_text = 2;
        /**
         * Nineteen entries in rows of 5, 5, 5 and 4, indexed 0 to 18 by the PullToRefresh_
         * constants; ptrMode = 12 is the third entry of the third row (2 × 5 + 2).
         */
        public static final int[] PullToRefresh = {
        	2130969247, 2130969248, 2130969249, 2130969250, 2130969251,
        	2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 
        	2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 
        	2130969262, 2130969263, 2130969264, 2130969265
        };
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrAnimationStyle = 1;
        public static final int PullToRefresh_ptrDrawable = 2;
        public static final int PullToRefresh_ptrDrawableBottom = 3;
        public static final int PullToRefresh_ptrDrawableEnd = 4;
        public static final int PullToRefresh_ptrDrawableStart = 5;
        public static final int PullToRefresh_ptrDrawableTop = 6;
        public static final int PullToRefresh_ptrHeaderBackground = 7;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
        public static final int PullToRefresh_ptrHeaderTextColor = 10;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
        public static final int PullToRefresh_ptrMode = 12;
        public static final int PullToRefresh_ptrOverScroll = 13;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
        public static final int PullToRefresh_ptrShowIndicator = 17;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;
        
        /**
         * Two entries, aspectRatioHeight at 0 and aspectRatioWidth at 1, so reading them in the
         * opposite order swaps height and width.
         */
        public static final int[] FixedAspectRatioRelativeLayout = {
        	2130968658, 2130968659
        };
        public static final int FixedAspectRatioRelativeLayout_aspectRatioHeight = 0;
        public static final int FixedAspectRatioRelativeLayout_aspectRatioWidth = 1;
        
        /**
         * Single-entry table; pageWidth = 0 is its only valid index.
         */
        public static final int[] com_privelin_ui_HorizontalPager = {
        	2130969216
        };
        public static final int com_privelin_ui_HorizontalPager_pageWidth = 0;
        
        /**
         * Single-entry table read at AnimationImageView_animationSet = 0.
         */
        public static final int[] AnimationImageView = {
        	2130968653
        };
        public static final int AnimationImageView_animationSet = 0;
        /**
         * Five entries: defaultValue at 0, the two drawable states at 1 and 2, and the two text
         * states at 3 and 4.
         */
        public static final int[] MySwitch = {
        	2130968859, 2130968886, 2130968887, 2130969453, 2130969454
        };
        public static final int MySwitch_defaultValue = 0;
        public static final int MySwitch_drawableState1 = 1;
        public static final int MySwitch_drawableState2 = 2;
        public static final int MySwitch_textState1 = 3;
        public static final int MySwitch_textState2 = 4;
    }
}

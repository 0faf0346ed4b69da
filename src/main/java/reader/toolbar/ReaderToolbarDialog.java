/*
 * Shows the reader's in-book toolbar as a full-screen, transparent dialog. It has a top bar with
 * back and bookmark buttons, a bottom bar with chapter navigation and a chapter seek bar, and a
 * two-page settings panel for brightness, font size, background, screen-off time, page animation,
 * volume-key paging and full screen. The constructor stores the host activity, which also serves
 * as the ReaderView that the buttons call into, so onCreate can read chapter data while building
 * views. Settings are read from and written to the ReadSettings singleton. show reveals the bars
 * after a delay, and hide slides them out; the end of the bottom exit animation closes the dialog.
 */
package reader.toolbar;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qihoo.cloudisk.R;
import com.privelin.model.LocalBookMark;
import com.privelin.reader.BookBaseContentActivity;
import com.privelin.widget.IRadioGroup;
import com.qihoo.cloudisk.widget.SwitchButton;

import app.common.util.Analytics;
import com.privelin.ViewArrayPagerAdapter;
import app.reader.ReadSettings;
import app.reader.Popup;
import app.reader.ReaderView;
import app.util.BrightnessUtil;

import java.text.DecimalFormat;

public class ReaderToolbarDialog extends Dialog implements Popup, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Radio button ids in the order of ReadSettings.getScreenOffIndex(), so that index selects the
     * checked button when the panel is built.
     */
    public static final int[] sleepButtonIds = new int[] {
            R.id.sleep_1, R.id.sleep_2, R.id.sleep_3, R.id.sleep_4 };

    /**
     * Background radio ids, indexed by ReadSettings.getReadModeIndex() when the initial check is
     * set.
     */
    public static final int[] backgroundButtonIds = new int[] {
        R.id.bg_wx, R.id.bg_fg, R.id.bg_hy, R.id.bg_qs, R.id.bg_rh };

    /**
     * Page-animation radio ids, indexed by the PageAnimation ordinal; ordinals past the end are
     * clamped to the last entry in initToolbarContent.
     */
    public static final int[] scrollModeButtonIds = new int[] {
            R.id.scroll_hd, R.id.scroll_fz, R.id.scroll_sx , R.id.scroll_fg };

    /**
     * Tab indicator ids for the two settings pages, indexed by ViewPager page position.
     */
    public static final int[] imageViewIds = new int[] {
            R.id.img_view_left, R.id.img_view_right };

    public Activity activity;

    public View topBar;
    public View bottomBar;
    public ImageView bookmarkButton;

    public View progressLayout;
    public TextView chapterTitleView;
    public TextView chapterPercentView;
    public DecimalFormat percentFormat;
    public SeekBar chapterSeekBar;
    public Button systemBrightnessButton;
    public ViewPager toolbarPager;

    public SeekBar brightnessSeekBar;
    public View toolbarContent;

    public ReaderView reader;

    public Animation enterFromTop;
    public Animation exitToTop;
    public Animation enterFromBottom;
    public Animation exitToBottom;

    /**
     * Runs the delayed bar reveal posted by show; dismiss2 clears it so the runnable cannot touch
     * views after the dialog is gone.
     */
    public Handler handler = new Handler();

    /**
     * The activity is passed to setAnimation as the ReaderView, so reader is already set before
     * onCreate, which needs it for chapter counts and the book path.
     */
    public ReaderToolbarDialog(BookBaseContentActivity activity) {
        super(activity);

        this.activity = activity;

        setAnimation(activity);
    }

    @Override
    public void dismiss2() {
        // Drops any pending reveal from show before closing, so the bars are not animated in on a
        // dismissed dialog.
        handler.removeCallbacksAndMessages(null);

        if (previewHelper != null) {
            previewHelper.dismiss();
        }

        super.dismiss();
    }

    @Override
    public void setAnimation(ReaderView reader) {
        this.reader = reader;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Each bar that is still visible is set to GONE and then animated out. Because exitToBottom's
     * listener closes the dialog when it ends, the dialog closes only if the bottom bar or
     * settings panel was visible; hiding just the top bar leaves it open.
     */
    @Override
    public void hide() {
        if (!isShowing()) {
            return;
        }

        if (topBar != null && topBar.getVisibility() == View.VISIBLE) {
            topBar.setVisibility(View.GONE);
            topBar.startAnimation(exitToTop);
        }

        if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
            bottomBar.startAnimation(exitToBottom);
        }

        if (toolbarContent != null && toolbarContent.getVisibility() == View.VISIBLE) {
            toolbarContent.setVisibility(View.GONE);
            toolbarContent.startAnimation(exitToBottom);
        }
    }

    @Override
    public void setProgress2(int progress) {
        // progressLayout doubles as a check that initBottomBar has run, since both views are found
        // there.
        if (progressLayout != null && chapterSeekBar != null) {
            chapterSeekBar.setProgress(progress);
        }
    }

    /**
     * Collapses the bottom bar and settings panel at once, without animation; used before show's
     * delayed reveal and before opening the settings panel.
     */
    public void hideBars() {
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
        if (toolbarContent != null) {
            toolbarContent.setVisibility(View.GONE);
        }
    }

    /**
     * Chapter indices are zero-based, so this is the seek bar's maximum: 10 chapters give 9; a
     * single chapter gives 0.
     */
    public final int getLastChapterIndexValue() {
        return reader.getController().getTotalChapterNum() - 1;
    }

    public final void disableSeekBarIfSingleChapter() {
        int lastChapterIndex = getLastChapterIndexValue();

        // 只有一个章节时
        if (lastChapterIndex == 0) {
            // A seek bar of max 0 has no range to drag, so the max is set to 1 and the thumb is
            // parked at the end, with the bar disabled.
            chapterSeekBar.setMax(1);
            chapterSeekBar.setProgress(1);
            chapterSeekBar.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // When the settings panel is open the bottom bar is GONE, so Back first closes the
        // toolbar; only with the bottom bar showing does Back reach the activity.
        if (bottomBar.getVisibility() == View.VISIBLE) {
            activity.onBackPressed();
        } else {
            hide();
        }
    }

    /**
     * Created at the end of onCreate from the reader's book path and name; used by the
     * open_by_system button and dismissed in dismiss2.
     */
    public PreviewDocHelper previewHelper;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_chapter_list) {
            hide();
            reader.refreshMarks();
        } else if (v.getId() == R.id.button_setting) {
            showToolbarContent();
        } else if (v.getId() == R.id.button_mode) {
            reader.showDirectory();
        } else if (v.getId() == R.id.button_download) {

        } else if (v.getId() == R.id.back) {
            reader.finish();
        } else if (v.getId() == R.id.bookmark) {
            toggleBookmark();
        } else if (v.getId() == R.id.button_system_brightness) {
            // The button's selected state is the system-brightness toggle. Turning it off
            // reapplies the brightness saved in ReadSettings; turning it on hands control back to
            // the system setting.
            if (v.isSelected()) {
                v.setSelected(false);
                updateSystemBrightness(false);

                int brightness = ReadSettings.getInstance().getBrightness();
                ReadSettings.getInstance().setSystemBrightness(false);
                BrightnessUtil.setScreenBrightness(activity, brightness);
            } else {
                v.setSelected(true);
                updateSystemBrightness(true);

                ReadSettings.getInstance().setSystemBrightness(true);
                BrightnessUtil.useSystemBrightness(activity);
            }
        } else if (v.getId() == R.id.progress_back) {
            // The navigation action is set on the reader before the controller fetches the
            // neighbouring chapter.
            reader.setListener(BookBaseContentActivity.NavigationAction.GO_TO_LAST_CHAPTER);
            reader.getController().tryGetPreChapter();
        } else if (v.getId() == R.id.progress_forward) {
            reader.setListener(BookBaseContentActivity.NavigationAction.GO_TO_NEXT_CHAPTER);
            reader.getController().tryGetNextChapter();
        } else if (v.getId() == R.id.button_inc_font || v.getId() == R.id.button_dec_font) {
            boolean inc = false;

            if (v.getId() == R.id.button_inc_font) {
                inc = true;
            }

            int curLevel = ReadSettings.getInstance().getFontSizeLevel();

            // Font size levels run from 0 to 6; a press at either end is ignored, so the level
            // never leaves that range. For example, level 6 with increase returns at once, and
            // level 3 with decrease passes 2 to the reader.
            if (inc && curLevel == 6 || !inc && curLevel == 0) {
                return;
            }

            int level = curLevel + (inc ? 1 : -1);
            reader.onFontSizeLevelChanged(level);
        } else if (v.getId() == R.id.open_by_system) {
            previewHelper.openWithSystem();
            Analytics.onEvent(getContext(), "preivew_open_doc_3rd");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, or the window rejects it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.novel_dialog_content_bar);

        initAnimations();
        // Builds every view; initBottomBar also calls initToolbarContent and initTopBar, so all
        // fields are set after this call.
        initBottomBar();

        Window window = getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        param.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Full-size window with no dim and a transparent background, so the page beneath stays
        // visible and untinted and the dialog receives taps anywhere on the screen.
        param.dimAmount = 0.0f;
        onWindowAttributesChanged(param);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);

        previewHelper = new PreviewDocHelper(getContext(), reader.getBookPath(), reader.getBookName());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user count. Programmatic setProgress calls from updateSystemBrightness
        // must not switch system brightness off or overwrite the stored value.
        if (fromUser) {
            // Moving the slider leaves system mode. The raw 0–255 progress is applied to the
            // window and saved as the reader's own brightness.
            updateSystemBrightness(false);
            BrightnessUtil.setScreenBrightness(activity, progress);

            ReadSettings.getInstance().setBrightness(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }

    public void initAnimations() {
        Animation.AnimationListener animListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isShowing()) {
                    ReaderToolbarDialog.super.dismiss();
                }
            }
        };

        // Starts 1.1 of the bar's own height above its final place, so it begins fully off-screen,
        // and moves down over 150 ms.
        enterFromTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.1f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        enterFromTop.setDuration(150);

        exitToTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        exitToTop.setDuration(150);

        enterFromBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        enterFromBottom.setDuration(150);

        // Slides down by 1.1 of its own height, clearing the screen edge; this is the only
        // animation carrying the closing listener.
        exitToBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.1f);

        exitToBottom.setAnimationListener(animListener);
        exitToBottom.setDuration(150);
    }

    public final void initToolbarContent() {
        toolbarContent = findViewById(R.id.toolbar_content);
        toolbarPager = (ViewPager) findViewById(R.id.viewPager_toolbar);

        // Both pages are inflated with the panel as layout parent but not attached; the ViewPager
        // adapter adds them later.
        ViewGroup toolbarContent1 = (ViewGroup) getLayoutInflater().inflate(
                R.layout.novel_toolbar_content_page1, (ViewGroup) toolbarContent, false);
        ViewGroup toolbarContent2 = (ViewGroup) getLayoutInflater().inflate(
                R.layout.novel_toolbar_content_page2, (ViewGroup) toolbarContent, false);

        brightnessSeekBar = toolbarContent1.findViewById(R.id.seek_bar_brightness);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar.setOnClickListener(this);
        // Matches the 0–255 window brightness scale used by BrightnessUtil and ReadSettings.
        brightnessSeekBar.setMax(255);
        brightnessSeekBar.setProgress(ReadSettings.getInstance().getBrightness());

        systemBrightnessButton = toolbarContent1.findViewById(R.id.button_system_brightness);
        systemBrightnessButton.setOnClickListener(this);

        boolean systemBrightness = ReadSettings.getInstance().isSystemBrightness();
        systemBrightnessButton.setSelected(systemBrightness);

        // Syncs the button, the stored flag and the slider position with the current mode before
        // any listener fires.
        updateSystemBrightness(systemBrightness);

        {
            IRadioGroup radioGroup = (IRadioGroup) toolbarContent1.findViewById(
                    R.id.read_background_radio_group);

            radioGroup.check(backgroundButtonIds[ReadSettings.getInstance().getReadModeIndex()]);

            IRadioGroup.OnCheckedIdChangeListener listener =
                    new IRadioGroup.OnCheckedIdChangeListener() {
                @Override
                public void onCheckedIdChanged(IRadioGroup group, int checkedId) {
                    // RH is the fallback, so the bg_rh button and any id not listed map to it.
                    ReadSettings.ColorScheme scheme = ReadSettings.ColorScheme.RH;
                    if (checkedId == R.id.bg_fg) {
                        scheme = ReadSettings.ColorScheme.FG;
                    } else if (checkedId == R.id.bg_hy) {
                        scheme = ReadSettings.ColorScheme.HY;
                    } else if (checkedId == R.id.bg_qs) {
                        scheme = ReadSettings.ColorScheme.QS;
                    } else if (checkedId == R.id.bg_wx) {
                        scheme = ReadSettings.ColorScheme.WX;
                    }

                    ReadSettings.getInstance().setColorScheme(scheme);

                    if (ReadSettings.getInstance().isNightTheme()) {
                        reader.showDirectory();
                    } else {
                        reader.hideSettings();
                    }
                }
            };

            radioGroup.setOnCheckedChangeListener(listener);
        }

        toolbarContent1.findViewById(R.id.button_inc_font).setOnClickListener(this);
        toolbarContent1.findViewById(R.id.button_dec_font).setOnClickListener(this);

        {
            IRadioGroup radioGroup = (IRadioGroup) toolbarContent2.findViewById(
                    R.id.sleep_time_radio_group);

            radioGroup.check(sleepButtonIds[ReadSettings.getInstance().getScreenOffIndex()]);


            IRadioGroup.OnCheckedIdChangeListener listener =
                    new IRadioGroup.OnCheckedIdChangeListener() {
                @Override
                public void onCheckedIdChanged(IRadioGroup group, int checkedId) {
                    int min = 0;
                    // Maps each button to a screen-off time in minutes: sleep_1 to 1, sleep_2 to
                    // 3, sleep_3 to 5. sleep_4 and any other id keep 0.
                    if (checkedId == R.id.sleep_1) {
                        min = 1;
                    } else if (checkedId == R.id.sleep_2) {
                        min = 3;
                    } else if (checkedId == R.id.sleep_3) {
                        min = 5;
                    }

                    ReadSettings.getInstance().setScreenOffMinutes(min);
                    reader.toggleMenu();
                }
            };

            radioGroup.setOnCheckedChangeListener(listener);
        }

        {
            IRadioGroup radioGroup = (IRadioGroup) toolbarContent2.findViewById(
                    R.id.scroll_annimotion_radio_group);

            int index = ReadSettings.getInstance().getAnimation().ordinal();

            // Clamps the ordinal so an animation without its own button checks the last one rather
            // than reading past the array.
            if (index >= scrollModeButtonIds.length) {
                index = scrollModeButtonIds.length - 1;
            }

            radioGroup.check(scrollModeButtonIds[index]);


            IRadioGroup.OnCheckedIdChangeListener listener =
                    new IRadioGroup.OnCheckedIdChangeListener() {
                @Override
                public void onCheckedIdChanged(IRadioGroup group, int checkedId) {
                    // Slide is the default, so scroll_hd and any id not listed select it.
                    ReadSettings.PageAnimation animation = ReadSettings.PageAnimation.Slide;

                    if (checkedId == R.id.scroll_fz) {
                        animation = ReadSettings.PageAnimation.Fangzhen;
                    } else if (checkedId == R.id.scroll_sx) {
                        animation = ReadSettings.PageAnimation.Shangxia;
                    } else if (checkedId == R.id.scroll_fg) {
                        animation = ReadSettings.PageAnimation.None;
                    }

                    ReadSettings.getInstance().setAnimation(animation);
                    reader.refresh();
                }
            };

            radioGroup.setOnCheckedChangeListener(listener);
        }

        final SwitchButton volumeSwitchBtn = toolbarContent2.findViewById(R.id.switch_btn_volume);
        volumeSwitchBtn.setChecked(ReadSettings.getInstance().isVolumeKeyPaging());
        volumeSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ReadSettings.getInstance().setVolumeKeyPaging(isChecked);
            }
        });

        final SwitchButton fullscreenSwitchBtn = toolbarContent2.findViewById(
                R.id.switch_btn_fullscreen);
        fullscreenSwitchBtn.setChecked(ReadSettings.getInstance().isFullscreen());
        fullscreenSwitchBtn.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ReadSettings.getInstance().setFullscreen(isChecked);
                // Full screen can only be toggled when the reader is the content activity;
                // otherwise the setting is still saved.
                if (reader instanceof BookBaseContentActivity) {
                    BookBaseContentActivity activity = (BookBaseContentActivity) reader;
                    if (isChecked) {
                        activity.enterFullScreen();
                    } else {
                        activity.exitFullScreen();
                    }
                }
            }
        });

        final IRadioGroup radioGroup = findViewById(R.id.radio_group_toolbar);

        // Page 0 is the brightness, font and background page; page 1 holds screen-off, animation
        // and the switches, matching imageViewIds order.
        View[] views = new View[] {toolbarContent1, toolbarContent2};
        toolbarPager.setAdapter(new ViewArrayPagerAdapter(views));
        toolbarPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the tab indicator in step when the user swipes between pages.
                radioGroup.check(imageViewIds[arg0]);
            }
        });

        radioGroup.setOnCheckedChangeListener(new IRadioGroup.OnCheckedIdChangeListener() {
            @Override
            public void onCheckedIdChanged(IRadioGroup group, int checkedId) {
                int idx = 0;

                // Only the right tab maps to page 1; any other id shows page 0.
                if (checkedId == R.id.img_view_right) {
                    idx = 1;
                }

                toolbarPager.setCurrentItem(idx);
            }
        });

        // Consumes touches on the panel's empty areas, so they do not fall through to dialog_bars,
        // whose click hides the toolbar.
        toolbarContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public final void initTopBar() {
        topBar = findViewById(R.id.layout_top_actionbar);
        topBar.findViewById(R.id.back).setOnClickListener(this);
        bookmarkButton = (ImageView) topBar.findViewById(R.id.bookmark);
        bookmarkButton.setOnClickListener(this);

        // Looked up on the whole dialog rather than on topBar, so the button may sit anywhere in
        // the layout.
        findViewById(R.id.open_by_system).setOnClickListener(this);
    }

    public void initBottomBar() {
        bottomBar = findViewById(R.id.layout_bottom_actionbar);
        bottomBar.findViewById(R.id.button_chapter_list).setOnClickListener(this);
        bottomBar.findViewById(R.id.button_setting).setOnClickListener(this);
        bottomBar.findViewById(R.id.button_download).setOnClickListener(this);

        TextView nightModeButton = bottomBar.findViewById(R.id.button_mode);
        nightModeButton.setOnClickListener(this);
        nightModeButton.setText(ReadSettings.getInstance().isNightTheme() ?
                R.string.mode_night_label : R.string.mode_day_label);

        bottomBar.findViewById(R.id.progress_back).setOnClickListener(this);
        bottomBar.findViewById(R.id.progress_forward).setOnClickListener(this);

        // Swallows touches on the bar's background so they do not reach dialog_bars and close the
        // toolbar.
        bottomBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        progressLayout = findViewById(R.id.progress_chapter_layout);
        chapterTitleView = (TextView) findViewById(R.id.progress_chapter_title);
        chapterPercentView = (TextView) findViewById(R.id.progress_chapter_progress);

        chapterSeekBar = (SeekBar) findViewById(R.id.chapter_progress_seekbar);
        chapterSeekBar.setOnSeekBarChangeListener(chapterSeekListener);
        // The seek bar runs from 0 to the last chapter index, so its progress is a chapter index
        // that chapterSeekListener can pass straight to loadChapter.
        chapterSeekBar.setMax(getLastChapterIndexValue());
        chapterSeekBar.setProgress(reader.getController().getCurrentChapter());

        updateChapterProgress(reader.getController().getCurrentChapter());

        initToolbarContent();
        initTopBar();

        // Tapping any area outside the bars and panel hides the toolbar, which in turn closes the
        // dialog through the exit animation.
        findViewById(R.id.dialog_bars).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    @Override
    public void show() {
        super.show();

        // The bars start hidden and are animated in 200 ms later, after the dialog window is on
        // screen.
        topBar.setVisibility(View.GONE);
        hideBars();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                topBar.setVisibility(View.VISIBLE);
                topBar.startAnimation(enterFromTop);
                // Seek bar range and position are refreshed on each show, since the chapter count
                // and current chapter may have changed since onCreate.
                chapterSeekBar.setMax(getLastChapterIndexValue());
                chapterSeekBar.setProgress(reader.getController().getCurrentChapter());

                bottomBar.setVisibility(View.VISIBLE);
                bottomBar.startAnimation(enterFromBottom);

                updateBookmarkIcon(reader.getBookmark() != null);
                // Runs after the max is reset, so a one-chapter book ends up disabled even though
                // setMax just set 0.
                disableSeekBarIfSingleChapter();
            }
        }, 200);
    }

    public final void updateChapterProgress(int index) {
        if (percentFormat == null) {
            // Two fixed decimals, so the label always reads like 30.00%.
            percentFormat = new DecimalFormat("#0.00");
        }

        // Indices at or beyond the chapter count are ignored, as are calls made before
        // initBottomBar has found the labels.
        if (chapterTitleView != null && chapterPercentView != null &&
                index < reader.getController().getTotalChapterNum()) {
            String title = reader.getController().getChapterTitle(index);

            if (title != null) {
                chapterTitleView.setText(title);
            }

            // Uses floating-point division: index 3 of 10 chapters gives 100.0 * 3 / 10 = 30.0,
            // shown as 30.00%. The last chapter of 10 shows 90.00%, since the value marks the
            // chapter's start.
            chapterPercentView.setText(
                    percentFormat.format(100.0d * index / reader.getController().getTotalChapterNum())
                    + "%");
        }
    }

    public void updateBookmarkIcon(boolean hasBookmark)  {
        // Chooses among four icons: bookmarked or not, each in a night or day variant.
        bookmarkButton.setImageResource(
                hasBookmark ? (ReadSettings.getInstance().isNightTheme() ?
                R.drawable.icon_bookmarked_night : R.drawable.icon_bookmarked) :
                (ReadSettings.getInstance().isNightTheme() ?
                        R.drawable.icon_bookmark_night : R.drawable.icon_bookmark));
    }

    public final void updateSystemBrightness(boolean on) {
        // Does nothing before the settings page is built, since the button and slider do not yet
        // exist.
        if (systemBrightnessButton != null) {
            systemBrightnessButton.setSelected(on);

            ReadSettings.getInstance().setSystemBrightness(on);

            if (on) {
                // In system mode the slider mirrors the current screen brightness; otherwise it
                // shows the saved value.
                brightnessSeekBar.setProgress((int) BrightnessUtil.getScreenBrightness(activity));
            } else {
                brightnessSeekBar.setProgress(ReadSettings.getInstance().getBrightness());
            }
        }
    }

    public void showToolbarContent() {
        // Opening the panel on a closed dialog would leave it invisible, so the call is ignored.
        if (!isShowing()) {
            return;
        }

        // The bottom bar is replaced by the panel; both slide from the bottom, and hide later
        // slides the panel out with the closing animation.
        hideBars();
        toolbarContent.setVisibility(View.VISIBLE);
        toolbarContent.startAnimation(enterFromBottom);
    }

    public final void toggleBookmark() {
        // An existing bookmark for the current position is removed; the toolbar is hidden in every
        // case.
        LocalBookMark bookMark = reader.getBookmark();

        if (bookMark != null) {
            reader.removeBookmark(bookMark);

            updateBookmarkIcon(false);
            reader.showMessageResource(R.string.message_bookmark_deleted);
        } else if (reader.isFullScreen()) {
            updateBookmarkIcon(true);
            reader.showMessageResource(R.string.message_bookmark_added);
        }

        hide();
    }

    public SeekBar.OnSeekBarChangeListener chapterSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags refresh the labels, and only while the preview overlay is visible.
            if (fromUser) {
                if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
                    updateChapterProgress(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The chapter title and percent overlay appears only while the thumb is being dragged.
            if (progressLayout != null) {
                progressLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
                // The chapter is loaded only when the drag ends, using the final position as the
                // chapter index.
                reader.getController().loadChapter(seekBar.getProgress());
            }
        }
    };
}

/*
 * Shows a bottom popup with two swipeable pages, a chapter list and a bookmark list, for a local
 * book reader. The first successful showWindow call builds the views once the reader has chapters.
 * Every show then reloads the bookmarks, re-syncs the tab buttons and scrolls the chapter list
 * near the current chapter. Tapping the sort text swaps between a forward adapter and a reversed
 * one, and both report the original chapter index as the item id. Picking a chapter or bookmark
 * goes to the Listener and closes the popup, and a bookmark can be deleted through a long-press
 * dialog or a swipe menu.
 */
package app.localbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qihoo.cloudisk.R;
import com.privelin.model.LocalBookChapter;
import com.privelin.model.LocalBookMark;
import com.privelin.widget.swipemenulistview.SwipeMenuListView;

import app.reader.ReaderController;
import app.reader.ReadSettings;
import app.util.BrightnessUtil;
import app.novel.widget.swipe.SwipeMenu;
import app.novel.widget.swipe.SwipeMenuCreator;
import app.novel.widget.swipe.SwipeMenuItem;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ChapterBookmarkWindow extends PopupWindow {
    /**
     * Reader cast from the constructor's ReaderController; it supplies the chapters, bookmarks,
     * current chapter index and book title.
     */
    private LocalBookReader bookInfo;
    private Context context = null;
    private ViewGroup parent = null;
    private View contentView = null;
    private ListView chapterListView; //章节目录列表
    private ViewPager viewPager;
    private TextView sortText;
    private Button chapterTabButton;
    private Button bookmarkTabButton;
    private ListView bookmarkListView; //书签列表
    private ImageView postmarkImage;
    private View emptyView;

    private List<View> pages;
    private ContentPagerAdapter pagerAdapter;
    private ChapterListAdapter chapterAdapter;
    /**
     * Shows the same chapters in reverse; updateSortButton installs it while reversed is true.
     */
    private ChapterListAdapter reverseChapterAdapter;
    private BookmarkListAdapter bookmarkAdapter;
    private SimpleDateFormat dateFormat;
    private DecimalFormat progressFormat;

    private Listener listener;
    /**
     * Set only after initViews runs; a show attempted before chapters exist leaves it false, so
     * the next call tries again.
     */
    private boolean initialized = false;
    /**
     * Chapter sort order toggled by the sort text; it survives between shows because
     * scrollToCurrent re-applies it each time.
     */
    private boolean reversed = false;
    /**
     * Package-private so ReverseChapterListAdapter can read it; null until the reader has
     * chapters, and both chapter adapters expect it to be non-null.
     */
    List<LocalBookChapter> chapters = null;
    /**
     * Reloaded from the reader on every showWindow; deletions remove entries from this list by row
     * position.
     */
    private List<LocalBookMark> bookmarks = null;
    /**
     * Read once from ReadSettings at the end of initViews, so colours and icons follow the theme
     * in effect at the first successful show.
     */
    private boolean nightMode = false;

    /**
     * The context must be an Activity for the delete dialog's display lookup, and bookInfo must be
     * a LocalBookReader or the cast throws ClassCastException. The height given here is replaced
     * by showWindow.
     */
    public ChapterBookmarkWindow(Context context, ViewGroup parent, int width, int height, ReaderController bookInfo) {
        super(LayoutInflater.from(context).inflate(R.layout.novel_chapter_bookmark_window, parent, false), width, height);
        this.context = context;
        this.parent = parent;
        contentView = this.getContentView();
        this.bookInfo = (LocalBookReader) bookInfo;
        if (this.bookInfo.getChapters() != null) {
            this.chapters = this.bookInfo.getChapters();
        }
        // Lets the popup extend past the screen edges instead of being clipped to them.
        setClippingEnabled(false);
        // Formats bookmark add times to minute precision using the default locale.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // At least one integer digit and exactly two decimals; a progress of 0.4567 becomes 45.67
        // after the x100 in the bookmark row.
        progressFormat = new DecimalFormat("#0.00");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            parent.getAlpha();
        }
    }

    /**
     * Keeps the tab buttons' selected state in step when the user swipes between pages.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            updateTabSelection(position);
        }
    };

    /**
     * The chapter tab opens page 0 and the bookmark tab page 1, matching the order in which
     * initViews adds the pages.
     */
    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_chapter) {
                viewPager.setCurrentItem(0);
            } else if (id == R.id.btn_bookmark) {
                viewPager.setCurrentItem(1);
            }
        }
    };

    /**
     * Builds both pages and wires the pager, tabs and close button; showWindow calls it once.
     * Pages are indexed in insertion order, so chapters is page 0 and bookmarks page 1.
     */
    private void initViews() {
        pages = new ArrayList<>();
        View chapterView = createChapterView();
        pages.add(chapterView);
        View bookmarkView = createBookmarkView();
        pages.add(bookmarkView);

        pagerAdapter = new ContentPagerAdapter(pages);
        viewPager = (ViewPager) contentView.findViewById(R.id.content_vPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        chapterTabButton = (Button) contentView.findViewById(R.id.btn_chapter);
        bookmarkTabButton = (Button) contentView.findViewById(R.id.btn_bookmark);
        chapterTabButton.setOnClickListener(tabClickListener);
        bookmarkTabButton.setOnClickListener(tabClickListener);
        contentView.findViewById(R.id.close).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        postmarkImage = (ImageView) contentView.findViewById(R.id.imgview_postmark);

        // With a page style set, this path fails with a NullPointerException
        if (bookInfo != null && bookInfo.getPageStyle() != null) {
            bookInfo.getPageStyle().getBackgroundImage();
            throw null;
        }
        if (bookInfo != null && bookInfo.getPageStyle() != null) {
            bookInfo.getPageStyle().getBackgroundColor();
            throw null;
        }
        postmarkImage.setVisibility(View.GONE);

        // Focusable so the popup receives key events such as back.
        setFocusable(true);
        setBackgroundDrawable(new PaintDrawable());
        nightMode = ReadSettings.getInstance().isNightTheme();
    }

    /**
     * Swaps the bookmark list for the empty placeholder when there are no bookmarks; bookmarks
     * must already be loaded or size() throws.
     */
    private void updateEmptyState() {
        bookmarkListView.setVisibility(bookmarks.size() == 0 ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(bookmarks.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Re-applies the sort adapter, then positions the list so the current chapter sits about four
     * rows below the top. In reverse order the index is mirrored: with 50 chapters and current
     * chapter 10 the row is 49 - 10 = 39, so the list starts at row 35. A row below 4 starts the
     * list at row 0.
     */
    private void scrollToCurrent() {
        updateSortButton(reversed);
        int current = bookInfo.getCurrentChapter();
        if (reversed) {
            current = chapterListView.getCount() - 1 - current;
        }
        int scroll = current < 4 ? 0 : current - 4;
        chapterListView.setSelection(scroll);
        // Called here so the bookmark page is refreshed on every show, after showWindow reloads
        // the bookmarks.
        updateEmptyState();
    }

    private void updateTabSelection(int index) {
        chapterTabButton.setSelected(0 == index);
        bookmarkTabButton.setSelected(1 == index);
    }

    /**
     * Shows the descending icon and label while chapters are in stored order and the ascending
     * ones while reversed, and installs the adapter that matches.
     */
    private void updateSortButton(boolean reversed) {
        if (!reversed) {
            sortText.setCompoundDrawablesWithIntrinsicBounds(0,
                    (nightMode ? R.drawable.ic_sort_desc_night : R.drawable.ic_sort_desc_day),
                    0, 0);
            sortText.setText(context.getString(R.string.com_action_sort_dec));
            chapterListView.setAdapter(chapterAdapter);
        } else {
            sortText.setCompoundDrawablesWithIntrinsicBounds(0,
                    (nightMode ? R.drawable.ic_sort_asc_night : R.drawable.ic_sort_asc_day),
                    0, 0);
            sortText.setText(context.getString(R.string.com_action_sort_asc));
            chapterListView.setAdapter(reverseChapterAdapter);
        }
    }

    /**
     * Inflates the chapter page, creates both chapter adapters and fills the header with the book
     * name and chapter count. Neither adapter is attached here; updateSortButton picks one on
     * every show.
     */
    private View createChapterView() {
        View view = LayoutInflater.from(context).inflate(R.layout.novel_chapterlist_layout, null);
        chapterListView = (ListView) view.findViewById(R.id.listview);
        sortText = (TextView) view.findViewById(R.id.sort_text);
        sortText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the order and swaps the adapter at once, without scrolling back to the
                // current chapter.
                reversed = !reversed;
                updateSortButton(reversed);
            }
        });
        chapterAdapter = new ChapterListAdapter();
        reverseChapterAdapter = new ReverseChapterListAdapter(this);
        chapterListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Consuming the long press stops it from also firing the item click that opens a
                // chapter.
                return true;
            }
        });

        chapterListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
                if (listener != null) {
                    // The id is the original chapter index in both adapters, so the reversed list
                    // still opens the tapped chapter; row 0 of 50 reversed chapters gives id 49.
                    listener.onChapterSelected((int) id);
                    dismiss();
                }
            }
        });

        TextView chapterNameTv = (TextView) view.findViewById(R.id.book_name);
        TextView chapterCountTv = (TextView) view.findViewById(R.id.book_status);
        TextView bookInfoTv = (TextView) view.findViewById(R.id.book_info);
        // A missing book shows an empty title instead of throwing.
        chapterNameTv.setText(bookInfo.getBook() == null ? "" : bookInfo.getBook().getBname());

        // Counts the reader's chapters directly, giving 0 when none are loaded.
        int chapterSize = bookInfo.getChapters() == null ? 0 : bookInfo.getChapters().size();
        chapterCountTv.setText(context.getString(R.string.status_chapters, chapterSize));
        bookInfoTv.setVisibility(View.GONE);
        return view;
    }

    /**
     * Inflates the bookmark page and wires its row actions: a tap opens the bookmark, a long press
     * asks for confirmation before deleting, and a SwipeMenuListView also gets a swipe menu with
     * one delete item.
     */
    private View createBookmarkView() {
        View view = LayoutInflater.from(context).inflate(R.layout.novel_bookmarklist_layout, null);
        bookmarkListView = (ListView) view.findViewById(R.id.listview);
        emptyView = view.findViewById(R.id.empty_view);
        bookmarkAdapter = new BookmarkListAdapter();
        bookmarkListView.setAdapter(bookmarkAdapter);
        bookmarkListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View v, int pos, long arg3) {
                showDeleteDialog(pos);
                return true;
            }
        });
        bookmarkListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
                // Rows map one to one onto bookmarks, so the row position indexes the list
                // directly.
                listener.onBookmarkSelected(bookmarks.get(pos));
                dismiss();
            }
        });

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(context);
                openItem.setBackground(new ColorDrawable(context.getResources().getColor(R.color.item_delete_bg_day)));
                // The delete action is 80 dp wide, converted to pixels for the menu item.
                openItem.setWidth(BrightnessUtil.dpToPx(80.0F));
                openItem.setTitle(R.string.bookmark_delete);
                openItem.setTitleSize(16);
                openItem.setTitleColor(context.getResources().getColor(R.color.white));
                menu.addMenuItem(openItem);
            }
        };
        // The swipe menu applies only when the layout's list view is the swipe-capable subclass; a
        // plain ListView keeps just tap and long-press handling.
        if (bookmarkListView instanceof SwipeMenuListView) {
            ((SwipeMenuListView) bookmarkListView).setMenuCreator(creator);
            ((SwipeMenuListView) bookmarkListView).setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Swipe deletion skips the confirmation dialog that a long press shows.
                    deleteBookmark(position);
                    return false;
                }
            });
        }
        return view;
    }

    /**
     * Shows a bottom-anchored confirmation dialog for the bookmark at position. The width uses the
     * shorter screen side, 1080 on a 1920x1080 display, so the dialog keeps its portrait width in
     * landscape.
     */
    private void showDeleteDialog(final int position) {
        final View deleteLayout = LayoutInflater.from(context).inflate(R.layout.delete_bookmark_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.bottom_dialog_slow);
        dialog.setContentView(deleteLayout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();

        Window dialogWindow = dialog.getWindow();
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM; // 底部
        lp.width = d.getWidth() > d.getHeight() ? d.getHeight() : d.getWidth(); // 宽度
        lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        dialogWindow.setAttributes(lp);

        View deleteConfim = deleteLayout.findViewById(R.id.add_shelf_confirm);
        View deleteCancle = deleteLayout.findViewById(R.id.add_shelf_cancel);

        // One listener serves both buttons: only confirm deletes, and either button closes the
        // dialog.
        OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.add_shelf_confirm) {
                    deleteBookmark(position);
                }
                dialog.dismiss();
            }
        };
        deleteConfim.setOnClickListener(l);
        deleteCancle.setOnClickListener(l);
    }

    /**
     * Takes the bookmark out of the local list first, which yields the object to pass to the
     * reader, then refreshes the rows and the empty placeholder. The position must be in range or
     * remove throws IndexOutOfBoundsException.
     */
    private void deleteBookmark(int position) {
        LocalBookMark mark = bookmarks.remove(position);
        bookInfo.removeBookmark(mark);
        bookmarkAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    public void show2() {
        showWindow(true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The first successful call loads the chapters if the constructor could not and builds the
     * views; with no chapters it shows a toast and returns without displaying anything. Each call
     * then sets the height to the screen height minus 120 dp and shows the popup at the parent's
     * bottom start. It also reloads bookmarks and re-syncs the tabs and scroll position.
     */
    public void showWindow(boolean hasAnimation) {
        if (!initialized) {
            if (chapters == null) {
                if (bookInfo.getChapters() != null) {
                    chapters = bookInfo.getChapters();
                }

                if (chapters == null) {
                    Toast.makeText(context, R.string.chapter_not_ready, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            initViews();
            initialized = true;
        }

        setAnimationStyle(R.style.bottom_chapter_list_anim);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        setHeight(dm.heightPixels - BrightnessUtil.dpToPx(120.0F));
        showAtLocation(parent, Gravity.BOTTOM | Gravity.START, 0, 0);
        // Bookmarks must be loaded before scrollToCurrent, which checks their count for the empty
        // placeholder.
        bookmarks = bookInfo.getBookmarks();
        updateTabSelection(viewPager.getCurrentItem());
        scrollToCurrent();

        // Each show sets a new dismiss listener in place of the previous one.
        setOnDismissListener(new DismissListener(this));
    }

    /**
     * Lists chapters in stored order, with the chapter index as item id; getView compares that id
     * with the reader's current chapter to highlight it. Package-visible so
     * ReverseChapterListAdapter can override getItem and getItemId.
     */
    class ChapterListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return chapters.size();
        }

        @Override
        public Object getItem(int position) {
            return chapters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChapterViewHolder viewHolder = null;
            // Recycles rows through the view holder stored as the tag, so child views are looked
            // up only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.novel_chapter_list_item, parent, false);
                viewHolder = new ChapterViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.chapter_name);
                viewHolder.dividerView = convertView.findViewById(R.id.divider);
                viewHolder.tagView = convertView.findViewById(R.id.chapter_tag);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChapterViewHolder) convertView.getTag();
            }
            LocalBookChapter chapter = (LocalBookChapter) this.getItem(position);
            viewHolder.nameView.setText(chapter.getTitle());
            // Compares through getItemId rather than position, so the highlight stays on the
            // current chapter when a subclass mirrors the order.
            if (bookInfo.getCurrentChapter() == this.getItemId(position)) {
                viewHolder.nameView.setTextColor(context.getResources().getColor(nightMode ? R.color.night_blue : R.color.day_blue));
            } else {
                viewHolder.nameView.setTextColor(context.getResources().getColor(nightMode ? R.color.chapter_list_item_text_color_night : R.color.chapter_list_item_text_color));
            }
            // No divider under the final row.
            viewHolder.dividerView.setVisibility((position == getCount() - 1) ? View.GONE : View.VISIBLE);

            // The tag view is always hidden but keeps its space in the row layout.
            viewHolder.tagView.setVisibility(View.INVISIBLE);
            return convertView;
        }

        public class ChapterViewHolder {
            public TextView nameView;
            public View dividerView;
            public View tagView;
        }
    }

    /**
     * Renders each bookmark with its chapter title, a text excerpt, the time it was added and its
     * reading progress. Reports zero rows until bookmarks are loaded, and every row has id 0, so
     * click handlers use position.
     */
    private class BookmarkListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bookmarks == null ? 0 : bookmarks.size();
        }

        @Override
        public Object getItem(int position) {
            return bookmarks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            BookmarkViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.novel_bookmark_list_item, group, false);
                viewHolder = new BookmarkViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.chapter_title);
                viewHolder.summaryView = (TextView) convertView.findViewById(R.id.content);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.timestamp);
                viewHolder.progressView = (TextView) convertView.findViewById(R.id.progress);
                convertView.findViewById(R.id.divider);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BookmarkViewHolder) convertView.getTag();
            }
            LocalBookMark bookmark = bookmarks.get(position);

            // getCidx must be a valid index into chapters; the title comes from the chapter list,
            // not from the bookmark.
            viewHolder.titleView.setText(chapters.get(bookmark.getCidx()).getTitle());
            // A blank excerpt falls back to the chapter title, and an ellipsis is appended either
            // way; getContent must not return null.
            String content = bookmark.getContent().trim();
            if (TextUtils.isEmpty(content)) {
                content = viewHolder.titleView.getText().toString();
            }
            viewHolder.summaryView.setText(content + "...");

            viewHolder.timeView.setText(dateFormat.format(bookmark.getAddtimestamp()));


            // Progress is stored as a fraction: 0.25 is shown as 25.00 followed by a percent sign.
            viewHolder.progressView.setText(context.getString(R.string.bookmark_progress,
                    progressFormat.format(bookmark.getProgress() * 100.0))
                    + "%");

            if (nightMode) {
                viewHolder.titleView.setTextColor(parent.getResources().getColor(R.color.item_text_title_night));
                viewHolder.summaryView.setTextColor(parent.getResources().getColor(R.color.item_text_sub_night));
                viewHolder.timeView.setTextColor(parent.getResources().getColor(R.color.item_text_info_night));
                viewHolder.progressView.setTextColor(parent.getResources().getColor(R.color.item_text_info_night));
            } else {
                viewHolder.titleView.setTextColor(parent.getResources().getColor(R.color.item_text_title_day));
                viewHolder.summaryView.setTextColor(parent.getResources().getColor(R.color.item_text_sub_day));
                viewHolder.timeView.setTextColor(parent.getResources().getColor(R.color.item_text_info_day));
                viewHolder.progressView.setTextColor(parent.getResources().getColor(R.color.item_text_info_day));
            }
            return convertView;
        }

        private class BookmarkViewHolder {
            TextView titleView;
            TextView summaryView;
            TextView timeView;
            TextView progressView;
        }
    }

    /**
     * Serves the two page views built once in initViews, in list order. Each view is its own key
     * object, so isViewFromObject is an identity check.
     */
    private class ContentPagerAdapter extends PagerAdapter {

        private List<View> pageViews;

        public ContentPagerAdapter(List<View> views) {
            pageViews = views;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup group, int position) {
            group.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }
    }

    /**
     * Receives the user's choice, and the window dismisses itself right after either callback.
     * onChapterSelected gets the original chapter index whatever the sort order.
     */
    public interface Listener {
        void onChapterSelected(int position);

        void onBookmarkSelected(LocalBookMark bookmark);
    }
}

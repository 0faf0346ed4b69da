/*
 * Shows a laid-out chapter as a scrolling list with one row per text line, rather than as separate
 * pages. Paging translates between list positions and page indexes: goToPage scrolls to a page's
 * first line, while scroll, step and pull handlers read the page of a visible line back through
 * setCurrentPage, which clamps it, notifies the page listener and updates the page label. Pulling
 * past either end posts a short-delayed task that ends the refresh and asks the page controller
 * for the previous or next page. In any mode other than NORMAL the list shows at most five lines
 * plus a trailing row that hosts the mode view. Colors, text size and spacing are read from
 * ReadSettings on every refresh and every row bind.
 */
package app.reader.state;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.privelin.widget.pull.PullToRefreshBase;
import com.privelin.widget.pull.PullToRefreshListView;

import app.reader.PageLayout;
import app.reader.ReadSettings;
import app.util.BrightnessUtil;
import app.common.util.ScreenUtil;

/**
 * Acts as its own listener for row taps, plain taps and scroll-state changes; all of them are
 * registered in initViews.
 */
public class VerticalReaderView extends FrameLayout implements PageReader,AdapterView.OnItemClickListener,View.OnClickListener,AbsListView.OnScrollListener {
    public PullToRefreshListView refreshList;

    public PageAdapter adapter;

    public OnPageChangedListener pageChangedListener;
    public PageController pageController;
    public MenuRequestListener menuRequestListener;

    public PageLayout.ChapterLayout chapter;
    /**
     * Zero-based page within the current chapter. It normally changes through setCurrentPage;
     * relayout assigns it directly before calling goToPage, so setCurrentPage then sees no change
     * and does not notify the page listener.
     */
    public int pageIndex;
    /**
     * Total chapter number as passed to openChapter; it is only stored and returned by
     * getTotalChapterNum, never used for layout.
     */
    public int chapterCount;

    public View modeView;
    public ReaderMode readerMode = ReaderMode.NORMAL;

    public TextView chapterNameView;
    public TextView pageInfoView;
    public TextView modeTextView;

    public View baseLayout;

    /**
     * A single container reused as the trailing list row in non-NORMAL modes; modeView lives
     * inside it, so each bind of that row returns the same view.
     */
    public FrameLayout modeContainer;
    /**
     * Posted 100 ms after a pull-up. It ends the refresh indicator first so the list leaves its
     * refreshing state even when no controller is set, and only then asks for the next page.
     */
    public Runnable forwardTask = new Runnable() {
        @Override
        public void run() {
            refreshList.onRefreshComplete();
            if (pageController!=null){
                pageController.nextPage();
            }
        }
    };
    /**
     * Mirror of forwardTask for a pull-down: ends the refresh and asks the controller for the
     * previous page.
     */
    public Runnable backwardTask = new Runnable() {
        @Override
        public void run() {
            refreshList.onRefreshComplete();
            if (pageController!=null){
                pageController.prevPage();
            }
        }
    };

    public VerticalReaderView(Context context){
        super(context);
        initViews();
    }

    /**
     * Inflates the layout into this view and then looks up its children, so findViewById only
     * works after the inflate. The base layout, the pull wrapper and its inner ListView all get
     * the same background so no edge shows a different color. modeContainer is created here so
     * that attachModeView, reached later through bindReader, has a container to fill.
     */
    public final void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_vertical_reader_view,this,true);
        baseLayout = findViewById(R.id.layout_base);
        refreshList = (PullToRefreshListView) findViewById(R.id.lv_vertical_novel);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                postDelayed(backwardTask,100);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                postDelayed(forwardTask,100);
            }
        });
        // BOTH enables pulling at the top and at the bottom, so both callbacks above can fire.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new PageAdapter();
        refreshList.setAdapter(adapter);
        refreshList.setOnItemClickListener(this);
        refreshList.setOnScrollListener(this);
        setOnClickListener(this);

        chapterNameView = (TextView) findViewById(R.id.tv_vertical_chapter_name);
        pageInfoView = (TextView) findViewById(R.id.tv_vertical_novel_page);
        modeTextView = (TextView) findViewById(R.id.tv_vertical_novel_mode);
        baseLayout.setBackgroundColor(getCurColorMode().backgroundColor);
        refreshList.setBackgroundColor(getCurColorMode().backgroundColor);
        refreshList.getRefreshableView().setBackgroundColor(getCurColorMode().backgroundColor);

        modeContainer = new FrameLayout(getContext());
    }

    /**
     * Sizes this view to the screen and lays the chapter out again for that size. It does nothing
     * when the view has no layout params yet; when the params are already screen-sized, the
     * chapter is not laid out again either.
     */
    public void relayout2(){
        FrameLayout.LayoutParams params = (LayoutParams) getLayoutParams();
        if (params==null){
            return;
        }

        int width = ScreenUtil.getScreenWidth();
        int height = ScreenUtil.getScreenHeight();

        // Returns only when both dimensions already match the screen; a change in either one
        // relays the chapter out.
        if (params.width==width&&params.height==height){
            return;
        }

        params.height = height;
        params.width = width;
        setLayoutParams(params);

        if (chapter==null) {
            return;
        }
        int preCount = chapter.getPageCount();
        chapter = PageLayout.getInstance().relayoutWithSize(chapter,width,height);
        // The old page index is scaled to the new page count; NEXT_PAGE is passed when the page
        // count grew and PRE_PAGE otherwise, although goToPage only scrolls to the page's first
        // line.
        goToPage(pageIndex = scalePageIndex(pageIndex,preCount,chapter.getPageCount()), chapter.getPageCount() > preCount ? PageTurn.NEXT_PAGE : PageTurn.PRE_PAGE);
        refresh();
    }

    /**
     * The night theme overrides whatever color scheme is chosen in the settings.
     */
    private ReadSettings.ColorScheme getCurColorMode() {
        return ReadSettings.getInstance().isNightTheme() ? ReadSettings.ColorScheme.NIGHT : ReadSettings.getInstance().getColorScheme();
    }

    /**
     * Takes over the state of another reader: chapter, chapter count, mode view and mode, then its
     * page. bindReader must run before goToPage, because goToPage returns early while chapter is
     * null. Afterwards the other reader's battery receiver is unregistered.
     */
    public VerticalReaderView(Context context, PageReader reader){
        this(context);
        bindReader(reader.getCurChapter(),reader.getTotalChapterNum(),reader.getModeView(),reader.getReaderMode());
        goToPage(reader.getCurPageIdx(),PageTurn.JUMP_PAGE);
        reader.unregisterBatteryReceiver();
    }

    @Override
    public void setMenuRequestListener(MenuRequestListener menuRequestListener) {
        this.menuRequestListener = menuRequestListener;
    }

    @Override
    public void setPageController(PageController pageController) {
        this.pageController = pageController;
    }

    @Override
    public void setOnPageChangedListener(OnPageChangedListener listener) {
        pageChangedListener = listener;
    }

    @Override
    public void openChapter(PageLayout.ChapterLayout chapter, int chapterNum) {
        if (chapter==null){
            return;
        }
        this.chapter = chapter;
        this.chapterCount = chapterNum;
        chapterNameView.setText(chapter.title);
        refresh();
    }

    /**
     * A null modeView clears the field. A non-null one is adopted and attached only when none is
     * held yet, so while one is held a different view passed later is not used.
     */
    public void bindReader(PageLayout.ChapterLayout chapter, int chapterNum, View modeView, ReaderMode mode) {
        readerMode = mode;
        if (modeView==null){
            this.modeView = null;
        }else if (this.modeView==null){
            this.modeView = modeView;
            attachModeView();
        }
        openChapter(chapter,chapterNum);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The sizes passed in are replaced by the screen size, so this view always asks for a
        // full-screen layout; params are created when none exist yet.
        w = ScreenUtil.getScreenWidth();
        h = ScreenUtil.getScreenHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (params==null){
            params = new LayoutParams(w,h);
        }
        params.height = h;
        params.width = w;
        setLayoutParams(params);
        refresh();
    }

    /**
     * Needs modeView to be non-null. It is detached from any current parent first, because Android
     * throws when a view that already has a parent is added to another group.
     */
    public final void attachModeView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        if (modeView.getParent()!=null){
            ((ViewGroup)modeView.getParent()).removeView(modeView);
        }
        modeContainer.addView(modeView,params);
        modeView.setVisibility(VISIBLE);
    }

    @Override
    public boolean goNextPage() {
        if (readerMode!=ReaderMode.NORMAL){
            return false;
        }
        int position = refreshList.getLastVisiblePosition();// 最后一个可见的position
        if (position == adapter.getCount() - 1) {// 已经在底部
            return false;
        }
        int firstPosi = refreshList.getFirstVisiblePosition();// 第一个可见的position
        // Steps forward by the number of rows now on screen, but never past getCount() - 1, the
        // position treated as the bottom. With rows 10 to 18 visible, the list jumps to row 18.
        int numItemHalf = Math.min(position - firstPosi,adapter.getCount() - 1 - firstPosi);
        position = firstPosi + numItemHalf;
        if (position > adapter.getCount() - 1) {
            position = adapter.getCount() - 1;
        }
        refreshList.setSelection(position);
        position = refreshList.getLastVisiblePosition();
        setCurrentPage(adapter.getItem(position).page.index);
        return true;
    }

    @Override
    public boolean goPrevPage() {
        if (readerMode!=ReaderMode.NORMAL){
            return false;
        }
        int position = refreshList.getFirstVisiblePosition();// 第一个可见的position
        if (position == 0) {// 已经在头部
            return false;
        }
        int firstPosi = refreshList.getFirstVisiblePosition();// 第一个可见的position
        int numItemHalf = Math.min(refreshList.getLastVisiblePosition() - firstPosi,firstPosi);
        position = firstPosi - numItemHalf;
        if (position <0) {
            position = 0;
        }
        refreshList.setSelection(position);
        position = refreshList.getFirstVisiblePosition();
        setCurrentPage(adapter.getItem(position).page.index);
        return true;
    }

    @Override
    public void goToPage(int index, PageTurn pageTurn) {
        if (chapter==null){
            return;
        }
        // setCurrentPage clamps the index, and the page is then looked up through pageIndex, so an
        // index of -1 lands on page 0 and one past the end lands on the last page.
        setCurrentPage(index);

        int position = chapter.getPage(pageIndex).startLineIndex;
        refreshList.setSelection(position);
    }

    @Override
    public void refresh() {
        ReadSettings.ColorScheme colorCheme = getCurColorMode();
        chapterNameView.setTextColor(colorCheme.textColor);
        pageInfoView.setTextColor(colorCheme.textColor);
        modeTextView.setTextColor(colorCheme.textColor);
        baseLayout.setBackgroundColor(colorCheme.backgroundColor);
        refreshList.setBackgroundColor(getCurColorMode().backgroundColor);
        refreshList.getRefreshableView().setBackgroundColor(getCurColorMode().backgroundColor);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void relayout() {
        if (chapter==null){
            return;
        }
        if (chapter==null){
            return;
        }
        int preCount = chapter.getPageCount();
        chapter = PageLayout.getInstance().relayout(chapter);
        goToPage(pageIndex = scalePageIndex(pageIndex,preCount,chapter.getPageCount()), chapter.getPageCount() > preCount ? PageTurn.NEXT_PAGE : PageTurn.PRE_PAGE);
        refresh();
    }

    // 按新旧总页数的比例换算当前页码
    public final int scalePageIndex(int preIndex,int preCount,int curCount){
        if (preCount==curCount){
            return preIndex;
        }
        float temp = (float) preIndex*curCount/preCount;
        if (preCount>curCount){
            return (int) temp;
        }else{
            return (int) Math.ceil(temp);
        }
    }

    @Override
    public int getCurPageIdx() {
        return pageIndex;
    }

    @Override
    public PageLayout.ChapterLayout getCurChapter() {
        return chapter;
    }

    @Override
    public int getTotalChapterNum() {
        return chapterCount;
    }

    /**
     * Clamps page to the range 0 to pageCount - 1 and notifies the listener with the chapter index
     * only when the page actually changed. The label is rewritten on every call as a one-based
     * "current/total", for example 3/12 for pageIndex 2.
     */
    public final void setCurrentPage(int page) {
        if (chapter == null) {
            return;
        }
        if (page < 0) {
            page = 0;
        } else if (page >= chapter.getPageCount()) {
            page = chapter.getPageCount() - 1;
        }
        if (page != pageIndex) {
            pageIndex = page;
            if (pageChangedListener != null) {
                pageChangedListener.onPageChanged(chapter.index, pageIndex);
            }
        }
        pageInfoView.setText(BrightnessUtil.format("%d/%d", this.pageIndex + 1, this.chapter.getPageCount()));
    }

    @Override
    public int getTotalPageNum() {
        // Unlike the other getters this reads chapter directly, so a chapter must have been opened
        // first.
        return chapter.getPageCount();
    }

    @Override
    public View getModeView() {
        return modeView;
    }

    @Override
    public ReaderMode getReaderMode() {
        return readerMode;
    }

    @Override
    public void unregisterBatteryReceiver() {

    }

    /**
     * When set while the mode is UN_PAYED_MIGU or UN_LOGIN_MIGU, body rows are bound with empty
     * text; the setter also shows or hides the mode label.
     */
    public boolean miguReaderMode = false;
    public void setMiguReaderMode(boolean migu){
        this.miguReaderMode = migu;
        modeTextView.setVisibility(migu?VISIBLE:GONE);
    }

    /**
     * Binds one row per entry of chapter.lines and, outside NORMAL mode, a trailing row holding
     * modeContainer.
     */
    public class PageAdapter extends BaseAdapter{

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Two view types keep the list from handing a recycled line row to the container
            // position or the container to a line position.
            if (readerMode!=ReaderMode.NORMAL&&position==getCount()-1){
                return 1;
            }
            return 0;
        }

        @Override
        public int getCount() {
            if (chapter==null){
                return 0;
            }
            if (readerMode!=ReaderMode.NORMAL){
                // Caps the rows at five lines and adds one more when a mode view is held; for
                // example, a chapter of 3 lines with a mode view gives 4 rows.
                int min = Math.min(5,chapter.lines.length);
                return modeView==null?min:min+1;
            }
            return chapter.lines.length;
        }

        @Override
        public PageLayout.Line getItem(int position) {
            // Only positions past the end are clamped, to the last row; scroll and step handlers
            // use this to read the page of a visible line.
            if (position>=getCount()){
                position = getCount()-1;
            }
            return chapter.lines[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Positions outside the range get no view.
            if (position>=getCount()||position<0){
                return null;
            }
            if (readerMode !=ReaderMode.NORMAL&&position==getCount()-1){
                return modeContainer;
            }
            final PageLayout.Line item = getItem(position);
            if (convertView==null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_vertical_reader_view,parent,false);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.text_view_line);
            ImageView sourceChange = (ImageView) convertView.findViewById(R.id.source_change);
            // Params from a recycled row are reused, so height and margins are reset on every
            // bind; otherwise a row could keep an underline's 4 px height or another row's
            // margins.
            ViewGroup.MarginLayoutParams params = (MarginLayoutParams) tv.getLayoutParams();
            if (params==null){
                params = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.topMargin = 0;
            params.bottomMargin = 0;
            tv.setTextColor(getCurColorMode().lineColor);
            convertView.setBackgroundColor(getCurColorMode().backgroundColor);
            tv.setBackgroundColor(getCurColorMode().backgroundColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ReadSettings.getInstance().getBodyTextSize());
            tv.setLineSpacing(ReadSettings.getInstance().getLineSpacingAdd(), ReadSettings.getInstance().getLineSpacingMulti());
            switch (item.type) {
                case TITLE_UNDER_LINE:
                    tv.setText("");
                    tv.setBackgroundColor(getCurColorMode().lineColor);
                    // The underline is drawn as an empty, line-colored bar 4 px high, with descent
                    // - 2 of margin above and below; a descent of 10 gives 8 px on each side.
                    params.height = 4;
                    params.topMargin = item.descent-2;
                    params.bottomMargin = item.descent-2;
                    sourceChange.setVisibility(GONE);
                    sourceChange.setOnClickListener(null);
                    break;
                case TITLE_LINE:
                    tv.setText(chapter.text.subSequence(item.startOffset, item.endOffset));
                    if (position==0){
                        // Only a title on the very first row gets the extra 48 px gap at the top.
                        params.topMargin = 48;
                    }
                    break;
                case PARAGRAPH_END:
                    // No break: a paragraph's last line gets a bottom gap equal to the title text
                    // size, then the same text and top margin as any body line.
                    params.bottomMargin = ReadSettings.getInstance().getTitleTextSize();
                default:
                    // 咪咕未付费或未登录时不显示正文
                    if (miguReaderMode&&(readerMode.ordinal() == ReaderMode.UN_PAYED_MIGU.ordinal() || readerMode.ordinal() == ReaderMode.UN_LOGIN_MIGU.ordinal())){
                        tv.setText("");
                    }else{
                        tv.setText(chapter.text.subSequence(item.startOffset,item.endOffset));
                    }
                    params.topMargin = ReadSettings.getInstance().getLineSpacing();
                    sourceChange.setVisibility(GONE);
                    sourceChange.setOnClickListener(null);
                    break;
            }

            // The params are applied only after the switch, so every change made to them above
            // takes effect together.
            tv.setLayoutParams(params);
            return convertView;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState==SCROLL_STATE_IDLE){
            if (view.getFirstVisiblePosition()==0){
                setCurrentPage(0);
                return;
            }
            int position = view.getLastVisiblePosition();
            setCurrentPage(adapter.getItem(position).page.index);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (menuRequestListener!=null){
            menuRequestListener.onMenuRequest(MenuRequestListener.MenuItem.Menu);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onClick(View v) {
        if (menuRequestListener!=null){
            menuRequestListener.onMenuRequest(v.getId() == R.id.source_change ? MenuRequestListener.MenuItem.CHANGE_SOURCE : MenuRequestListener.MenuItem.Menu);
        }
    }
}

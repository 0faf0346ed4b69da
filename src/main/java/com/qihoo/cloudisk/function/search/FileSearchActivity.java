/*
 * Runs the search screen: a text box above a pager that always has a file-name tab, and a
 * full-text content tab when it is allowed. startSearch and startSearchWithCategory put the space
 * type and category into the intent. onCreate reads them, wires the views through initViews, and
 * then decides whether to add the content tab. Typed text is debounced for 500 ms before the
 * visible fragment is told to search or reset, while the keyboard's search action searches at
 * once. currentPage is updated by the page-change listener and decides which fragment class each
 * action casts to: SearchFragment at 0, SearchFragment2 at 1.
 */
package com.qihoo.cloudisk.function.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.widget.indicator.SlidingTabPageIndicator;

import app.cloud.client.feature.account.AccountManager;
import weltatro.account.model.WeltatroUser;
import weltatro.account.model.UserDetail;
import app.common.dialog.ToastUtils;
import app.search.result.SearchFragment;
import app.search.result.SearchFragment2;
import app.common.util.Analytics;
import app.common.util.KeyboardUtils;
import app.common.util.TabPagerAdapter;
import app.common.util.ThreadUtils3;

public class FileSearchActivity extends BaseActivity {
    public EditText searchEditText;
    public View clearButton;
    public TabPagerAdapter pagerAdapter;
    /**
     * Index of the selected tab: 0 is the file-name tab and 1 is the content tab. It starts at 0
     * and changes only in onPageSelected, and every cast below relies on it matching the fragment
     * class at that position.
     */
    public int currentPage;
    public ViewPager viewPager;


    /**
     * 清除输入框
     */
    private void clearInput(View view) {
        searchEditText.setText("");
    }

    /**
     * 取消搜索
     */
    private void cancelSearch(View view) {
        KeyboardUtils.hideKeyboard(this);
        finish();
    }

    /**
     * Filled from the "extras.category" extra, defaulting to 0. Together with spaceType it decides
     * whether the content tab is offered.
     */
    public int category = 0;

    /**
     * Leaves the category extra unset, so onCreate reads 0, and the content tab can appear if the
     * user supports full-text search.
     */
    public static void startSearch(Context context, int space) {

        Intent intent = new Intent(context, FileSearchActivity.class);
        intent.putExtra("extras.space_type", space);
        context.startActivity(intent);
    }

    public static void startSearchWithCategory(Context context, int space, int category) {
        Intent intent = new Intent(context, FileSearchActivity.class);
        intent.putExtra("extras.category", category);
        intent.putExtra("extras.space_type", space);
        context.startActivity(intent);
    }

    /**
     * Filled from "extras.space_type", defaulting to 1 when the extra is missing.
     */
    public int spaceType;

    /**
     * 当前用户是否支持全文搜索(fts)
     */
    public boolean isContentSearchAvailable() {
        // The result is true only when a session exists, it has a user detail, and that detail's
        // ftsSupport equals 1. A missing session or a null detail gives false.
        WeltatroUser user = AccountManager.getInstance().getSession();
        boolean result = false;
        if (user != null) {
            UserDetail userDetail = user.getUserDetail();
            if (userDetail != null && userDetail.ftsSupport == 1) {
                // 支持fts
                result = true;
            }
        }
        return result;
    }

    public String getKeyword() {
        // The text is trimmed, so a keyword made only of spaces counts as empty for the search
        // action.
        return searchEditText.getText().toString().trim();
    }

    public void showContentTab() {
        // Index 1 exists only when onCreate added the content tab.
        viewPager.setCurrentItem(1);
    }


    public final void initViews() {
        clearButton = findViewById(R.id.search_del_btn);
        searchEditText = (EditText) findViewById(R.id.editText);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {

                // Only IME_ACTION_SEARCH is consumed. Other actions return false so the editor's
                // default handling still runs.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        Analytics.onEvent(App.getInstance(), "search");
                        // An empty keyword shows a toast and skips the page's search call below.
                        if (getKeyword().isEmpty()) {
                            ToastUtils.showSuccessText(v.getContext(), getString(R.string.please_input_search_keyword));
                            return true;
                        }
                        // Searches from offset 0 on the current fragment. The cast must match the
                        // class placed at that tab index in onCreate.
                        if (currentPage == 0)
                            ((SearchFragment) pagerAdapter.getFragmentAt(currentPage)).performSearch(0);
                        else {
                            ((SearchFragment2) pagerAdapter.getFragmentAt(currentPage)).search(0);
                        }
                        return true;

                }
                return false;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                searchEditText.setText("");
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            // The handler is tied to the main looper, so the delayed work runs on the UI thread
            // and can touch views. pendingRunnable remembers the last posted job so it can be
            // cancelled.
            private final Handler handler = new Handler(Looper.getMainLooper());
            private Runnable pendingRunnable;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Cancelling the previous job before posting a new one debounces typing. For
                // example, keys typed 100 ms apart post three jobs, but only the last one runs,
                // 500 ms after the final key.
                handler.removeCallbacks(pendingRunnable);
                pendingRunnable = () -> dispatchChange(s);
                handler.postDelayed(pendingRunnable, 500);
            }

            private void dispatchChange(Editable s) {
                // s is turned into a string only when the delayed job runs, not when the key was
                // typed.
                applySearch(s.toString());
            }

            private void applySearch(String query) {

                // The clear button follows the raw text, but the search below follows the trimmed
                // query. So "  " shows the clear button yet starts no search.
                String keyword = searchEditText.getText().toString();
                if (keyword.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);


                } else {
                    // Empty text hides the clear button and returns the current fragment to its
                    // pre-search or result view.
                    clearButton.setVisibility(View.GONE);
                    if (currentPage == 0)
                        ((SearchFragment) pagerAdapter.getFragmentAt(currentPage)).showPreSearch();
                    else
                        ((SearchFragment2) pagerAdapter.getFragmentAt(currentPage)).showResultView();

                }

                if (query.trim().length() > 0) {
                    if (currentPage == 0)
                        ((SearchFragment) pagerAdapter.getFragmentAt(currentPage)).performSearch(0);
                    else {
                        ((SearchFragment2) pagerAdapter.getFragmentAt(currentPage)).search(0);
                    }
                }
                // On the content tab the upgrade tip gets the raw text after every debounced
                // change, empty text included.
                if (currentPage == 1)
                    ((SearchFragment2) pagerAdapter.getFragmentAt(currentPage)).showVipUpgradeTip(keyword);

            }


        });

        searchEditText.requestFocus();
        showKeyboard();

        // A view keeps one click listener, so this replaces the one set earlier; both only empty
        // the text.
        clearButton.setOnClickListener(this::clearInput);

        // Cancel hides the keyboard before closing the screen.
        findViewById(R.id.btnCancel).setOnClickListener(this::cancelSearch);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = getIntent().getIntExtra("extras.category", 0);
        spaceType = getIntent().getIntExtra("extras.space_type", 1);
        setContentView(R.layout.search_activity);
        // initViews runs before pagerAdapter exists. Its listeners read pagerAdapter only when
        // they fire, after onCreate has assigned it.
        initViews();
        // The content tab is offered for category 0, or for category 2 with spaceType 1, and then
        // only if the user supports full-text search. For example, category 2 with spaceType 2
        // gives no tab, and category 0 with ftsSupport 0 gives none either.
        boolean showContent = false;
        if (category == 0) {
            showContent = true;
        } else if (category == 2 && spaceType == 1) {
            showContent = true;
        }
        showContent = showContent && isContentSearchAvailable();
        pagerAdapter = new TabPagerAdapter(this);
        pagerAdapter.addTab("搜文件名", SearchFragment.class, null);
        if (showContent) {
            pagerAdapter.addTab("搜正文", SearchFragment2.class, null);
        } else {
            // With only the file-name tab, the tab indicator is hidden.
            findViewById(R.id.layout_indicator).setVisibility(View.GONE);
        }
        SlidingTabPageIndicator indicator = (SlidingTabPageIndicator) findViewById(R.id.search_tab_indicator);
        viewPager = (ViewPager) findViewById(R.id.search_view_pager);
        viewPager.setAdapter(pagerAdapter);

        // 0-搜文件名, 1-搜正文
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 切换的页面是position
                currentPage = position;
                // Moving to tab 0 clears and reruns the file-name search for the current text, and
                // calls showMoreMenus on the content fragment at index 1. Moving to tab 1 does the
                // mirror steps and calls showMoreMenusDialog on fragment 0.
                if (position == 0) {
                    // 切换到搜文件名的页面
                    ((SearchFragment) pagerAdapter.getFragmentAt(currentPage)).resetResults();
                    ((SearchFragment) pagerAdapter.getFragmentAt(currentPage)).showPreSearchState();
                    ((SearchFragment) pagerAdapter.getFragmentAt(currentPage)).performSearch(0);
                    ((SearchFragment2) pagerAdapter.getFragmentAt(1)).showMoreMenus();

                } else {
                    if (currentPage == 1) {
                        ((SearchFragment2) pagerAdapter.getFragmentAt(currentPage)).clearResults();
                        ((SearchFragment2) pagerAdapter.getFragmentAt(currentPage)).showBeforeSearch();

                        ((SearchFragment2) pagerAdapter.getFragmentAt(currentPage)).search(0);
                        ((SearchFragment) pagerAdapter.getFragmentAt(0)).showMoreMenusDialog();
                    }
                }
            }

        });
        indicator.setViewPager(viewPager);

    }

    public final void showKeyboard() {
        // Asks the input method to show the soft keyboard for the edit text 200 ms after this
        // call, with SHOW_IMPLICIT.
        ThreadUtils3.postDelayed(new Runnable() {

            @Override
            public void run() {

                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }
}

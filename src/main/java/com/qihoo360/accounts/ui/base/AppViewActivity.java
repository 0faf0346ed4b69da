/*
 * Hosts a stack of account pages inside one FrameLayout and moves between them with slide or
 * dialog animations. onCreate runs in a fixed order: it reads the intent extras, calls the
 * onPrepare hook, sets the user agent language, installs the layout factory, lets the subclass
 * register page classes in initPages, builds the maps and hands the subclass classes to the
 * getInstance() holders in initFields, and attaches the container before the first page is shown.
 * showPage creates a page and the presenters named in its PresenterBinding annotation, animates
 * the page in and pushes its key. popPageWithResult removes the top page, shows the page beneath
 * it, resumes that page's presenters and passes on any request code. The maps pageInstances,
 * pageHelpers, pageBundles and pageRequestCodes are keyed by page key and kept in step with
 * pageStack, while currentView tracks the view the animations act on.
 */
package com.qihoo360.accounts.ui.base;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.CountryCodeResolver;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import com.qihoo.cloudisk.R;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import app.net.request.AppConfig;
import app.net.model.TokenInfo;
import lib.account.sdk.push.LanguageManager;
import app.account.strings.AccountStrings;
import com.qihoo360.accounts.ui.base.PageNavigator;
import app.account.strings.PresenterBinding;
import d.k.a.f.q.presenter.BasePresenter;
import lib.account.sdk.ui.framework.util.LayoutFactory;
import sdk.account.core.ui.base.util.DialogFactory;
import sdk.account.core.ui.base.util.DialogManager;
import lib.accounts.ui.base.core.view.DialogBuilderActions;
import lib.accounts.ui.base.core.view.DialogViewActions;
import lib.accounts.ui.base.core.view.InputValidator;
import lib.accounts.ui.base.core.view.TitleViewActions;
import app.core.share.Guard;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public abstract class AppViewActivity extends Activity {
    /**
     * Extras of the launching intent, possibly null; buildArguments copies them over each page's
     * own arguments, so they win on key clashes.
     */
    public Bundle intentExtras = null;
    /**
     * Default first page; readFirstPageKey replaces it with the intent's choice or restores this
     * value when that is empty.
     */
    public String firstPageKey = "qihoo_account_login_view";
    public LayoutInflater layoutInflater;
    /**
     * Registered page classes by key, filled through registerPageClass; it is created with the
     * object, so initPages can fill it before initFields runs. getOrCreatePage builds pages with
     * newInstance, so each class needs an accessible no-argument constructor.
     */
    public Map<String, Class<? extends BasePage>> pageClasses = new HashMap<String, Class<? extends BasePage>>();
    /**
     * The view shown on top; transitions animate it out and replace it in their end listeners.
     */
    public View currentView = null;
    /**
     * Keys of open pages, top is the visible one; its size is the index given to the next page.
     */
    public Stack<String> pageStack = null;
    /**
     * getOrCreatePage looks pages up by key with the stack index appended, while registerPage
     * stores them under page.getKey2().
     */
    public Map<String, BasePage> pageInstances = null;
    public Map<String, ArrayList<BasePresenter>> pageHelpers = null;
    /**
     * Holds only codes other than Integer.MIN_VALUE; removeTopPage returns the entry or null.
     */
    public Map<String, Integer> pageRequestCodes = null;
    public FrameLayout container;
    /**
     * The caller's unmerged bundle per page; popping reuses it to rebuild the page view and to
     * read its qihoo_account_be_cover flag.
     */
    public Map<String, Bundle> pageBundles;
    /**
     * Created in initFields and given to every page as navigator and to every presenter as
     * callback.
     */
    public PageNavigator pageManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any content is set, so the decor view is excluded before the page views are
        // added.
        disableAutofill();

        this.intentExtras = this.getIntent().getExtras();

        // Hook for subclasses; the bundle may be null when the intent has no extras.
        onPrepare(this.intentExtras);

        applyLanguage();

        LayoutInflater inflater = LayoutInflater.from(this);
        // Every later inflation through LayoutInflater.from(this), including the layoutInflater
        // field, goes through this factory, so it must be set before any page view is created.
        final LayoutFactory factory = createLayoutFactory(inflater.getFactory());
        inflater.setFactory(factory);

        // Subclass registers page classes here; initFields has not run yet, so only pageClasses
        // may be touched.
        initPages();

        initFields();

        // Container is built and set as content only after initFields, and before the first page
        // is added to it.
        container = createContainer();

        setupContainer();

        readFirstPageKey();
        // The stack is still empty here, so the reset only clears the maps before the first page
        // is shown at index 0.
        resetAndShowPage(firstPageKey, intentExtras, true);
    }

    /**
     * Excludes the window and its descendants from autofill.
     */
    public final void disableAutofill() {
        // Autofill exists only from API 26, so older devices skip the call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        try {
            View decorView = getWindow().getDecorView();
            // Invoked by reflection; any failure is printed and ignored, leaving the window's
            // default autofill behaviour.
            Method impl = View.class.getDeclaredMethod("setImportantForAutofill", int.class);
            impl.setAccessible(true);
            impl.invoke(decorView, 0x8 /*IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS*/);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public FrameLayout getRootContainer() {
        return container;
    }

    public void setupContainer() {
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        this.setContentView(container, fl);
    }

    public FrameLayout createContainer() {
        return new FrameLayout(this);
    }

    public LayoutFactory createLayoutFactory(LayoutInflater.Factory factory) {
        return new LayoutFactory(factory);
    }

    public final void applyLanguage() {
        // Fallback used when the resource lookup throws; whichever value results goes to
        // AppConfig.setUserAgent.
        String language = "zh_CN";
        try {
            language = ResourceUtils.getString(this, AccountStrings.quc_lang);
        } catch (Exception ex) {
        }
        AppConfig.setUserAgent(language);
    }

    public void onPrepare(Bundle extras) {
    }

    public final void readFirstPageKey() {
        try {
            // With no intent extras this throws and is swallowed; a null or empty result is
            // replaced by the login page key below.
            firstPageKey = intentExtras.getString("qihoo_account_first_page");
        } catch (Exception ex) {
        }
        if (TextUtils.isEmpty(firstPageKey)) {
            firstPageKey = "qihoo_account_login_view";
        }
    }

    /**
     * Returns a cached page if found, otherwise builds a new one and its presenters; the new page
     * is not registered until showPage calls registerPage.
     */
    public final BasePage getOrCreatePage(String pageKey, int pageIndex) {
        BasePage instance = this.pageInstances.get(pageKey + pageIndex);
        if (instance == null) {
            Class<? extends BasePage> pageClass = this.pageClasses.get(pageKey);
            if (pageClass == null) {
                // Fails fast for keys no initPages call registered.
                throw new IllegalArgumentException(
                        "Not exist page with key:" + pageKey + ", you must add it in method initAllPages().");
            }
            try {
                instance = pageClass.newInstance();
                instance.setNavigator(pageManager);
                instance.setActivity(this);
                instance.key = pageKey;
                instance.index = pageIndex;
                // Presenters are built only after key and index are set, because createPageHelpers
                // reads page.getKey2().
                createPageHelpers(instance);
            } catch (Exception e) {
                // Any reflection or presenter construction failure is rethrown as
                // IllegalArgumentException naming the page class.
                throw new IllegalArgumentException("can not instance of " + pageClass.getName());
            }
        }
        return instance;
    }

    public final void initFields() {
        pageStack = new Stack<String>();
        pageInstances = new HashMap<String, BasePage>();
        pageHelpers = new HashMap<String, ArrayList<BasePresenter>>();
        pageRequestCodes = new HashMap<String, Integer>();
        pageBundles = new HashMap<String, Bundle>();
        layoutInflater = LayoutInflater.from(this);
        // Hands the subclass's classes to the getInstance() holders before any page is shown, so
        // pages and presenters created later find them.
        RequestManager.getInstance().setActionClass(getActionClass());
        DialogManager.getInstance().setInfoClass(getInfoClass());
        DialogFactory.getInstance().setProviderClass(getProviderClass());
        ErrorDialogManager.getInstance().setSupportConfig(getSupportConfig());
        ErrorDialogManager.getInstance().setTaskClass(getTaskClass());
        // Must exist before getOrCreatePage, which passes it to every page and presenter.
        this.pageManager = createPageManager();
        // An existing map, for example one set up in onPrepare, is kept rather than replaced.
        if (pendingFragments == null) {
            pendingFragments = new HashMap<Integer, BasePresenter>();
        }
    }

    public final void createPageHelpers(BasePage page) throws IllegalAccessException, InstantiationException {
        // An existing list for the same key is cleared and reused, so rebuilding a page replaces
        // its presenters instead of adding to them.
        ArrayList<BasePresenter> helperList = this.pageHelpers.get(page.getKey2());
        String pageKey = page.getKey2();
        if (helperList == null) {
            helperList = new ArrayList<BasePresenter>();
        }

        helperList.clear();

        this.pageHelpers.put(pageKey, helperList);

        // Only presenter classes listed in the page class's PresenterBinding annotation are
        // created; a page without it gets an empty list.
        PresenterBinding controllerClasses = page.getClass().getAnnotation(PresenterBinding.class);
        if (controllerClasses == null) {
            return;
        }
        Class<? extends BasePresenter>[] clazzs = controllerClasses.value();
        if (clazzs == null) {
            return;
        }
        for (Class<? extends BasePresenter> clazz : clazzs) {
            // Array order fixes the order in which presenters are later created, resumed and
            // destroyed.
            BasePresenter presterHelper = clazz.newInstance();
            presterHelper.setActivity(this);
            presterHelper.setView(page);
            presterHelper.setCallback(pageManager);
            helperList.add(presterHelper);
        }
    }

    public void registerPageClass(String key, Class<? extends BasePage> pageClass) {
        this.pageClasses.put(key, pageClass);
    }

    public void resetAndShowPage(String pageKey, Bundle values, boolean reset) {
        if (reset) {
            // Pops every page, destroying its presenters and clearing their views, then empties
            // all maps so the new page starts at index 0.
            while (!this.pageStack.isEmpty()) {
                String curPageKey = this.pageStack.pop();
                ArrayList<BasePresenter> helper = this.pageHelpers.get(curPageKey);
                if (helper != null) {
                    for (BasePresenter h : helper) {
                        h.onDestroy();
                        h.clearViews();
                    }
                }
            }
            this.pageInstances.clear();
            this.pageHelpers.clear();
            this.pageBundles.clear();
            this.pageRequestCodes.clear();
        }
        // Integer.MIN_VALUE is the sentinel registerPage treats as "no request code", so the first
        // page never reports a result through onActivityResult.
        showPage(pageKey, values, Integer.MIN_VALUE);
    }

    public void showPage(String pageKey, Bundle values, int requestCode) {
        KeyboardUtils.hideSoftInput(this);
        // Stack size becomes the page index: with two pages open, the new page gets index 2.
        BasePage page = getOrCreatePage(pageKey, pageStack.size());
        if (pageStack.isEmpty()) {
            page.setFirst(true);
        } else {
            page.setFirst(false);
        }
        // Merged copy passed to the page and its presenters; intent extras override same-named
        // keys in values.
        final Bundle buildValues = buildArguments(values);
        page.setFullPage(buildValues.getBoolean("qihoo_account_is_full_page", true));
        final View view = page.createView(layoutInflater, container, buildValues);

        decorateView(view);

        // Stores the unmerged values, which popPageWithResult later passes back to createView.
        pageBundles.put(page.getKey2(), values);
        // true (default) slides the page in over the previous one; false adds it on top as a
        // dialog, leaving the previous view in place and its presenters running.
        boolean be_cover = buildValues.getBoolean("qihoo_account_be_cover", true);
        // When createView returns null nothing is shown, no presenter is started and the stack is
        // left unchanged.
        if (view != null) {

            if (be_cover) {
                // Previous top page's presenters get onDestroy but keep their views, so they can
                // be resumed when this page is popped.
                pauseTopPage();
                container.addView(view);
                switchViewSlideFromRight(view);
            } else {
                container.addView(view);
                showViewAsDialog(view);
            }

            // Presenters are started before registerPage, so during their onCreate the stack top
            // is still the previous page.
            onPageShown(page, buildValues);
            registerPage(page, requestCode);
        }
    }

    public View decorateView(View view) {
        return view;
    }

    @Override
    public void onPause() {
        // Detaches this activity from RequestManager on every pause.
        RequestManager.getInstance().detach(this);
        super.onPause();
    }

    /**
     * Always returns a new bundle: for values {k:1} and intent extras {k:2}, the result holds k=2
     * because intent extras are copied last.
     */
    public final Bundle buildArguments(Bundle extras) {
        Bundle newExtras = new Bundle();
        if (extras != null) {
            newExtras.putAll(extras);
        }
        if (intentExtras != null) {
            newExtras.putAll(intentExtras);
        }
        return newExtras;
    }

    public final void onPageShown(BasePage page, Bundle values) {
        ArrayList<BasePresenter> helpers = this.pageHelpers.get(page.getKey2());
        if (helpers == null) {
            return;
        }
        // Each presenter gets onCreate and then onResume before the next presenter starts.
        for (BasePresenter h : helpers) {
            h.onCreate(values);
            h.onResume();
        }
    }

    /**
     * Only onDestroy is called, not clearViews, so presenters stay attached for a later onResume.
     */
    public final void pauseTopPage() {
        if (this.pageStack.isEmpty()) {
            return;
        }
        String curPageKey = this.pageStack.peek();
        ArrayList<BasePresenter> helper = this.pageHelpers.get(curPageKey);
        if (helper == null) {
            return;
        }
        for (BasePresenter h : helper) {
            h.onDestroy();
        }
    }

    /**
     * Uses Stack.pop, which throws on an empty stack, so callers check the size first. All
     * presenters get onDestroy before any gets clearViews. The page view stays in the container;
     * the transitions remove it.
     */
    public final Integer removeTopPage() {
        String curPageKey = this.pageStack.pop();
        ArrayList<BasePresenter> helper = this.pageHelpers.get(curPageKey);
        if (helper != null) {
            for (BasePresenter h : helper) {
                h.onDestroy();
            }
        }
        if (helper != null) {
            for (BasePresenter h : helper) {
                h.clearViews();
            }
        }
        this.pageInstances.remove(curPageKey);
        this.pageBundles.remove(curPageKey);
        this.pageHelpers.remove(curPageKey);
        Integer requestCode = this.pageRequestCodes.get(curPageKey);
        this.pageRequestCodes.remove(curPageKey);
        return requestCode;
    }

    public final void registerPage(BasePage page, int requestCode) {
        String pageKey = page.getKey2();
        this.pageInstances.put(pageKey, page);
        this.pageStack.add(pageKey);
        // Integer.MIN_VALUE means no request code, so nothing is stored and removeTopPage returns
        // null.
        if (requestCode != Integer.MIN_VALUE) {
            this.pageRequestCodes.put(pageKey, requestCode);
        }
    }

    public void popPageWithResult(int resultCode, Intent data) {
        KeyboardUtils.hideSoftInput(this);
        // With one page or none left, the result finishes the activity instead of popping.
        if (this.pageStack == null || this.pageStack.size() <= 1) {
            finishWithResultCode(resultCode, data);
            return;
        }

        boolean be_cover = true;
        boolean top_is_cover = true;

        // Flag of the page being popped, read before it is removed.
        if (pageBundles.get(this.pageStack.peek()) != null) {
            be_cover = pageBundles.get(this.pageStack.peek()).getBoolean("qihoo_account_be_cover", true);
        }
        Integer requestCode = removeTopPage();
        // Flag of the page now exposed beneath it.
        if (pageBundles.get(this.pageStack.peek()) != null) {
            top_is_cover = pageBundles.get(this.pageStack.peek()).getBoolean("qihoo_account_be_cover", true);
        }
        String pageKey = "";
        // Both cover pages: the exposed page's view was replaced when it was covered, so it is
        // rebuilt from its stored bundle and slides in from the left.
        if (be_cover && top_is_cover) {
            pageKey = this.pageStack.peek();
            final View view = pageInstances.get(pageKey).createView(layoutInflater, container,
                    pageBundles.get(pageKey));
            decorateView(view);
            container.addView(view);
            switchViewSlideFromLeft(view);
        } else if (be_cover && !top_is_cover) {
            removeTopPage();
            pageKey = this.pageStack.peek();
            final View view = pageInstances.get(pageKey).createView(layoutInflater, container,
                    pageBundles.get(pageKey));
            decorateView(view);
            container.addView(view);
            switchViewSlideFromLeft(view);
        } else if (!be_cover) {
            pageKey = this.pageStack.peek();
            dismissTopDialog();
        }

        // Presenters of the exposed page are resumed and, when the popped page had a request code,
        // receive the result with it.
        ArrayList<BasePresenter> helpers = this.pageHelpers.get(pageKey);
        if (helpers != null) {
            for (BasePresenter h : helpers) {
                h.onResume();
                if (requestCode != null) {
                    h.onActivityResult(requestCode.intValue(), resultCode, data);
                }
            }
        }
        // The same result also goes to this activity's onActivityResult.
        if (requestCode != null) {
            onActivityResult(requestCode.intValue(), resultCode, data);
        }
    }

    /**
     * Sends the account converted from the token under the "data" extra with RESULT_OK and closes
     * the activity.
     */
    public void finishWithResult(TokenInfo tokenInfo) {
        final Intent intent = new Intent();
        intent.putExtra("data", tokenInfo.toQihooAccount());
        this.setResult(RESULT_OK, intent);
        finish();
    }

    public void finishWithResultCopy(TokenInfo tokenInfo) {
        final Intent intent = new Intent();
        intent.putExtra("data", tokenInfo.toQihooAccount());
        this.setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * onFinishing runs after finish() is requested; the pending transition set afterwards makes
     * the activity slide out to the right.
     */
    public void finishWithResultCode(int resultCode, Intent data) {
        this.setResult(resultCode, data);
        finish();
        onFinishing();

        overridePendingTransition(0, R.anim.slide_to_right);
    }

    public void onFinishing() {

    }

    @Override
    public void finish() {
        // Every finish path, including finishWithResult and finishWithResultCode, releases Guard
        // first.
        Guard.getInstance(getApplicationContext()).release();

        super.finish();
    }

    public void finishActivity() {
        finishWithResultCode(Activity.RESULT_CANCELED, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The upper 16 bits carry the index of the presenter that started the request.
        if ((requestCode >> 16) != 0) {
            // For requestCode 0x20005 the upper part is 2, giving index 1, and that presenter
            // receives code 5 from the mask below.
            int index = (requestCode >> 16) - 1;
            // The entry is removed whether or not it was found; a result without data is dropped.
            BasePresenter fragment = pendingFragments.get(index);
            pendingFragments.remove(index);
            if (fragment == null) {
                Log.w("AccountSdk", "Activity result delivered for unknown Fragment.");
            } else {
                if (data != null) {
                    fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
                }
            }
            return;
        }

        // Codes with zero upper bits reach Guard and the superclass only when data is present.
        if (data != null) {
            Guard.getInstance(getApplicationContext()).onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        String pageKey = null;
        // An empty stack makes peek throw; the key stays null and goBack runs directly.
        try {
            pageKey = pageStack.peek();
        } catch (Exception ex) {
            // nop
        }
        if (!TextUtils.isEmpty(pageKey)) {
            final BasePage page = pageInstances.get(pageKey);
            // canGoBack is read before the page's own onBackPressed runs; false stops here.
            boolean canGoBack = page.canGoBack();
            page.onBackPressed();
            if (!canGoBack) {
                return;
            }
            ArrayList<BasePresenter> helpers = pageHelpers.get(pageKey);
            if (helpers != null) {
                for (BasePresenter helper : helpers) {
                    // The first presenter that intercepts ends handling, and later presenters are
                    // not asked.
                    if (helper.shouldInterceptBack()) {
                        return;
                    }
                }
            }
        }
        // Pops with RESULT_CANCELED, which finishes the activity when one page or none is left.
        goBack();
    }

    public void goBack() {
        popPageWithResult(Activity.RESULT_CANCELED, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, language data is refreshed and the user agent is set
        // again.
        LanguageManager.getInstance().refresh();
        applyLanguage();
    }

    @Override
    public void onDestroy() {
        // Same teardown as a reset: every page's presenters are destroyed and cleared before the
        // maps are emptied.
        while (!this.pageStack.isEmpty()) {
            String curPageKey = this.pageStack.pop();
            ArrayList<BasePresenter> helper = this.pageHelpers.get(curPageKey);
            if (helper != null) {
                for (BasePresenter h : helper) {
                    h.onDestroy();
                    h.clearViews();
                }
            }
        }
        this.pageInstances.clear();
        this.pageHelpers.clear();
        this.pageBundles.clear();
        this.pageRequestCodes.clear();

        CountryCodeResolver.release(this);
        super.onDestroy();
    }

    public void onAnimationFinished() {

    }

    public void onTransitionStart() {

    }

    public void onPageSwitched() {

    }

    public final void switchViewSlideFromLeft(final View view) {
        // The first view shown has nothing to replace, so it becomes current with no animation.
        if (currentView == null) {
            currentView = view;
            onPageSwitched();
            return;
        }
        Animation in = AnimationUtils.loadAnimation(this, R.anim.slide_from_left);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.slide_to_right);
        // Old and new views are both in the container while animating; the old one is removed only
        // when the incoming animation ends.
        in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // nop
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nop
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                currentView.clearAnimation();
                container.removeView(currentView);
                currentView = view;
                onPageSwitched();
                onAnimationFinished();
            }
        });
        view.startAnimation(in);
        currentView.startAnimation(out);
        // Called after both animations have started, before the end listener fires.
        onTransitionStart();
    }

    public final void switchViewSlideFromRight(final View view) {
        if (currentView == null) {
            currentView = view;
            onPageSwitched();
            return;
        }
        Animation in = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);
        // Mirror of switchViewSlideFromLeft: the new view enters from the right while the old one
        // leaves to the left.
        Animation out = AnimationUtils.loadAnimation(this, R.anim.slide_to_left);
        in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // nop
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nop
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                currentView.clearAnimation();
                container.removeView(currentView);
                currentView = view;
                onPageSwitched();
                onAnimationFinished();
            }
        });
        view.startAnimation(in);
        currentView.startAnimation(out);
        onTransitionStart();
    }

    public final void showViewAsDialog(final View view) {
        if (currentView == null) {
            currentView = view;
            onPageSwitched();
            return;
        }

        // A child tagged "background" fades in behind the dialog.
        if (view.findViewWithTag("background") != null) {
            Animation start = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            view.findViewWithTag("background").startAnimation(start);
        }

        Animation in = AnimationUtils.loadAnimation(this, R.anim.dialog_enter);
        in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // nop
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nop
            }

            // The previous view is not removed, so it stays visible under the dialog.
            @Override
            public void onAnimationEnd(Animation animation) {
                currentView.clearAnimation();
                currentView = view;
                onPageSwitched();
                onAnimationFinished();
            }
        });
        // currentView changes only in the listener above, so it changes only when the view has a
        // child tagged "dialog".
        if (view.findViewWithTag("dialog") != null) {
            view.findViewWithTag("dialog").startAnimation(in);
            onTransitionStart();
        }
    }

    public final void dismissTopDialog() {

        if (container == null) {
            return;
        }

        if (currentView == null) {
            // With no current view, the last child becomes current; on an empty container
            // getChildAt(0) gives null.
            currentView = container.getChildAt(Math.max(0, container.getChildCount() - 1));
            onPageSwitched();
            return;
        }

        if (currentView.findViewWithTag("background") != null) {
            final Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            currentView.findViewWithTag("background").startAnimation(out);
        }

        final Animation out = AnimationUtils.loadAnimation(this, R.anim.dialog_exit);
        out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // nop
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nop
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // Removal is queued through runOnUiThread; afterwards the topmost remaining child
                // becomes current, for example index 1 when two children are left.
                currentView.clearAnimation();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(currentView);
                        currentView = container.getChildAt(Math.max(0, container.getChildCount() - 1));
                        onPageSwitched();
                    }
                });

                onAnimationFinished();
            }
        });
        // Without a child tagged "dialog" no animation runs and the view is not removed.
        if (currentView.findViewWithTag("dialog") != null) {
            currentView.findViewWithTag("dialog").startAnimation(out);
            onTransitionStart();
        }
    }

    /**
     * Must register every page key that can be shown, including the first page key, through
     * registerPageClass.
     */
    public abstract void initPages();

    /**
     * This class and those from getInfoClass, getProviderClass and getTaskClass are passed to the
     * getInstance() holders in initFields.
     */
    public abstract Class<? extends TitleViewActions> getActionClass();

    public abstract Class<? extends DialogBuilderActions> getInfoClass();

    public abstract PageNavigator createPageManager();

    public abstract Class<? extends DialogViewActions> getProviderClass();

    /**
     * Default null is passed as is to ErrorDialogManager.setSupportConfig.
     */
    public InputValidator getSupportConfig() {
        return null;
    }

    public abstract Class<? extends DialogBuilderActions> getTaskClass();

    /**
     * Presenters waiting for a result, keyed by the index in the upper 16 bits of the request
     * code; each entry is removed when its result arrives.
     */
    public Map<Integer, BasePresenter> pendingFragments;
}

/*
 * Hosts one fragment whose class name and argument bundle come from the extras key.target and
 * key.args, or from the same keys in the saved state after recreation. onCreate reads that state
 * and builds a full-screen container. loadFragment then creates the fragment by reflection, or
 * reattaches the one the FragmentManager restored. currentFragment receives back presses, plain
 * activity results and arguments from later intents, so it stays null until loadFragment has run.
 */
package com.qihoo.cloudisk.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentHostActivity extends BaseActivity {
    private static final String KEY_TARGET = "key.target";
    private static final String KEY_FRAGMENT_ARGS = "key.args";

    public FrameLayout container;
    /**
     * Fully qualified fragment class name; it must be set before loadFragment runs, because
     * Class.forName needs it.
     */
    public String targetClassName;
    public Bundle fragmentArgs;
    /**
     * False when the activity is recreated from saved state; loadFragment then looks up the
     * restored fragment by its tag instead of making a new one.
     */
    public boolean firstLaunch = true;
    public Fragment currentFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requests started by a fragment carry its index in the upper 16 bits
        int what = requestCode >> 16;
        // Only codes whose upper 16 bits are zero go straight to the hosted fragment: 12 >> 16 is
        // 0, while 0x10005 >> 16 is 1 and is left to the superclass, like any code when no
        // fragment is loaded yet.
        if (what == 0) {
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        boolean back = true;
        // A BaseFragment that returns true from interceptBackPress consumes the press; any other
        // fragment never blocks it.
        if (currentFragment instanceof BaseFragment) {
            back = !((BaseFragment) currentFragment).interceptBackPress();
        }
        if (back) {
            super.onBackPressed();
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // State is read before super.onCreate, and the no-title feature is requested before any
        // content view is set, as the platform requires; the container must exist before
        // loadFragment uses its id.
        initState(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setupContainer();
        loadFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes readIntentExtras see the new extras; the fragment is not replaced, only
        // handed the new arguments.
        setIntent(intent);
        readIntentExtras();
        if (currentFragment instanceof BaseFragment) {
            ((BaseFragment) currentFragment).onArgumentsReceived(fragmentArgs);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys as the launch extras, so restoreState can read either source.
        outState.putString(KEY_TARGET, targetClassName);
        outState.putBundle(KEY_FRAGMENT_ARGS, fragmentArgs);
    }

    public final void loadFragment() {
        ClassLoader loader = getClassLoader();
        Class<? extends Fragment> targetClass = null;
        try {
            targetClass = (Class<? extends Fragment>) Class.forName(this.targetClassName, true, loader);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        try {
            final String fragTag = buildFragmentTag(container.getId(), targetClass.getName());
            Fragment fragment = null;
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction transaction = fm.beginTransaction();
            // A first launch skips the lookup and always makes a new instance.
            if (!firstLaunch) {
                fragment = fm.findFragmentByTag(fragTag);
            }
            if (fragment != null) {
                transaction.attach(fragment);
            } else {
                // Needs a public no-argument constructor; any reflection failure is rethrown as a
                // RuntimeException.
                fragment = targetClass.newInstance();
                if (fragmentArgs != null) {
                    // Lets the argument bundle unmarshal classes from the app's own class loader.
                    fragmentArgs.setClassLoader(loader);
                }
                fragment.setArguments(fragmentArgs);
                // replace removes whatever fragment is already in the container before adding this
                // one under the tag.
                transaction.replace(container.getId(), fragment, fragTag);
            }
            transaction.commit();

            currentFragment = fragment;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final void setupContainer() {
        container = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        // A fixed id lets a restored fragment find its container again after recreation.
        container.setId(android.R.id.primary);
        setContentView(container);
    }

    public final void initState(@Nullable Bundle savedInstanceState) {
        firstLaunch = savedInstanceState == null;
        if (firstLaunch) {
            readIntentExtras();
        } else {
            restoreState(savedInstanceState);
        }
    }

    public final void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // Both keys must be present, otherwise the fields keep their current values; a stored null
        // bundle still yields null arguments.
        if (savedInstanceState.containsKey(KEY_TARGET) && savedInstanceState.containsKey(KEY_FRAGMENT_ARGS)) {
            targetClassName = savedInstanceState.getString(KEY_TARGET);
            fragmentArgs = savedInstanceState.getBundle(KEY_FRAGMENT_ARGS);
        }
        savedInstanceState.setClassLoader(getClassLoader());
    }

    public final void readIntentExtras() {
        final Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            restoreState(extras);
        }
    }

    /**
     * For example, a host FragmentHostActivity with container id 5 and class a.B gives
     * "FragmentHostActivity:5:a.B"; the simple name comes from the runtime class, so each subclass
     * gets its own tags.
     */
    public final String buildFragmentTag(@IdRes int containerId, String cls) {
        return getClass().getSimpleName() + ":" + containerId + ":" + cls;
    }
}

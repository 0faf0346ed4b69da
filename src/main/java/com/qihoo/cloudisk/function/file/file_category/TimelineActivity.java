/*
 * Generic host that shows a fragment class chosen by the caller, with a caller-supplied Bundle as
 * its arguments. startFragment passes the Class itself as a serializable extra. onCreate builds
 * the fragment only when the manager holds no fragments, so a fragment restored after recreation
 * is kept rather than duplicated. A back press goes first to the first fragment when it is a
 * BaseFragment.
 */
package com.qihoo.cloudisk.function.file.file_category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;

import app.fragment.BaseFragment;

import java.util.List;

public class TimelineActivity extends BaseActivity {
    public static void startFragment(Context context, Class fragment, Bundle data) {
        Intent intent = new Intent(context, TimelineActivity.class);
        // Class is Serializable, so it travels as an extra and is read back with
        // getSerializableExtra.
        intent.putExtra("fragment", fragment);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Only the first fragment in the manager's list is asked to intercept.
        if (fragments.size() > 0 && fragments.get(0) instanceof BaseFragment
                && ((BaseFragment) fragments.get(0)).interceptBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arbitrary);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.size() == 0) {
            Class clazz = (Class) getIntent().getSerializableExtra("fragment");
            Bundle data = getIntent().getBundleExtra("data");
            // Fragment.instantiate needs a public no-argument constructor on the class, and data
            // becomes the fragment's arguments.
            Fragment fragment = Fragment.instantiate(this, clazz.getName(), data);
            addFragment(R.id.fragment_layout, fragment, null, false);
        }
    }

    public final void addFragment(int rootViewId, Fragment fragment, Bundle arguments, boolean isHistory) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        // Tags the fragment with its class name, which the back-stack entry below also uses.
        fragmentTransaction.replace(rootViewId, fragment, fragment.getClass().getName());
        if (isHistory) {
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        }
        fragmentTransaction.commit();
        // Runs the commit at once, so the fragment is attached when addFragment returns.
        fragmentManager.executePendingTransactions();
    }
}

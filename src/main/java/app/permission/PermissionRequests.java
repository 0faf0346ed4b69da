/*
 * Starts a permission request from any FragmentActivity by adding a PermissionFragment that holds
 * the permissions and callback; the fragment asks in its onCreate and reports back. The
 * requestCode is passed on but not stored, so callers get 1.
 */
package app.permission;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import androidx.fragment.app.FragmentTransaction;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PermissionRequests {

    public static final void requestPermissions(FragmentActivity activity, String[] permissions,
                                                int requestCode, Function2<? super Integer, ? super Intent, Unit> callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.setPermissions(permissions);
        fragment.setRequestCode(requestCode);
        fragment.setCallback(callback);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, "onRequestPermissionsResult");
        // Allows the add after the activity has saved its state, where a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }

}

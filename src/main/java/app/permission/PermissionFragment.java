/*
 * Headless fragment that asks for runtime permissions and reports the outcome. It requests its
 * permissions in onCreate with code 1. In onRequestPermissionsResult it packs the permission names
 * and grant results into an Intent for the callback and removes itself. When recreated from saved
 * state it removes itself without asking, since its permissions and callback are plain fields that
 * aren't restored.
 */
package app.permission;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PermissionFragment extends Fragment {

    public String[] permissions = new String[0];
    public Function2<? super Integer, ? super Intent, Unit> callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When recreated from saved state, drop this helper fragment instead of asking again.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getParentFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (transaction != null) {
                    transaction.remove(this);
                    if (transaction != null) {
                        transaction.commit();
                    }
                }
            }
        } else {
            requestPermissions(permissions, 1);
        }
    }

    // The request code is not stored; requests are always made with code 1.
    public final void setRequestCode(int requestCode) {
    }

    public final void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public final void setCallback(Function2<? super Integer, ? super Intent, Unit> callback) {
        this.callback = callback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The extras "permission" and "result" carry the String[] names and the int[] grant
        // results, matched by index.
        Intent intent = new Intent("Permission");
        intent.putExtra("permission", permissions);
        intent.putExtra("result", grantResults);
        // Without a callback, the fragment still removes itself.
        Function2<? super Integer, ? super Intent, Unit> cb = callback;
        if (cb != null) {
            cb.invoke(requestCode, intent);
        }
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (transaction != null) {
                transaction.remove(this);
                if (transaction != null) {
                    transaction.commit();
                }
            }
        }
    }
}

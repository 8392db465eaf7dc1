/*
 * Starts a runtime permission request through a PermissionResultFragment attached to the
 * activity's platform FragmentManager. The fragment is looked up by a fixed tag and reused, or
 * added if absent, and then receives the permissions and the callback that gets the names and
 * grant results.
 */
package com.xd.intl.common.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class XDPermissionManagerKt {
    static final void launchRequest(Activity activity, String[] permissions,
                                    Function2<? super String[], ? super int[], Unit> resultCallback) {
        PermissionResultFragment permissionResultFragment;
        FragmentManager fragmentManager = activity.getFragmentManager();
        String targetFragmentTag = "com.xd.sdk.PermissionResultFragment";
        Fragment findFragment = fragmentManager.findFragmentByTag(targetFragmentTag);
        // instanceof is false for null as well, so both a missing fragment and one of another type
        // under the tag lead to a new fragment.
        if (findFragment instanceof PermissionResultFragment) {
            permissionResultFragment = (PermissionResultFragment) findFragment;
        } else {
            permissionResultFragment = null;
        }
        if (permissionResultFragment == null) {
            permissionResultFragment = new PermissionResultFragment();
            fragmentManager
                    .beginTransaction()
                    .add(permissionResultFragment, targetFragmentTag)
                    .commitAllowingStateLoss();
            // Runs the add at once so the fragment is attached before requestPermission is called.
            // commitAllowingStateLoss lets the add go through even after the activity saved its
            // state.
            fragmentManager.executePendingTransactions();
        }
        permissionResultFragment.requestPermission(permissions, resultCallback);
    }
}

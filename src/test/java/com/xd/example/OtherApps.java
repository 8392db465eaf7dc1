/*
 * Plays the other apps a share goes to, which are not on this machine: installs a package and,
 * when given an action, an Activity of it that takes that action for any type.
 */
package com.xd.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.shadows.ShadowPackageManager;

public final class OtherApps {
    private OtherApps() {}

    public static void install(Context context, String packageName, String action, Signature... signatures)
            throws IntentFilter.MalformedMimeTypeException {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.signatures = signatures;
        pm.installPackage(info);
        if (action != null) {
            ComponentName component = new ComponentName(packageName, packageName + ".ShareActivity");
            pm.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("*/*");
            pm.addIntentFilterForActivity(component, filter);
        }
    }
}

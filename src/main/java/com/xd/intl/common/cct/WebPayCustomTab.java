/*
 * Custom tab for web payment: adds its own builder settings on top of XDCustomTab and, after
 * launch, reports which activity would handle the built intent to PaymentLogger.
 */
package com.xd.intl.common.cct;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;

import com.xd.intl.common.R;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.XDLogger;

import java.util.List;

public class WebPayCustomTab extends XDCustomTab {

    public WebPayCustomTab(String url, CustomTabsSession session) {
        super(url, session);
        // Passes Color.WHITE into a new scheme that replaces the default set by the superclass
        // constructor.
        CustomTabColorSchemeParams colorSchemeParams = new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(Color.WHITE)
                .build();

        // The slide_in_right animation resource is supplied together with the application context.
        customTabsIntentBuilder
                .setDefaultColorSchemeParams(colorSchemeParams)
                .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                .setStartAnimations(LifeUtil.getApp(), R.anim.slide_in_right, 0)
                .setShowTitle(true)
                .setUrlBarHidingEnabled(true)
        ;
    }

    /**
     * Returns null when the lookup throws, after logging a warning; callers must handle both null
     * and empty lists.
     */
    private List<ResolveInfo> resolveCCTIntent(Intent intent) {
        try {
            PackageManager manager = LifeUtil.getApp().getPackageManager();
            return manager.queryIntentActivities(intent, 0);
        } catch (Exception e) {
            XDLogger.w("Web payment resolve cct intent error: " + e.getMessage());
        }
        return null;
    }

    @Override
    public boolean openCustomTab(Activity activity, String targetPackage) {
        boolean ret =  super.openCustomTab(activity, targetPackage);
        // Runs whether or not the launch succeeded; only the first resolved activity is reported.
        if (resultCCTIntent != null) {
            List<ResolveInfo> infoList = resolveCCTIntent(resultCCTIntent.intent);
            if (infoList != null && infoList.size() > 0) {
                PaymentLogger.getInstance().callCCTPageInfo(infoList.get(0));
            }
        }
        return ret;
    }
}

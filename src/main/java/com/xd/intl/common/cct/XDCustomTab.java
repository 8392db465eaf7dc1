/*
 * Wraps a CustomTabsIntent.Builder for one URL: the constructor parses the URL and prepares the
 * builder, subclasses may adjust it, and openCustomTab builds the intent and launches it. The
 * built intent is kept in resultCCTIntent for subclasses to inspect after launch.
 */
package com.xd.intl.common.cct;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;

import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.XDLogger;

/**
 * Custom Tab封装类,以支持及包内启动Chrome Custom Tab
 *
 */
public class XDCustomTab {
    protected CustomTabsIntent.Builder customTabsIntentBuilder;
    /**
     * Set on every openCustomTab call; null until the first one.
     */
    protected CustomTabsIntent resultCCTIntent;
    protected Uri uri;


    /**
     * 构造参数
     * @param url 需要加载的url
     */
    public XDCustomTab(String url) {
        this(url, null);
    }

    /**
     * 构造参数
     * @param url 需要加载的url
     * @param session 自定义session
     */
    public XDCustomTab(String url, CustomTabsSession session) {
        // Uri.parse throws on a null url, so a URL is required.
        uri = Uri.parse(url);
        customTabsIntentBuilder = new CustomTabsIntent.Builder(session)
                .setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().build());
    }

    /**
     * 启动 Custom Tab
     * @param targetPackage 需要启动的package名称，为空时不指定
     * @return 是否启动成功
     */
    public boolean openCustomTab(Activity activity, String targetPackage) {
        // A fresh intent is built on each call, so builder changes made after construction still
        // take effect.
        resultCCTIntent = customTabsIntentBuilder.build();

        if (!TextUtils.isEmpty(targetPackage)) {
            resultCCTIntent.intent.setPackage(targetPackage);
        }

        try {
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("PayWithWeb launch cct url: " + uri.toString());
            }
            resultCCTIntent.launchUrl(activity, uri);
        } catch (ActivityNotFoundException e) {
            XDLogger.e("Custom Tab open failed : " + e.getMessage());
            // Only a missing handler activity is caught; other exceptions reach the caller.
            return false;
        }
        return true;
    }
}

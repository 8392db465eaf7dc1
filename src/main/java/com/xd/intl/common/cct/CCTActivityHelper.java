/*
 * Manages one Custom Tabs service connection for an activity: bind, receive the client through
 * CCTServiceConnection, lazily open a session, and unbind. Fields are filled by onServiceConnected
 * and cleared by onServiceDisconnected or unbind, so getSession and mayLaunchUrl only work between
 * connection and disconnection. An optional IConnectionCallback is told when the connection comes
 * up or goes away.
 */
package com.xd.intl.common.cct;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.List;

/**
 * Custom Tabs activity 页面生命周期辅助类
 */
public class CCTActivityHelper implements IServiceConnectionCallback {
    // 配合 CCTServiceConnection 提供custom tabs bind、session的服务
    private CustomTabsServiceConnection mConnection;
    // 配合 CCTServiceConnection 提供custom tabs session的服务
    private CustomTabsClient mClient;
    // 配合 CCTServiceConnection 提供custom tabs session的服务
    private CustomTabsSession mSession;

    /**
     * Optional listener; when null, connection events are only recorded, not reported.
     */
    private IConnectionCallback mCallback;

    /**
     * Binds the Activity to the Custom Tabs Service.
     *
     * @param activity The activity to be bound to the service.
     */
    public void bindCustomTabsService(Activity activity) {
        // Already connected, so binding again is skipped.
        if (mClient != null) {
            return;
        }

        String packageName = CustomTabUtils.getChromePackage();
        // No installed browser from CustomTabUtils' list offers the service; nothing is bound and
        // the client stays null.
        if (packageName == null) {
            return;
        }
        mConnection = new CCTServiceConnection(this);
        CustomTabsClient.bindCustomTabsService(activity, packageName, mConnection);
    }

    /**
     * Creates or retrieves an existing CustomTabsSession.
     *
     * @return A CustomTabsSession.
     */
    public CustomTabsSession getSession() {
        // Without a client any stale session is dropped; otherwise one session is created and
        // reused until disconnect or unbind.
        if (mClient == null) {
            mSession = null;
        } else if (mSession == null) {
            mSession = mClient.newSession(null);
        }
        return mSession;
    }

    /**
     * Unbinds the Activity from the Custom Tabs Service.
     *
     * @param activity the activity that is connected to the service.
     */
    public void unbindCustomTabsService(Activity activity) {
        if (mConnection == null) {
            return;
        }
        // Clearing everything afterwards lets a later bindCustomTabsService start over.
        activity.unbindService(mConnection);
        mClient = null;
        mSession = null;
        mConnection = null;
    }

    public boolean mayLaunchUrl(Uri uri, Bundle extras,
                                List<Bundle> otherLikelyBundles) {
        if (mClient == null) {
            return false;
        }
        CustomTabsSession session = getSession();
        if (session == null) {
            return false;
        }
        return session.mayLaunchUrl(uri, extras, otherLikelyBundles);
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {
        mClient = client;
        // Asks the browser to warm up, with no flags, as soon as the client arrives and before the
        // listener is notified.
        mClient.warmup(0L);
        if (mCallback != null) {
            mCallback.onCustomTabsConnected();
        }
    }

    @Override
    public void onServiceDisconnected() {
        mClient = null;
        mSession = null;
        if (mCallback != null) {
            mCallback.onCustomTabsDisconnected();
        }
    }

    public void setConnectionCallback(IConnectionCallback callback) {
        this.mCallback = callback;
    }

    public interface IConnectionCallback {
        void onCustomTabsConnected();

        void onCustomTabsDisconnected();
    }
}

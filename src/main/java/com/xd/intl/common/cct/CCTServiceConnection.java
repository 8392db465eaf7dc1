/*
 * Forwards Custom Tabs service connect and disconnect events to an IServiceConnectionCallback,
 * which CCTActivityHelper implements, holding that callback only weakly.
 */
package com.xd.intl.common.cct;

import android.content.ComponentName;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

/**
 * Custom Tabs service 的连接实现类, 保留下来 mConnectionCallback 的引用，方便通知 CCTActivityHelper。
 */
public class CCTServiceConnection extends CustomTabsServiceConnection {

    // A weak reference to the connection callback to allow the Activity to get garbage collected
    // if needed.
    private final WeakReference<IServiceConnectionCallback> mConnectionCallback;

    /**
     * Wraps the callback once at construction; the reference is never replaced.
     */
    public CCTServiceConnection(IServiceConnectionCallback callback) {
        mConnectionCallback = new WeakReference<>(callback);
    }

    @Override
    public void onCustomTabsServiceConnected(@NonNull ComponentName componentName, @NonNull CustomTabsClient customTabsClient) {
        // If the callback was already collected, the new client is dropped and nobody is told.
        IServiceConnectionCallback callback = mConnectionCallback.get();
        if (callback != null) {
            callback.onServiceConnected(customTabsClient);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Same rule: a collected callback means the disconnect goes unreported.
        IServiceConnectionCallback callback = mConnectionCallback.get();
        if (callback != null) {
            callback.onServiceDisconnected();
        }
    }
}

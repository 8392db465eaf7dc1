package com.xd.intl.common.cct;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * Custom Tabs connection 的回调接口
 */
public interface IServiceConnectionCallback {

    /**
     * Called when the service is connected.
     *
     * @param client a CustomTabsClient
     */
    void onServiceConnected(CustomTabsClient client);

    /**
     * Called when the service is disconnected.
     */
    void onServiceDisconnected();
}

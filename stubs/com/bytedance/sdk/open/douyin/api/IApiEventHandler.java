/*
 * Stand-in for the Douyin Open SDK's answer handler: onResp gets Douyin's answer to a share,
 * onErrorIntent an intent that holds none.
 */
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

public interface IApiEventHandler {
    void onResp(Share.Response response);

    void onErrorIntent(Intent intent);
}

/*
 * Stand-in for Alibaba Cloud Mobile Push's result callback.
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);
}

/*
 * Contract for one share channel: share takes the Activity, the channel's parameters and an
 * InternalCallback that receives the outcome as a ShareResult.
 */
package com.xd.sharing.mix.base;

import android.app.Activity;

import com.xd.sharing.mix.callback.InternalCallback;

import org.jetbrains.annotations.NotNull;

public interface IShare {

    /**
     * @param activity           分享使用的activity
     * @param sharePlatformParam 分享所需要的参数
     * @param internalCallback   分享结果回调
     */
    void share(@NotNull Activity activity, @NotNull ISharePlatformParam sharePlatformParam, @NotNull InternalCallback internalCallback);
}

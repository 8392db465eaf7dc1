/*
 * Declares the share operations of a bridge service named XDGShareService. Each takes the Activity
 * to share from, an int tragetType selecting the target app and a nullable BridgeCallback. Every
 * method, including the install check, reports its outcome only through that callback, since all
 * of them return void.
 */
package com.xd.share.unitybridge;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

import org.jetbrains.annotations.Nullable;

import org.jetbrains.annotations.NotNull;

@BridgeService("XDGShareService")
public interface XDGShareService extends IBridgeService {

    /**
     * 是否安装了目标分享应用
     *
     * @param tragetType 分享目标app
     * @param callback 结果回调
     */
    @BridgeMethod("isTargetInstalled")
    void isTargetInstalled(@NotNull Activity activity,
                       @BridgeParam("isTargetInstalled") int tragetType,
                       @Nullable BridgeCallback callback);

    /**
     * @param tragetType 分享目标app
     * @param url 分享URL
     * @param message 分享文字
     */
    @BridgeMethod("shareUrlMessageWithTarget")
    void shareUrlMessageWithTarget(@NotNull Activity activity,
                                   @BridgeParam("shareUrlMessageWithTarget") int tragetType,
                                   @BridgeParam("urlText") @Nullable String url,
                                   @BridgeParam("message") @Nullable String message,
                                   @Nullable BridgeCallback callback);
    /**
     * @param tragetType 分享目标app
     * @param url 分享图片URL
     */
    @BridgeMethod("shareImageWithTarget")
    void shareImageWithTarget(@NotNull Activity activity,
                              @BridgeParam("shareImageWithTarget") int tragetType,
                              @BridgeParam("image") @Nullable String url,
                              @Nullable BridgeCallback callback);
    /**
     * @param tragetType 分享目标app
     * @param data 分享图片数据
     */
    @BridgeMethod("shareImageDataWithTarget")
    void shareImageDataWithTarget(@NotNull Activity activity,
                                  @BridgeParam("shareImageDataWithTarget") int tragetType,
                                  @BridgeParam("imageData") @Nullable String data,
                                  @Nullable BridgeCallback callback);
    /**
     * @param tragetType 分享目标app
     * @param url 分享URL
     */
    @BridgeMethod("shareUrlWithTarget")
    void shareUrlWithTarget(@NotNull Activity activity,
                            @BridgeParam("shareUrlWithTarget") int tragetType,
                            @BridgeParam("urlText") @Nullable String url,
                            @Nullable BridgeCallback callback);
}

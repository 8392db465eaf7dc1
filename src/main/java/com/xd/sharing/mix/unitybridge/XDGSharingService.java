/*
 * Declares a bridge service named XDGSharingService with one catch-all share call and an install
 * check. share takes an int shareType and scene plus optional text, video, image, link, super
 * group, tap and failUrl strings, and it reports through a nullable BridgeCallback. isAppInstalled
 * instead returns its boolean answer directly.
 */
package com.xd.sharing.mix.unitybridge;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

import org.jetbrains.annotations.Nullable;

import org.jetbrains.annotations.NotNull;

/**
 * In the annotations, shareType is labelled shareWithType and the target in isAppInstalled is
 * labelled isAppInstalled, each after its own method. Every string argument is nullable, so a
 * channel that needs only imageUrl receives nulls for the rest. Image data and thumbnail data
 * arrive as String values too.
 */
@BridgeService("XDGSharingService")
public interface XDGSharingService extends IBridgeService {

    /**
     * 启动分享
     *
     * @param shareType 分享渠道
     * @param callback  分享结果回调
     */
    @BridgeMethod("shareWithType")
    void share(@NotNull Activity activity,
               @BridgeParam("shareWithType") int shareType,
               @BridgeParam("scene") int scene,
               @BridgeParam("contentText") @Nullable String contentText,
               @BridgeParam("videoUrl") @Nullable String videoUrl,
               @BridgeParam("imageUrl") @Nullable String imageUrl,
               @BridgeParam("imageData") @Nullable String imageData,
               @BridgeParam("title") @Nullable String title,
               @BridgeParam("linkUrl") @Nullable String linkUrl,
               @BridgeParam("linkTitle") @Nullable String linkTitle,
               @BridgeParam("linkSummary") @Nullable String linkSummary,
               @BridgeParam("linkThumbUri") @Nullable String linkThumbUri,
               @BridgeParam("linkThumbData") @Nullable String linkThumbData,
               @BridgeParam("superGroupName") @Nullable String superGroupName,
               @BridgeParam("superGroupSection") @Nullable String superGroupSection,
               @BridgeParam("superGroupExtras") @Nullable String superGroupExtras,
               @BridgeParam("tapAppId") @Nullable String tapAppId,
               @BridgeParam("tapGroupLabelId") @Nullable String tapGroupLabelId,
               @BridgeParam("tapHashtagIds") @Nullable String tapHashtagIds,
               @BridgeParam("failUrl") @Nullable String failUrl,
               @Nullable BridgeCallback callback);

    /**
     * 是否安装了分享目标应用
     *
     * @param tragetType 分享目标app
     * @return 是否已安装
     */
    @BridgeMethod("isAppInstalled")
    boolean isAppInstalled(@NotNull Activity activity,
                               @BridgeParam("isAppInstalled") int tragetType);
}

/*
 * Gives game code a static entry point: nearly every method forwards unchanged to the singleton
 * XDCommonCore.Companion.getInstance(), so all state lives in that core, not here. The private
 * constructor and INSTANCE make this a single-object holder, though the static methods never use
 * that object. Only getVersionName and getAgreementList answer without the core. trackEvent with
 * params is the one forwarder that changes its input, replacing a null map before passing it on.
 */
package com.xd.intl.common;

import kotlin.jvm.JvmStatic;

import android.app.Activity;

import com.xd.intl.common.bean.XDGAgreement;
import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.IExitCallback;
import com.xd.intl.common.callback.WebActionCallback;
import com.xd.intl.common.callback.XDGCaptchaResultCallback;
import com.xd.intl.common.callback.XDGInitCallback;

import java.util.List;
import java.util.Map;

import kotlin.Deprecated;
import kotlin.ReplaceWith;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.Nullable;

import org.jetbrains.annotations.NotNull;

public final class XDGSDK {
    @NotNull
    public static final XDGSDK INSTANCE = new XDGSDK();

    /**
     * Private so INSTANCE is the only object of this class.
     */
    private XDGSDK() {
    }

    /**
     * 获取 SDK 版本
     *
     * @return 返回 6.28.3 ( 6028030 ) 格式的版本号
     */
    @JvmStatic
    @NotNull
    public static final String getVersionName() {
        // A fixed literal; nothing in this class computes it.
        return "6.28.3 ( 6028030 )";
    }

    /**
     * 初始化 SDK
     */
    @JvmStatic
    public static final void init(@Nullable final Activity activity, @Nullable XDGInitCallback callback){
        // Forwards as is; any rules about threading or repeated init belong to XDCommonCore.
        XDCommonCore.Companion.getInstance().init(activity,callback);
    }

    /**
     * 使用配置初始化 SDK
     */
    @JvmStatic
    public static final void initWithConfig(@Nullable Activity activity,@Nullable XDConfig config,@Nullable XDGInitCallback callback){
        // Passes the caller's XDConfig to the core unchanged.
        XDCommonCore.Companion.getInstance().initWithConfig(activity, config, callback);
    }

    @JvmStatic
    public static final boolean isInitialized(){
        // Reports the core's own state; this class keeps no init flag.
        return XDCommonCore.Companion.getInstance().isInitialized();
    }

    @JvmStatic
    public static final void preloadWebPage(@Nullable Activity activity,@Nullable String url) {
        XDCommonCore.Companion.getInstance().preloadWebPage(activity,url);
    }

    @JvmStatic
    public static final void openWebPage(@Nullable Activity activity, @Nullable String url, @Nullable WebActionCallback callback) {
        XDCommonCore.Companion.getInstance().openWebPage(activity,url,callback);
    }

    @JvmStatic
    public static final void showDetailAgreement(@Nullable String agreementUrl) {
        XDCommonCore.Companion.getInstance().showDetailAgreement(agreementUrl);
    }

    /**
     * 获取协议列表（废弃）
     *
     * @return 协议列表
     */
    @JvmStatic
    @Deprecated(message = "Deprecated since XDSDK 6.21.0", replaceWith = @ReplaceWith(expression = "", imports = {}))
    @NotNull
    public static final List<XDGAgreement> getAgreementList() {
        // Returns the result of CollectionsKt.emptyList() without consulting the core, so no agreements
        // are fetched here.
        return CollectionsKt.emptyList();
    }

    @JvmStatic
    public static final void getRegionInfo(@Nullable Callback<XDGRegionInfo> callback) {
        XDCommonCore.Companion.getInstance().getRegionInfo(callback);
    }

    /**
     * 设置语言
     */
    @JvmStatic
    public static final void setLanguage(int languageId) {
        XDCommonCore.Companion.getInstance().setLanguage(languageId);
    }

    @JvmStatic
    public static final void storeReview() {
        XDCommonCore.Companion.getInstance().storeReview();
    }

    @JvmStatic
    public static final void trackUser(@Nullable String custom_user_id) {
        XDCommonCore.Companion.getInstance().trackUser(custom_user_id);
    }

    @JvmStatic
    public static final void trackUser() {
        XDCommonCore.Companion.getInstance().trackUser();
    }

    @JvmStatic
    public static final void trackAchievement() {
        XDCommonCore.Companion.getInstance().trackAchievement();
    }

    @JvmStatic
    public static final void trackRole(@Nullable String server_id, @Nullable String role_id, @Nullable String role_name, int role_level) {
        XDCommonCore.Companion.getInstance().trackRole(server_id, role_id, role_name, role_level);
    }

    @JvmStatic
    public static final void trackEvent(@Nullable String event_name) {
        XDCommonCore.Companion.getInstance().trackEvent(event_name);
    }

    @JvmStatic
    public static final void trackEvent(@Nullable String event_name, @Nullable Map<String, ? extends Object> params) {
        if (params == null) {
            // Replaces a null map with MapsKt.emptyMap() so that null is never forwarded to the core.
            params = MapsKt.emptyMap();
        }
        XDCommonCore.Companion.getInstance().trackEvent(event_name, params);
    }

    @JvmStatic
    public static final void eventCompletedTutorial() {
        XDCommonCore.Companion.getInstance().eventCompletedTutorial();
    }

    @JvmStatic
    public static final void eventCreateRole() {
        XDCommonCore.Companion.getInstance().eventCreateRole();
    }

    @JvmStatic
    public static final void setAFCustomerId(@Nullable String id) {
        XDCommonCore.Companion.getInstance().setAFCustomerId(id);
    }

    @JvmStatic
    public static final void report(@Nullable String server_id, @Nullable String role_id, @Nullable String role_name) {
        // Arguments pass through in the same order.
        XDCommonCore.Companion.getInstance().report(server_id, role_id, role_name);
    }

    @JvmStatic
    public static final void setExitHandler(@Nullable IExitCallback exitCallback) {
        XDCommonCore.Companion.getInstance().setExitHandler(exitCallback);
    }

    @JvmStatic
    public static final void validateWithCaptcha(@Nullable Activity activity, @Nullable String scene, @Nullable XDGCaptchaResultCallback callback) {
        // The scene is forwarded unchanged as the core's second argument.
        XDCommonCore.Companion.getInstance().validateWithCaptcha(activity, scene, callback);
    }
}

/*
 * Gives game code a static entry point: nearly every method forwards unchanged to the singleton
 * XDCommonCore.Companion.getInstance(), so all state lives in that core, not here. The private
 * constructor and INSTANCE make this a single-object holder, though the static methods never use
 * that object. Only getVersionName and getAgreementList answer without the core. trackEvent with
 * params is the one forwarder that changes its input, replacing a null map before passing it on.
 */
package com.xd.intl.common;

import T1.m_2;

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
import kotlin.collections.V_2;

import m2.l_2;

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
    @m_2
    @NotNull
    public static final String getVersionName() {
        // A fixed literal; nothing in this class computes it.
        return "6.28.3 ( 6028030 )";
    }

    /**
     * 初始化 SDK
     */
    @m_2
    public static final void init(@l_2 final Activity activity, @l_2 XDGInitCallback callback){
        // Forwards as is; any rules about threading or repeated init belong to XDCommonCore.
        XDCommonCore.Companion.getInstance().init(activity,callback);
    }

    /**
     * 使用配置初始化 SDK
     */
    @m_2
    public static final void initWithConfig(@l_2 Activity activity,@l_2 XDConfig config,@l_2 XDGInitCallback callback){
        // Passes the caller's XDConfig to the core unchanged.
        XDCommonCore.Companion.getInstance().initWithConfig(activity, config, callback);
    }

    @m_2
    public static final boolean isInitialized(){
        // Reports the core's own state; this class keeps no init flag.
        return XDCommonCore.Companion.getInstance().isInitialized();
    }

    @m_2
    public static final void preloadWebPage(@l_2 Activity activity,@l_2 String url) {
        XDCommonCore.Companion.getInstance().preloadWebPage(activity,url);
    }

    @m_2
    public static final void openWebPage(@l_2 Activity activity, @l_2 String url, @l_2 WebActionCallback callback) {
        XDCommonCore.Companion.getInstance().openWebPage(activity,url,callback);
    }

    @m_2
    public static final void showDetailAgreement(@l_2 String agreementId) {
        XDCommonCore.Companion.getInstance().showDetailAgreement(agreementId);
    }

    /**
     * 获取协议列表（废弃）
     *
     * @return 协议列表
     */
    @m_2
    @Deprecated(message = "Deprecated since XDSDK 6.21.0", replaceWith = @ReplaceWith(expression = "", imports = {}))
    @NotNull
    public static final List<XDGAgreement> getAgreementList() {
        // Returns the result of CollectionsKt.E() without consulting the core, so no agreements
        // are fetched here.
        return CollectionsKt.E();
    }

    @m_2
    public static final void getRegionInfo(@l_2 Callback<XDGRegionInfo> callback) {
        XDCommonCore.Companion.getInstance().getRegionInfo(callback);
    }

    /**
     * 设置语言
     */
    @m_2
    public static final void setLanguage(int languageId) {
        XDCommonCore.Companion.getInstance().setLanguage(languageId);
    }

    @m_2
    public static final void storeReview() {
        XDCommonCore.Companion.getInstance().storeReview();
    }

    @m_2
    public static final void trackUser(@l_2 String custom_user_id) {
        XDCommonCore.Companion.getInstance().trackUser(custom_user_id);
    }

    @m_2
    public static final void trackUser() {
        XDCommonCore.Companion.getInstance().trackUser();
    }

    @m_2
    public static final void trackAchievement() {
        XDCommonCore.Companion.getInstance().trackAchievement();
    }

    @m_2
    public static final void trackRole(@l_2 String role_id, @l_2 String role_name, @l_2 String server_name, int role_level) {
        XDCommonCore.Companion.getInstance().trackRole(role_id, role_name, server_name, role_level);
    }

    @m_2
    public static final void trackEvent(@l_2 String event_name) {
        XDCommonCore.Companion.getInstance().trackEvent(event_name);
    }

    @m_2
    public static final void trackEvent(@l_2 String event_name, @l_2 Map<String, ? extends Object> params) {
        if (params == null) {
            // Replaces a null map with V_2.z() so that null is never forwarded to the core.
            params = V_2.z();
        }
        XDCommonCore.Companion.getInstance().trackEvent(event_name, params);
    }

    @m_2
    public static final void eventCompletedTutorial() {
        XDCommonCore.Companion.getInstance().eventCompletedTutorial();
    }

    @m_2
    public static final void eventCreateRole() {
        XDCommonCore.Companion.getInstance().eventCreateRole();
    }

    @m_2
    public static final void setAFCustomerId(@l_2 String id) {
        XDCommonCore.Companion.getInstance().setAFCustomerId(id);
    }

    @m_2
    public static final void report(@l_2 String event_name, @l_2 String report_type, @l_2 String report_params) {
        // Arguments pass through in the same order; here they are named event_name, report_type
        // and report_params, while ICommonLib names them eventType, adType and eventInfo.
        XDCommonCore.Companion.getInstance().report(event_name, report_type, report_params);
    }

    @m_2
    public static final void setExitHandler(@l_2 IExitCallback exitCallback) {
        XDCommonCore.Companion.getInstance().setExitHandler(exitCallback);
    }

    @m_2
    public static final void validateWithCaptcha(@l_2 Activity activity, @l_2 String extra, @l_2 XDGCaptchaResultCallback callback) {
        // The extra string is forwarded unchanged as the core's second argument.
        XDCommonCore.Companion.getInstance().validateWithCaptcha(activity, extra, callback);
    }
}

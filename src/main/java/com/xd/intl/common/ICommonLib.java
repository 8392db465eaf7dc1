/*
 * Declares the common module's contract: initialization with or without an XDConfig, language, web
 * pages, region lookup, captcha, exit handling, store review, and analytics tracking and
 * reporting. Apart from isInitialized, results come back through callbacks rather than return
 * values.
 */
package com.xd.intl.common;

import android.app.Activity;

import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.IExitCallback;
import com.xd.intl.common.callback.WebActionCallback;
import com.xd.intl.common.callback.XDGCaptchaResultCallback;
import com.xd.intl.common.callback.XDGInitCallback;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

import org.jetbrains.annotations.NotNull;

public interface ICommonLib {

    /**
     * The only method here that returns a value instead of reporting through a callback.
     */
    boolean isInitialized();

    void init(@Nullable Activity activity, @Nullable XDGInitCallback xdgInitCallback);

    void initWithConfig(@Nullable Activity activity, @Nullable XDConfig config, @Nullable XDGInitCallback xdgInitCallback);

    void setLanguage(int lang);

    void preloadWebPage(@Nullable Activity activity, @Nullable String url);

    void openWebPage(@Nullable Activity activity, @Nullable String url, @Nullable WebActionCallback callback);

    void getRegionInfo(@Nullable Callback<XDGRegionInfo> callback);

    void setAFCustomerId(@Nullable String id);

    void report(@Nullable String serverId, @Nullable String roleId, @Nullable String roleName);

    void setExitHandler(@Nullable IExitCallback iExitCallback);

    void validateWithCaptcha(@Nullable Activity activity, @Nullable String scene,
                             @Nullable XDGCaptchaResultCallback callback);

    void eventCompletedTutorial();

    void eventCreateRole();

    void showDetailAgreement(@Nullable String agreementUrl);

    void trackUser(@Nullable String custom_user_id);

    void trackAchievement();

    void trackRole(@Nullable String server_id, @Nullable String role_id, @Nullable String role_name, int role_level);

    void trackEvent(@Nullable String event_name);

    void trackEvent(@Nullable String event_name, @NotNull Map<String, ? extends Object> params);

    void storeReview();

    void trackUser();
}

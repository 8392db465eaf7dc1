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

import m2.l_2;

import org.jetbrains.annotations.NotNull;

public interface ICommonLib {

    /**
     * The only method here that returns a value instead of reporting through a callback.
     */
    boolean isInitialized();

    void init(@l_2 Activity activity, @l_2 XDGInitCallback xdgInitCallback);

    void initWithConfig(@l_2 Activity activity, @l_2 XDConfig config, @l_2 XDGInitCallback xdgInitCallback);

    void setLanguage(int lang);

    void preloadWebPage(@l_2 Activity activity, @l_2 String url);

    void openWebPage(@l_2 Activity activity, @l_2 String url, @l_2 WebActionCallback callback);

    void getRegionInfo(@l_2 Callback<XDGRegionInfo> callback);

    void setAFCustomerId(@l_2 String id);

    void report(@l_2 String eventType, @l_2 String adType, @l_2 String eventInfo);

    void setExitHandler(@l_2 IExitCallback iExitCallback);

    void validateWithCaptcha(@l_2 Activity activity, @l_2 String params,
                             @l_2 XDGCaptchaResultCallback callback);

    void eventCompletedTutorial();

    void eventCreateRole();

    void showDetailAgreement(@l_2 String agreementId);

    void trackUser(@l_2 String custom_user_id);

    void trackAchievement();

    void trackRole(@l_2 String role_id, @l_2 String role_name, @l_2 String server_name, int role_level);

    void trackEvent(@l_2 String event_name);

    void trackEvent(@l_2 String event_name, @NotNull Map<String, ? extends Object> params);

    void storeReview();

    void trackUser();
}

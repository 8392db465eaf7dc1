/*
 * Records the init, region, web page and captcha results that XDGCommonUE passes to the engine,
 * one EngineCallbacks entry per call, each named after the native it replaces.
 */
package com.xd.example;

import com.xd.XDGCommonUE;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.utils.GsonUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of XDGCommonUE's natives. */
@Implements(XDGCommonUE.class)
public class ShadowXDGCommonUE {
    @Implementation
    protected static void onInitSDKCompleted(boolean isSuccess, String message, int callbackID) {
        EngineCallbacks.receive("onInitSDKCompleted", isSuccess, message, callbackID);
    }

    @Implementation
    protected static void onGetRegionInfoCompleted(XDGRegionInfo xdgRegionInfo, XDGError error, int callbackID) {
        // Region info is recorded as its Gson JSON so that its fields show in the string; the
        // error is recorded as the object itself and appears through its toString.
        EngineCallbacks.receive("onGetRegionInfoCompleted", GsonUtils.obj2Json(xdgRegionInfo), error, callbackID);
    }

    @Implementation
    protected static void onOpenWebPageCompleted(int finishReason, String reason, int unicallbackId) {
        EngineCallbacks.receive("onOpenWebPageCompleted", finishReason, reason, unicallbackId);
    }

    @Implementation
    protected static void onValidateWithCaptchaCompleted(String result, XDGError e, int callbackId) {
        EngineCallbacks.receive("onValidateWithCaptchaCompleted", result, e, callbackId);
    }
}

/*
 * Exposes XDGSDK common features to native code: initialization, language, analytics tracking,
 * region info, web pages, captcha, agreement and environment settings, and request-signing
 * helpers. Calls that show UI or initialize the SDK are posted to the main looper, while tracking,
 * settings and queries run on the caller's thread. Asynchronous results return through static
 * native methods carrying the caller's callback id. A separate lifecycle pair records the
 * landscape screen size in onCreate and applies it to a view in onResume through shared static
 * fields.
 */
package com.xd;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.base.Lang;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.WebActionCallback;
import com.xd.intl.common.callback.XDGCaptchaResultCallback;
import com.xd.intl.common.callback.XDGInitCallback;
import com.xd.intl.common.net.CommonParameterManager;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.FileUtils;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.common.utils.Res;

import java.util.Map;

public class XDGCommonUE {
    public static Activity tmpActivity;
    private static void print(String info){
        Log.i("==XDGSDK==C", info);
    }

    //初始化回调
    public static native void onInitSDKCompleted(boolean isSuccess, String message, int callbackID);
    // 初始化 SDK
    public static void initSDK(final Activity activity, final int callbackID) {
        // Init runs on the main thread; the native completion receives the SDK's success flag and
        // message together with callbackID.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XDGSDK.init(activity, new XDGInitCallback() {
                    @Override
                    public void initCallback(boolean isSuccess, String message) {
                        onInitSDKCompleted(isSuccess, message, callbackID);
                    }


                });
            }
        });
    }

    //是否初始化成功
    public static boolean isInitialized() {
        // Answered synchronously on the caller's thread, so it can be polled after initSDK has
        // been posted.
        return XDGSDK.isInitialized();
    }

    //XDGSDK 版本号
    public static String getSDKVersionName() {
        String versionName = XDGSDK.getVersionName();
        print("点击 getSDKVersionName: " + versionName);
        return versionName;
    }

    //配置文件内容
    public static String getXDConfigJsonStr(Activity activity) {
        // The asset file name is fetched from EnvHelper at call time, and the JSON text is
        // returned as read.
        return FileUtils.getJsonFromAssetsFile(activity, EnvHelper.getConfigFileName());
    }

    //设置SDK语言
    public static void setLanguage(int language) {
        print("点击设置语言:" + language);
        XDGSDK.setLanguage(language);
    }

    // 获取当前SDK语言
    public static int getLanguage() {
        // Converts the SDK's current language from Res into the integer code computed by
        // Lang.getLangType.
        return Lang.getLangType(Res.INSTANCE.getLang());
    }

    // 进入评价页面
    public static void storeReview() {
        print("点击 storeReview");
        XDGSDK.storeReview();
    }

    //埋点通用上传事件
    public static void trackEvent(String eventName, Map<String, Object> eventParams) {
        // eventParams is handed to the SDK as is; only the event name is logged.
        print("点击trackEvent" + eventName);
        XDGSDK.trackEvent(eventName, eventParams);
    }

    //埋点发送角色数据
    public static void trackRole(String serverId, String roleId, String roleName, int level) {
        print("点击 trackUser:"+serverId+" roleId:"+roleId+" roleName:"+roleName+" level:"+level);
        XDGSDK.trackRole(serverId, roleId, roleName, level);
    }

    //埋点用户登录了
    public static void trackUser() {
        print("点击trackUser");
        XDGSDK.trackUser();
    }

    //埋点用户登录了（指定用户）
    public static void trackUser(String userId) {
        print("点击trackUser");
        XDGSDK.trackUser(userId);
    }

    //埋点完成了新手教程
    public static void eventCompletedTutorial() {
        print("点击eventCompletedTutorial");
        XDGSDK.eventCompletedTutorial();
    }

    //埋点创建角色
    public static void eventCreateRole() {
        print("点击eventCreateRole");
        XDGSDK.eventCreateRole();
    }

    //埋点达成某个游戏里的成就
    public static void trackAchievement() {
        print("点击trackAchievement");
        XDGSDK.trackAchievement();
    }

    //埋点上报
    public static void report(String serverId, String roleId, String roleName) {
        print("点击 report:"+serverId+" roleId:"+roleId+" roleName:"+roleName);
        XDGSDK.report(serverId, roleId, roleName);
    }


    //获取区域信息回调
    public static native void onGetRegionInfoCompleted(XDGRegionInfo xdgRegionInfo, XDGError error, int callbackID);
    //获取区域信息
    public static void getRegionInfo(final int callbackID) {
        // Not posted to the main looper; the callback's region info and error are both forwarded
        // unchanged, with no substitute error.
        XDGSDK.getRegionInfo(new Callback<XDGRegionInfo>() {
            @Override
            public void onCallback(XDGRegionInfo info, XDGError e) {
                onGetRegionInfoCompleted(info, e, callbackID);
            }
        });
    }

    public static native void onOpenWebPageCompleted(int finishReason, String reason, int unicallbackId);
    public static void openWebPage(final Activity gameActivity, final String url, final int callbackId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XDGSDK.openWebPage(gameActivity, url, new WebActionCallback() {
                    @Override
                    public void onAction(int finishReason, Map<String, ?> reason) {
                        // The native callback takes a String, so the reason map is serialized to
                        // JSON by GsonUtils before crossing over.
                        onOpenWebPageCompleted(finishReason, GsonUtils.obj2Json(reason), callbackId);
                    }
                });
            }
        });
    }

    public static void preloadWebPage(final Activity gameActivity, final String url) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only starts the preload; no callback is registered, so native code learns
                // nothing of its outcome.
                XDGSDK.preloadWebPage(gameActivity, url);
            }
        });
    }

    public static void setTargetCountryOrRegion(String code) {
        // These EnvHelper setters run synchronously on the caller's thread.
        EnvHelper.setTargetCountryOrRegion(code);
    }

    public static void updateConfigFileName(String fileName) {
        EnvHelper.updateConfigFileName(fileName);
    }

    public static void setAgreementUIEnable(boolean enable) {
        EnvHelper.setAgreementUIEnable(enable);
    }

    //显示详细协议界面
    public static void showDetailAgreement(String agreementUrl) {
        print("调用 showDetailAgreement: " + agreementUrl);
        XDGSDK.showDetailAgreement(agreementUrl);
    }

    //验证码回调
    public static native void onValidateWithCaptchaCompleted(String result, XDGError e, int callbackId);
    //显示验证码界面
    public static void validateWithCaptcha(final Activity gameActivity, final String scene, final int callbackId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Result and error pass to native code unchanged, together with callbackId.
                XDGSDK.validateWithCaptcha(gameActivity, scene, new XDGCaptchaResultCallback() {
                    @Override
                    public void onResult(String result, XDGError e) {
                        onValidateWithCaptchaCompleted(result, e, callbackId);
                    }
                });
            }
        });
    }


    /**
     * -1 means no size has been recorded; onResume acts only once both values are positive.
     */
    private static int width = -1;
    private static int height = -1;

    // 横屏时记录屏幕真实尺寸
    public static void onCreate(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics reports the full display size, including areas such as system bars that
        // getMetrics would leave out.
        display.getRealMetrics(outMetrics);
        Configuration configuration = activity.getResources().getConfiguration();

        // Only a landscape configuration updates the size; in portrait any earlier landscape
        // values stay as they were. E.g. a 2400x1080 landscape display stores width 2400 and
        // height 1080.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = outMetrics.widthPixels;
            height = outMetrics.heightPixels;
        }
    }

    public static void onStop(Activity activity) {

    }

    public static void onResume(View view, Activity activity) {
        // Applies the stored size only when it is landscape-shaped: with the stored 2400x1080 the
        // view's layout params become 2400 by 1080, and a square 1080x1080 also passes because
        // width equals height.
        if (width > 0 && height > 0) {
            if (width >= height) {
                view.getLayoutParams().width = width;
                view.getLayoutParams().height = height;
            }
        }
    }

    public static String getCommonQueryString(String requestPath, long ts) {
        // Both helpers delegate to the CommonParameterManager singleton, passing ts unchanged;
        // giving both the same ts builds the query string and authorization header from one
        // timestamp.
        return CommonParameterManager.getInstance().buildNewRequestUrlString(requestPath, ts);
    }

    public static String getAuthorization(String method, String url, long ts) {
        return CommonParameterManager.getInstance().getRequestAuthorizationHeaderString(method, url, ts);
    }
}

/*
 * The mixed share stack as the engine (XDGShareUE) and Unity (XDGSharingService through the bridge
 * dispatcher) reach it: every platform once with success from the engine and once with a cancel
 * or failure from Unity. Each share runs in the ShareProxyActivity that ShareManager starts; the
 * apps it goes to are played by the test, answering as they would.
 */
package com.xd.sharing.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.google.gson.Gson;
import com.tds.common.bridge.BridgeDispatcher;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.xd.XDGShareUE;
import com.xd.example.EngineCallbacks;
import com.xd.example.OtherApps;
import com.xd.example.ShadowXDGShareUE;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.share.bridge.TwitterShareActivity;
import com.xd.sharing.mix.bridge.ShareProxyActivity;
import com.xd.sharing.mix.bridge.WXShareEntryActivity;
import com.xd.sharing.mix.impl.douyin.DouYinEntryActivity;
import com.xd.sharing.mix.impl.tiktok.TikTokShareActivity;
import com.xd.sharing.mix.unitybridge.XDGSharingService;
import com.xingin.xhssharesdk.core.XhsShareSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tiktokshare.TikTokShareApi;

/**
 * Runs on Robolectric with ShadowXDGShareUE in place, with the com.xd, com.tencent.mm and
 * com.weibo.ssosdk packages instrumented. Engine results are read as nativeOnSuccess[n], where n
 * is the int passed right after the activity in each share_ call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowXDGShareUE.class}, instrumentedPackages = {"com.xd", "com.tencent.mm", "com.weibo.ssosdk"})
public class XDGShareUETest {
    // Per-platform keys loaded into XDConfigManager in setUp. The WeChat answer built later names
    // appid wx1, which matches the wechat app_id here.
    private static final String CONFIG = "{\"wechat\":{\"app_id\":\"wx1\"},\"qq\":{\"app_id\":\"q1\"},"
            + "\"facebook\":{\"app_id\":\"1234\",\"client_token\":\"t\"},\"douyin\":{\"app_id\":\"d1\"},"
            + "\"weibo\":{\"app_key\":\"w1\"},\"tiktok\":{\"client_key\":\"k1\"},\"xhs\":{\"app_id_android\":\"x1\"}}";
    // JSON that Unity receives for a cancelled share. In these tests, each platform's cancel or
    // user-abort code maps to this same value.
    private static final String CANCEL = "{\"code\":60010,\"message\":\"\"}";

    private Activity activity;
    // Path of a three-byte file in the cache dir, written in setUp. Shares use it as the image
    // path or URL.
    private String image;
    private final List<String> unity = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        EngineCallbacks.received.clear();
        BridgeDispatcher.register(XDGSharingService.class);
        // The empty lambda is the completion callback. Nothing waits for it, because the tests
        // start sharing straight after.
        XDConfigManager.getInstance().init(activity, new Gson().fromJson(CONFIG, XDConfig.class), () -> { });
        File file = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        image = file.getPath();
        // FileProvider keeps the roots it read in a static cache; each test has its own data dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Builds {"shareWithType":type followed by args}, so args must be empty or start with a comma.
    // For example, 0 and ",\"scene\":1" give {"shareWithType":0,"scene":1}. It does not idle;
    // proxy() does.
    private void unity(int type, String args) {
        BridgeDispatcher.call(activity, "XDGSharingService", "shareWithType",
                "{\"shareWithType\":" + type + args + "}", unity::add);
    }

    /** Android starts the ShareProxyActivity that ShareManager asked for; the share runs in it. */
    private Activity proxy() {
        // Idling first lets ShareManager's startActivity be recorded. setup() then runs the proxy
        // through its start-up, and the second idle lets it send the platform request.
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareProxyActivity.class.getName(), intent.getComponent().getClassName());
        Activity proxy = Robolectric.buildActivity(ShareProxyActivity.class, intent).setup().get();
        idle();
        return proxy;
    }

    private void answer(Activity proxy, int resultCode, Intent data) {
        // Delivers the result to the latest for-result start of the proxy, then checks that the
        // proxy finishes once it is answered.
        IntentForResult started = shadowOf(proxy).getNextStartedActivityForResult();
        shadowOf(proxy).receiveResult(started.intent, resultCode, data);
        idle();
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void installCheckAndUnknownType() throws Exception {
        // Type 8 checks for the Instagram package: false before the install and true after it.
        assertFalse(XDGShareUE.isAppInstalled(activity, 8));
        OtherApps.install(activity, "com.instagram.android", null);
        assertTrue(XDGShareUE.isAppInstalled(activity, 8));
        // Through the bridge, isAppInstalled returns its value directly from call, so no callback
        // is passed.
        assertEquals(true, BridgeDispatcher.call(activity, "XDGSharingService", "isAppInstalled", "{\"isAppInstalled\":8}", null));
        // An unknown type is answered at once with code -4 and the type in the message.
        unity(99, "");
        assertEquals("[{\"code\":-4,\"message\":\"unsupported share type: 99\"}]", unity.toString());
    }

    /** WeChat's signing certificate, which the WeChat SDK compares the installed app against. */
    private static Signature weChatSignature() throws Exception {
        // The certificate is read out of the SDK's own class file. ISO_8859_1 maps each byte to
        // one char, so the regex can find the hex run starting with that prefix without any
        // decoding errors.
        try (InputStream in = IWXAPI.class.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            Matcher m = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
            assertTrue(m.find());
            return new Signature(m.group());
        }
    }

    /** WeChat answers through the app's wxapi.WXEntryActivity, as its SDK channel sends it. */
    private void weChatAnswers(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token key and the target package let the SDK channel deliver the response to this
        // app's entry activity.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        // The appid in the content has to be wx1, matching the wechat app_id in CONFIG.
        args.content = "weixin://sendresp?appid=wx1";
        args.bundle = bundle;
        MMessageActV2.send(activity, args);
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.xd.intl.common.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        // The answer intent goes to WXShareEntryActivity, whose creation reports the result.
        Robolectric.buildActivity(WXShareEntryActivity.class, answer).create();
        idle();
    }

    @Test
    public void weChat() throws Exception {
        // WeChat is installed with its signing certificate, so the SDK's comparison of the
        // installed app passes.
        OtherApps.install(activity, "com.tencent.mm", null, weChatSignature());
        XDGShareUE.share_WeChat(activity, 1, 0, null, image, null, null, null, null, null, null);
        Activity proxy = proxy();
        // The request goes to the com.tencent.mm package. Nothing is started for a result, because
        // WeChat answers through the entry activity.
        assertEquals("com.tencent.mm", shadowOf(proxy).getNextStartedActivity().getComponent().getPackageName());
        weChatAnswers(0);
        assertEquals("nativeOnSuccess[1]", EngineCallbacks.last("nativeOnSuccess"));
        assertTrue(proxy.isFinishing());

        unity(0, ",\"scene\":1,\"contentText\":\"hello\"");
        proxy();
        // An errCode of -2 is expected to reach Unity as CANCEL.
        weChatAnswers(-2);
        assertEquals("[" + CANCEL + "]", unity.toString());
    }

    @Test
    public void qq() throws Exception {
        OtherApps.install(activity, Tencent.QQ_PACKAGE_NAME, null);
        XDGShareUE.share_QQ(activity, 2, 0, null, image, null, null, null, null, null, null, null);
        // RESULT_OK with no error extras counts as success.
        answer(proxy(), Activity.RESULT_OK, new Intent());
        assertEquals("nativeOnSuccess[2]", EngineCallbacks.last("nativeOnSuccess"));

        unity(1, ",\"scene\":1,\"linkUrl\":\"https://e.com\",\"linkTitle\":\"Game\"");
        // An error code and message in the extras become code -4 with both in the text: "QQ share
        // failed, code: 5, msg: busy".
        answer(proxy(), Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_ERROR_CODE, 5).putExtra(Tencent.EXTRA_ERROR_MSG, "busy"));
        assertEquals("[{\"code\":-4,\"message\":\"QQ share failed, code: 5, msg: busy\"}]", unity.toString());
    }

    @Test
    public void weibo() {
        // Weibo is made present as a service that resolves the sdkidentity action in the default
        // category, rather than as an installed package.
        ComponentName sdk = new ComponentName("com.sina.weibo", "com.sina.weibo.SdkService");
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(sdk);
        IntentFilter identity = new IntentFilter("com.sina.weibo.action.sdkidentity");
        identity.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(sdk, identity);
        XDGShareUE.share_Weibo(activity, 3, "hello", null, null, null, "topic", null, null);
        // A _weibo_resp_errcode of 0 is success. In the Unity case below, 1 is expected to reach
        // Unity as CANCEL.
        answer(proxy(), Activity.RESULT_OK, new Intent().putExtra("_weibo_resp_errcode", 0));
        assertEquals("nativeOnSuccess[3]", EngineCallbacks.last("nativeOnSuccess"));

        unity(2, ",\"contentText\":\"hello\"");
        answer(proxy(), Activity.RESULT_OK, new Intent().putExtra("_weibo_resp_errcode", 1));
        assertEquals("[" + CANCEL + "]", unity.toString());
    }

    /** Douyin answers by starting the Activity the request named. */
    private void douYinAnswers(Activity proxy, int errorCode) {
        Intent request = shadowOf(proxy).getNextStartedActivity();
        assertEquals(DouYinOpenApi.DOUYIN_PACKAGE_NAME, request.getPackage());
        // The answer is addressed to the caller package and the local entry class that the request
        // named, and carries the error code.
        Intent answer = new Intent().setClassName(request.getStringExtra(DouYinOpenApi.EXTRA_CALLER_PACKAGE),
                request.getStringExtra(DouYinOpenApi.EXTRA_CALLER_LOCAL_ENTRY)).putExtra(DouYinOpenApi.EXTRA_ERROR_CODE, errorCode);
        Robolectric.buildActivity(DouYinEntryActivity.class, answer).create();
        idle();
    }

    @Test
    public void douYin() throws Exception {
        OtherApps.install(activity, DouYinOpenApi.DOUYIN_PACKAGE_NAME, null);
        XDGShareUE.share_DouYin(activity, 4, "hello", image, null, null);
        douYinAnswers(proxy(), 0);
        assertEquals("nativeOnSuccess[4]", EngineCallbacks.last("nativeOnSuccess"));

        // imageData carries the image as Base64 bytes instead of a path.
        unity(3, ",\"imageData\":\"AQID\"");
        douYinAnswers(proxy(), -5);
        // No error message extra is sent, so the text ends in "msg: null".
        assertEquals("[{\"code\":-4,\"message\":\"DouYin share failed, code: -5, msg: null\"}]", unity.toString());
    }

    /** Xiaohongshu answers with a broadcast to the action the request named. */
    private void xhsAnswers(Activity proxy, int errorCode) {
        Intent request = shadowOf(proxy).getNextStartedActivity();
        // The broadcast must echo the request's session id, along with the error code.
        activity.sendBroadcast(new Intent(request.getStringExtra(XhsShareSdk.EXTRA_RESULT_ACTION))
                .putExtra(XhsShareSdk.EXTRA_SESSION_ID, request.getStringExtra(XhsShareSdk.EXTRA_SESSION_ID))
                .putExtra(XhsShareSdk.EXTRA_ERROR_CODE, errorCode));
        idle();
    }

    @Test
    public void xhs() throws Exception {
        OtherApps.install(activity, "com.xingin.xhs", null);
        XDGShareUE.share_XHS(activity, 5, "Title", "hello", image, null, null);
        xhsAnswers(proxy(), 0);
        assertEquals("nativeOnSuccess[5]", EngineCallbacks.last("nativeOnSuccess"));

        unity(4, ",\"imageUrl\":\"" + image + "\"");
        // This error code is expected to reach Unity as CANCEL.
        xhsAnswers(proxy(), -20400003);
        assertEquals("[" + CANCEL + "]", unity.toString());

        // an empty video path is no video: the note carries the image alone
        XDGShareUE.share_XHS(activity, 7, "Title", "hello", image, null, "");
        Intent note = shadowOf(proxy()).getNextStartedActivity();
        assertEquals("image/*", note.getType());
        assertEquals(1, note.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void tapTap() throws Exception {
        // TapTap is installed with a handler for ACTION_SEND_MULTIPLE.
        OtherApps.install(activity, "com.taptap", Intent.ACTION_SEND_MULTIPLE);
        XDGShareUE.share_TapTap(activity, 6, "Title", "hello", image, null, "app1", "g1", "h1", null);
        Activity proxy = proxy();
        // The request goes to the com.taptap package, and success is reported without any answer
        // from TapTap.
        assertEquals("com.taptap", shadowOf(proxy).getNextStartedActivity().getPackage());
        assertEquals("nativeOnSuccess[6]", EngineCallbacks.last("nativeOnSuccess"));

        // Once the package is removed, the proxy still starts, and it reports code -3 "TapTap is
        // not installed".
        shadowOf(activity.getPackageManager()).deletePackage("com.taptap");
        unity(5, ",\"title\":\"Title\",\"tapAppId\":\"app1\"");
        proxy();
        assertEquals("[{\"code\":-3,\"message\":\"TapTap is not installed\"}]", unity.toString());
    }

    /** TikTok answers by starting the Activity the request named. */
    private void tikTokAnswers(Activity proxy, int errorCode) {
        Intent request = shadowOf(proxy).getNextStartedActivity();
        // The answer is addressed to the caller package and the result activity named in the
        // request.
        Intent answer = new Intent().setClassName(request.getStringExtra(TikTokShareApi.EXTRA_CALLER_PACKAGE),
                request.getStringExtra(TikTokShareApi.EXTRA_RESULT_ACTIVITY)).putExtra(TikTokShareApi.EXTRA_ERROR_CODE, errorCode);
        Robolectric.buildActivity(TikTokShareActivity.class, answer).create();
        idle();
    }

    @Test
    public void tikTok() throws Exception {
        OtherApps.install(activity, "com.zhiliaoapp.musically", null);
        XDGShareUE.share_TikTok(activity, 7, "hello", null, null, image);
        tikTokAnswers(proxy(), 0);
        assertEquals("nativeOnSuccess[7]", EngineCallbacks.last("nativeOnSuccess"));

        unity(6, ",\"imageUrl\":\"" + image + "\"");
        // This error code is expected to reach Unity as CANCEL.
        tikTokAnswers(proxy(), 20013);
        assertEquals("[" + CANCEL + "]", unity.toString());
    }

    /** Facebook's share dialog answers through the Activity result its SDK reads. */
    private void facebookAnswers(Activity proxy, boolean posted) {
        IntentForResult dialog = shadowOf(proxy).getNextStartedActivityForResult();
        Bundle result = new Bundle();
        result.putString("post_id", "1");
        // A post answers with RESULT_OK and a post_id. Otherwise it answers with RESULT_CANCELED
        // and a cancel exception, which the SDK reads as a cancel.
        shadowOf(proxy).receiveResult(dialog.intent, posted ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(dialog.intent, posted ? result : null,
                        posted ? null : new FacebookOperationCanceledException()));
        idle();
    }

    @Test
    public void facebook() {
        // Only a link and a quote are given. The SDK keys come from the facebook entry in CONFIG.
        XDGShareUE.share_Facebook(activity, 8, null, null, null, "https://example.com/game", "Come play");
        facebookAnswers(proxy(), true);
        assertEquals("nativeOnSuccess[8]", EngineCallbacks.last("nativeOnSuccess"));

        unity(7, ",\"linkUrl\":\"https://example.com/game\"");
        facebookAnswers(proxy(), false);
        assertEquals("[" + CANCEL + "]", unity.toString());
    }

    @Test
    public void instagram() throws Exception {
        OtherApps.install(activity, "com.instagram.android", Intent.ACTION_SEND);
        // The system's chooser takes the chooser intent.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooser, choose);
        XDGShareUE.share_Instagram(activity, 9, null, image, null, null);
        // RESULT_OK from the chooser counts as success, and RESULT_CANCELED below reaches Unity as
        // CANCEL.
        answer(proxy(), Activity.RESULT_OK, null);
        assertEquals("nativeOnSuccess[9]", EngineCallbacks.last("nativeOnSuccess"));

        unity(8, ",\"imageUrl\":\"" + image + "\"");
        answer(proxy(), Activity.RESULT_CANCELED, null);
        assertEquals("[" + CANCEL + "]", unity.toString());
    }

    @Test
    public void line() throws Exception {
        OtherApps.install(activity, "jp.naver.line.android", Intent.ACTION_SEND);
        XDGShareUE.share_Line(activity, 10, "hello", null, null, "https://example.com");
        Activity proxy = proxy();
        // The share wraps the LINE intent in a chooser, so the text is read from EXTRA_INTENT.
        // peek leaves the start in place for answer() to take. The text is the message, a space,
        // then the URL.
        Intent text = shadowOf(proxy).peekNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello https://example.com", text.getStringExtra(Intent.EXTRA_TEXT));
        answer(proxy, Activity.RESULT_OK, null);
        assertEquals("nativeOnSuccess[10]", EngineCallbacks.last("nativeOnSuccess"));

        // Without LINE, the proxy reports code -3 "Line is not installed" without starting
        // anything for a result.
        shadowOf(activity.getPackageManager()).deletePackage("jp.naver.line.android");
        unity(9, ",\"contentText\":\"hello\"");
        proxy();
        assertEquals("[{\"code\":-3,\"message\":\"Line is not installed\"}]", unity.toString());
    }

    /** TwitterShareActivity composes the tweet in the Twitter app, which answers it. */
    private void twitterAnswers(Activity proxy, int resultCode) {
        // The proxy starts TwitterShareActivity, which then starts the Twitter app for a result.
        // The resultCode given here decides between success and CANCEL.
        Intent started = shadowOf(proxy).getNextStartedActivity();
        TwitterShareActivity twitter = Robolectric.buildActivity(TwitterShareActivity.class, started).create().get();
        IntentForResult composer = shadowOf(twitter).getNextStartedActivityForResult();
        assertEquals("com.twitter.android", composer.intent.getComponent().getPackageName());
        shadowOf(twitter).receiveResult(composer.intent, resultCode, null);
        idle();
    }

    @Test
    public void twitter() throws Exception {
        OtherApps.install(activity, "com.twitter.android", Intent.ACTION_SEND);
        XDGShareUE.share_Twitter(activity, 11, "hello", null, null, "https://example.com");
        twitterAnswers(proxy(), Activity.RESULT_OK);
        assertEquals("nativeOnSuccess[11]", EngineCallbacks.last("nativeOnSuccess"));

        unity(10, ",\"imageUrl\":\"" + image + "\"");
        twitterAnswers(proxy(), Activity.RESULT_CANCELED);
        assertEquals("[" + CANCEL + "]", unity.toString());
    }
}

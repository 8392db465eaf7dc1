/*
 * Web pay and the CN region's pay channels from XDGPaymentUE: the checkout, then Alipay or WeChat
 * Pay (the Alipay app played by the tests' PayTask, WeChat by an installed package answering
 * through the WeChat SDK's channel), and web pay's return through the redirect or the
 * player coming back.
 */
package com.xd.intl.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.xd.XDGPaymentUE;
import com.xd.example.EngineCallbacks;
import com.xd.example.OtherApps;
import com.xd.example.SdkServer;
import com.xd.example.ShadowXDGPaymentUE;
import com.xd.intl.payment.impl.alipay.AlipayTaskActivity;
import com.xd.intl.payment.impl.wechatpay.WXPayEntryActivity;
import com.xd.intl.payment.ui.CheckoutDialogFragment;
import com.xd.intl.payment.ui.PaymentResultConfirmDialogFragment;
import com.xd.intl.payment.ui.WebPayActivity;
import com.xd.stubserver.PaymentRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also instruments com.tencent.mm, so the WeChat SDK's own classes run inside Robolectric and send
 * their intents through its shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowXDGPaymentUE.class}, instrumentedPackages = {"com.xd", "com.tencent.mm"})
public class CnPaymentTest {
    // The config passed to PaymentSdk.start sets region CN, a web pay URL and a WeChat app id. Its
    // client_id also makes the web pay redirect scheme: "xd" + "xd-example-client" gives
    // "xdxd-example-client".
    private static final String CN_CONFIG = "{\"client_id\":\"xd-example-client\",\"region_type\":\"CN\","
            + "\"web_pay_url\":\"https://webpay.example/pay\",\"wechat\":{\"app_id\":\"wx-example-app\"}}";
    private Activity activity;

    @Before
    public void setUp() {
        // Both are cleared before start, so PayTask.orders.get(0) in a test is that test's first
        // Alipay order.
        EngineCallbacks.received.clear();
        PayTask.orders.clear();
        activity = PaymentSdk.start(CN_CONFIG);
        // The catalogue price of 6.0 CNY is what the checkout later shows as "¥6.00".
        SdkServer.payment.addProduct("gems_60", "60 gems", 6.0, "CNY");
        // The WeChat id set here comes back as the appId of the WeChat pay request.
        SdkServer.payment.setChannelAppIds("wx-example-app", "alipay-example-app");
    }

    // Idles the main looper and server work until the callback is recorded, then returns its
    // latest record.
    private static String await(String callback) {
        SdkServer.idleUntil(() -> EngineCallbacks.last(callback) != null);
        return EngineCallbacks.last(callback);
    }

    // The order the server recorded most recently, which is the one the test just placed.
    private static Map<String, Object> lastOrder() {
        List<Map<String, Object>> orders = SdkServer.payment.orders();
        return orders.get(orders.size() - 1);
    }

    /** Pays through the checkout's channel row at that index; answers the activity the channel started. */
    private Intent checkout(int callbackId, int channel) {
        // Each call places a new order for gems_60 at 6 under the given callback id. The tests use
        // row 0 for Alipay and row 1 for WeChat.
        XDGPaymentUE.pay("cn-order", "gems_60", "60 gems", 6f, "role-1", "server-1", "ext", callbackId);
        SdkServer.idleUntil(() -> PaymentSdk.dialog(activity, CheckoutDialogFragment.TAG) != null);
        ViewGroup root = (ViewGroup) PaymentSdk.dialog(activity, CheckoutDialogFragment.TAG).getView();
        ((ViewGroup) root.findViewById(PaymentResources.id.ll_pay_channel_container)).getChildAt(channel).performClick();
        root.findViewById(PaymentResources.id.btn_pay_confirm).performClick();
        SdkServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Taking the started intent off the queue makes the next checkout's peek wait for its own
        // activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void alipayPaysAndCancels() {
        // AlipayTaskActivity is built from the checkout's intent, and PayTask answers in place of
        // the Alipay app. A success reports code 0 and a null message.
        Robolectric.buildActivity(AlipayTaskActivity.class, checkout(21, 0)).setup();
        assertEquals("onPayCallBack[0, null, 21]", await("onPayCallBack"));
        assertEquals("Alipay", lastOrder().get("payChannel"));
        // The order string sent to Alipay is URL-encoded: %22 is a quote and %3A a colon, so this
        // finds out_trade_no":" followed by the server's trade number.
        assertTrue(PayTask.orders.get(0).contains("out_trade_no%22%3A%22" + lastOrder().get("tradeNo")));

        // 6001 is set only while the second activity is set up, then put back to 9000 so later
        // payments succeed. This channel reports the cancel as code 1 with its own message, not
        // the English "user cancel" the others use.
        PayTask.resultStatus = "6001";
        Robolectric.buildActivity(AlipayTaskActivity.class, checkout(22, 0)).setup();
        PayTask.resultStatus = "9000";
        assertEquals("onPayCallBack[1, 用户取消, 22]", await("onPayCallBack"));
    }

    /** WeChat's signing certificate, which the WeChat SDK compares the installed app against. */
    private static Signature weChatSignature() throws Exception {
        // Reads the SDK class file as ISO-8859-1, so each byte is one char, then finds a hex run
        // starting with that prefix. The assert fails the test if none is found.
        try (InputStream in = IWXAPI.class.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            Matcher m = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
            assertTrue(m.find());
            return new Signature(m.group());
        }
    }

    @Test
    public void weChatPayPaysAndCancels() throws Exception {
        // Installs a com.tencent.mm package signed with that value, so the WeChat SDK accepts it
        // as the WeChat app.
        OtherApps.install(activity, "com.tencent.mm", null, weChatSignature());
        // The WeChat app names the activity that takes pay requests.
        Bundle weChatMetaData = new Bundle();
        weChatMetaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntryActivity");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.tencent.mm").applicationInfo.metaData = weChatMetaData;
        // Pays twice under callback id 23: first WeChat answers OK, then it answers user cancel.
        // The final assertion expects both, in that order.
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL}) {
            Intent toWeChat = checkout(23, 1);
            assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
            PayReq request = new PayReq();
            request.fromBundle(toWeChat.getExtras());
            assertEquals("wx-example-app", request.appId);
            // The prepay id the server hands to WeChat is "wx" followed by the order's trade
            // number.
            assertEquals("wx" + lastOrder().get("tradeNo"), request.prepayId);

            // WeChat answers through the app's wxapi.WXPayEntryActivity, as its SDK channel sends it.
            PayResp response = new PayResp();
            response.errCode = errCode;
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.bundle = new Bundle();
            response.toBundle(args.bundle);
            // These Args fields are what the SDK channel needs to address the answer to the app's
            // wxapi.WXPayEntryActivity, with the appid in the content URI.
            args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
            args.targetPkgName = activity.getPackageName();
            args.targetClassName = activity.getPackageName() + ".wxapi.WXPayEntryActivity";
            args.content = "weixin://sendresp?appid=wx-example-app";
            MMessageActV2.send(activity, args);
            Intent answer = shadowOf(activity).getNextStartedActivity();
            // The answer resolves to an activity whose targetActivity is WXPayEntryActivity, so
            // the app declares the wxapi entry as an alias.
            assertEquals(WXPayEntryActivity.class.getName(), activity.getPackageManager().resolveActivity(answer, 0).activityInfo.targetActivity);
            Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        }
        // Because setUp cleared the record, these two callbacks are the only ones received.
        assertEquals("[onPayCallBack[0, null, 23], onPayCallBack[1, user cancel, 23]]", EngineCallbacks.received.toString());
    }

    @Test
    public void payWithProductTakesTheCatalogueAndClosingCheckoutCancels() {
        // payWithProduct takes name and price from the catalogue, so 6.0 CNY shows as "¥6.00".
        // Closing the checkout reports onError as "1:user cancel", not onPayCallBack.
        XDGPaymentUE.payWithProduct("cn-order-2", "gems_60", "role-1", "server-1", "ext", 24);
        SdkServer.idleUntil(() -> PaymentSdk.dialog(activity, CheckoutDialogFragment.TAG) != null);
        android.view.View checkout = PaymentSdk.dialog(activity, CheckoutDialogFragment.TAG).getView();
        assertEquals("¥6.00", ((android.widget.TextView) checkout.findViewById(PaymentResources.id.tv_price)).getText().toString());
        checkout.findViewById(PaymentResources.id.iv_close).performClick();
        assertEquals("onError[1:user cancel, 24]", await("onError"));
    }

    private ActivityController<WebPayActivity> openWebPay(int callbackId) {
        // Web pay with an empty order id. The SDK starts WebPayActivity, which in turn starts the
        // page whose URI carries the trade number and the redirect scheme.
        XDGPaymentUE.payWithWeb("", "gems_60", "60 gems", 6f, "role-1", "server-1", "ext", callbackId);
        SdkServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ActivityController<WebPayActivity> controller =
                Robolectric.buildActivity(WebPayActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        Uri page = shadowOf(controller.get()).getNextStartedActivity().getData();
        assertEquals(lastOrder().get("tradeNo"), page.getQueryParameter("trade_no"));
        assertEquals("xdxd-example-client://xdcctwebpay", page.getQueryParameter("redirect_uri"));
        return controller;
    }

    @Test
    public void payWithWebAnswersWhenThePageRedirectsBack() {
        ActivityController<WebPayActivity> controller = openWebPay(31);
        // The order is settled as paid before the redirect arrives, so the result the activity
        // checks is PAID.
        SdkServer.payment.settle((String) lastOrder().get("tradeNo"), PaymentRoutes.PAID);
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("xdxd-example-client://xdcctwebpay?status=paid"));
        // The redirect URI resolves to WebPayActivity itself, so newIntent is how the page's
        // return reaches it.
        assertEquals(WebPayActivity.class.getName(),
                activity.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        controller.newIntent(redirect);
        assertEquals("onPayCallBack[0, null, 31]", await("onPayCallBack"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void payWithWebAsksWhenThePlayerComesBackUnpaid() {
        ActivityController<WebPayActivity> controller = openWebPay(32);
        // Goes to the background and back without a redirect, which makes the activity ask the
        // player about the result.
        controller.pause().stop().restart().start().resume();
        SdkServer.idleUntil(() -> PaymentSdk.dialog(controller.get(), PaymentResultConfirmDialogFragment.TAG) != null);
        PaymentSdk.dialog(controller.get(), PaymentResultConfirmDialogFragment.TAG).getView()
                .findViewById(PaymentResources.id.tv_cancel_button).performClick();
        assertEquals("onPayCallBack[1, user cancel, 32]", await("onPayCallBack"));
        // Cancelling from that dialog leaves the server order OPEN.
        assertEquals(PaymentRoutes.OPEN, lastOrder().get("status"));
    }
}

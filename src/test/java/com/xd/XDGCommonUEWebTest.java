/*
 * Robolectric tests of the web-based entry points of XDGCommonUE: web pages with their JavaScript
 * bridge, custom tabs, preloading, captcha, region info, the report and agreement pages, and
 * permission requests. Tests play the page side by passing JSON messages to the bridge object in
 * the web view. They then run the main looper and read the engine callbacks, recorded as
 * name[args] strings, from EngineCallbacks. SDK buttons keep an anti-shake interval between taps,
 * so setUp clears the last tap time and later() moves the clock on between opens.
 */
package com.xd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.xd.example.EngineCallbacks;
import com.xd.example.SdkServer;
import com.xd.example.ShadowXDGCommonUE;
import com.xd.intl.common.R;
import com.xd.intl.common.XDCommonCore;
import com.xd.intl.common.base.ICommonJSInterface;
import com.xd.intl.common.permission.XDPermissionManager;
import com.xd.intl.common.ui.WebFuncCustomTabActivity;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.web.WebRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXDGCommonUE.class, instrumentedPackages = "com.xd")
public class XDGCommonUEWebTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Each test is a new start of the game: the init flag and the last tap are process state.
        ReflectionHelpers.setField(XDCommonCore.Companion.getInstance(), "initialized", false);
        ReflectionHelpers.setStaticField(CheckClickHelper.class, "lastClickTime", 0L);
        EngineCallbacks.received.clear();
        SdkServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        XDGCommonUE.setAgreementUIEnable(true);
        // Cleared again, so a tap time left by this test does not carry into the next one.
        ReflectionHelpers.setStaticField(CheckClickHelper.class, "lastClickTime", 0L);
    }

    /**
     * Inits without the agreement dialog using callback id 0, and fails the test unless init
     * succeeds.
     */
    private void initSDK() {
        XDGCommonUE.setAgreementUIEnable(false);
        XDGCommonUE.initSDK(activity, 0);
        SdkServer.idleUntil(() -> EngineCallbacks.last("onInitSDKCompleted") != null);
        assertEquals("onInitSDKCompleted[true, , 0]", EngineCallbacks.last("onInitSDKCompleted"));
    }

    /** The next tap on an SDK button, past the anti-shake interval. */
    private static void later() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    private static void idle() {
        // Runs the tasks due on the main looper, such as fragment transactions and posted
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View dialogView(String tag) {
        // Idles first so that pending adds and removals of the dialog have run; null means the
        // dialog is gone.
        idle();
        Fragment dialog = activity.getFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : dialog.getView();
    }

    private static WebView webView(View dialog) {
        return dialog.findViewById(R.id.web_container);
    }

    /** Plays the page: a message to the JavaScript object the SDK adds to the web view. */
    private static void page(View dialog, String message) {
        ((ICommonJSInterface) shadowOf(webView(dialog)).getJavascriptInterface("xd_android")).methodInvoke(message);
        idle();
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole response body as UTF-8; try-with-resources closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void webPageServesItsFunctionsAndReportsHowItEnded() {
        // An empty URL ends at once with code 0, no data and callback id 1.
        XDGCommonUE.openWebPage(activity, "", 1);
        idle();
        assertEquals("onOpenWebPageCompleted[0, null, 1]", EngineCallbacks.last("onOpenWebPageCompleted"));

        String base = SdkServer.start().baseUrl();
        // Moves past the tap interval, so this open counts as a new tap.
        later();
        XDGCommonUE.openWebPage(activity, base + "/agreements/terms", 2);
        View page = dialogView("WebRequest");
        assertEquals(base + "/agreements/terms", shadowOf(webView(page)).getLastLoadedUrl());

        // A request message: the page asks the SDK to call the config API with these params and
        // names callbackId 5 for the answer.
        page(page, "{\"name\":\"request\",\"callbackId\":5,\"data\":{\"url\":\"" + base
                + "/api/init/v1/config\",\"params\":{\"client_id\":\"xd-example-client\"}}}");
        SdkServer.idleUntil(() -> shadowOf(webView(page)).getLastEvaluatedJavascript() != null);
        String answer = shadowOf(webView(page)).getLastEvaluatedJavascript();
        // The answer goes back into the page through window._xd_jsbridge.callback with the same
        // callbackId, and the API's response is wrapped with success true.
        assertTrue(answer, answer.startsWith("window._xd_jsbridge.callback({\"callbackId\":5,\"response\":{\"data\":{\"code\":0,"));
        assertTrue(answer, answer.endsWith(",\"data\":{}},\"success\":true}})"));
        // Serving a request does not end the page: the last completion is still the one for id 1.
        assertEquals("onOpenWebPageCompleted[0, null, 1]", EngineCallbacks.last("onOpenWebPageCompleted"));

        // action_close ends the page with code 1 and passes its data to the engine as JSON under
        // callback id 2; the dialog is then removed.
        page(page, "{\"name\":\"action_close\",\"data\":{\"result\":\"done\"}}");
        assertEquals("onOpenWebPageCompleted[1, {\"result\":\"done\"}, 2]", EngineCallbacks.last("onOpenWebPageCompleted"));
        assertNull(dialogView("WebRequest"));

        later();
        XDGCommonUE.openWebPage(activity, base + "/agreements/terms", 3);
        // The close button ends the page with code 0 and no data.
        dialogView("WebRequest").findViewById(R.id.iv_close).performClick();
        idle();
        assertEquals("onOpenWebPageCompleted[0, null, 3]", EngineCallbacks.last("onOpenWebPageCompleted"));
    }

    @Test
    public void pageOpensACustomTabThatEndsWhenThePlayerComesBack() {
        initSDK();
        XDGCommonUE.openWebPage(activity, "https://game.example/events", 1);
        // openCustomTab starts WebFuncCustomTabActivity. On setup, that activity opens the URL as
        // an ACTION_VIEW intent carrying the custom tabs session extra.
        page(dialogView("WebRequest"), "{\"name\":\"openCustomTab\",\"callbackId\":1,\"data\":{\"url\":\"https://game.example/help\"}}");
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebFuncCustomTabActivity.class.getName(), start.getComponent().getClassName());

        ActivityController<WebFuncCustomTabActivity> tab = Robolectric.buildActivity(WebFuncCustomTabActivity.class, start).setup();
        Intent view = shadowOf(tab.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://game.example/help", view.getDataString());
        assertTrue(view.hasExtra("android.support.customtabs.extra.SESSION"));
        assertTrue(!tab.get().isFinishing());
        // The player leaves for the tab and comes back through pause, stop, restart, start and
        // resume; the activity finishes only after that.
        tab.pause().stop().restart().start().resume();
        assertTrue(tab.get().isFinishing());
    }

    @Test
    public void preloadLoadsThePageInTheBackground() {
        XDGCommonUE.preloadWebPage(activity, "https://game.example/events");
        idle();
        // WebRequest's static preloadedPage holds the preloaded web view, which has already loaded
        // the URL.
        WebView preloaded = ReflectionHelpers.getStaticField(WebRequest.class, "preloadedPage");
        assertEquals("https://game.example/events", shadowOf(preloaded).getLastLoadedUrl());
    }

    @Test
    public void captchaPageHandsTheTicketToTheEngine() throws Exception {
        initSDK();
        XDGCommonUE.validateWithCaptcha(activity, "login", 7);
        idle();
        View captcha = dialogView("CaptchaDialogFragment");
        String url = shadowOf(webView(captcha)).getLastLoadedUrl();
        Uri uri = Uri.parse(url);
        // The captcha page is the server's /captcha, with the scene and the client id in the
        // query.
        assertEquals(SdkServer.start().baseUrl() + "/captcha", url.substring(0, url.indexOf('?')));
        assertEquals("login", uri.getQueryParameter("scene"));
        assertEquals("xd-example-client", uri.getQueryParameter("clientId"));

        // The ticket is taken from the data-ticket attribute of the page the server returns.
        Matcher ticket = Pattern.compile("data-ticket=\"([^\"]+)\"").matcher(fetch(url));
        assertTrue(ticket.find());
        // The page first reports that it has loaded, then reports success with the ticket. The
        // ticket reaches the engine as the result, with no error and callback id 7.
        page(captcha, "{\"name\":\"action_loaded\"}");
        page(captcha, "{\"name\":\"action_captchaSuccess\",\"data\":\"" + ticket.group(1) + "\"}");
        assertEquals("onValidateWithCaptchaCompleted[" + ticket.group(1) + ", null, 7]",
                EngineCallbacks.last("onValidateWithCaptchaCompleted"));
    }

    @Test
    public void captchaClosedByThePlayerOrThePageIsCancelled() {
        // A cancellation is XDGError code 60010, User cancelled, paired with an empty ticket.
        String cancelled = "XDGError{code=60010, msg='User cancelled', detailDebugMsg='User cancelled', errorDataMap=null}";
        initSDK();
        XDGCommonUE.validateWithCaptcha(activity, "login", 8);
        idle();
        // Closing by the button and closing by the page's action_close both cancel; later() lets
        // the second open count as a new tap.
        dialogView("CaptchaDialogFragment").findViewById(R.id.iv_close).performClick();
        assertEquals("onValidateWithCaptchaCompleted[, " + cancelled + ", 8]", EngineCallbacks.last("onValidateWithCaptchaCompleted"));

        later();
        XDGCommonUE.validateWithCaptcha(activity, "login", 9);
        idle();
        page(dialogView("CaptchaDialogFragment"), "{\"name\":\"action_close\"}");
        assertEquals("onValidateWithCaptchaCompleted[, " + cancelled + ", 9]", EngineCallbacks.last("onValidateWithCaptchaCompleted"));
        assertNull(dialogView("CaptchaDialogFragment"));
    }

    @Test
    public void beforeInitTheCaptchaFailsAndNoRegionIsReported() {
        XDGCommonUE.validateWithCaptcha(activity, "login", 1);
        XDGCommonUE.getRegionInfo(2);
        idle();
        // Before init, only the captcha answers, with error 60002. getRegionInfo sends no
        // callback, so the list holds one entry.
        assertEquals(Arrays.asList("onValidateWithCaptchaCompleted[, XDGError{code=60002, msg='SDK has not been initialized yet. "
                + "Please initialize it first.', detailDebugMsg='SDK has not been initialized yet. Please initialize it first.', errorDataMap=null}, 1]"),
                EngineCallbacks.received);
        assertNull(dialogView("CaptchaDialogFragment"));
    }

    @Test
    public void regionComesFromTheIpServiceAndFromItsCacheOffline() {
        SdkServer.common.setIpRegion("127.0.0.1", "SG", "Asia/Singapore", "Singapore");
        initSDK();
        String region = "{\"country_code\":\"SG\",\"timezone\":\"Asia/Singapore\",\"city\":\"Singapore\",\"location_info_type\":\"ip\"}";
        XDGCommonUE.getRegionInfo(3);
        SdkServer.idleUntil(() -> EngineCallbacks.last("onGetRegionInfoCompleted") != null);
        assertEquals("onGetRegionInfoCompleted[" + region + ", null, 3]", EngineCallbacks.last("onGetRegionInfoCompleted"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the answer comes back within the call from the cached region,
        // with the same JSON.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        XDGCommonUE.getRegionInfo(4);
        assertEquals("onGetRegionInfoCompleted[" + region + ", null, 4]", EngineCallbacks.last("onGetRegionInfoCompleted"));
    }

    @Test
    public void reportPageGetsOnlyTheParametersItsUrlNames() {
        initSDK();
        XDGCommonUE.report("server-1", "role-1", "Hero");
        View report = dialogView("WebViewDialogFragment");
        // The report page opens in WebViewDialogFragment under the title Customer Service.
        assertEquals("Customer Service", ((TextView) report.findViewById(R.id.tv_title)).getText().toString());
        Uri url = Uri.parse(shadowOf(webView(report)).getLastLoadedUrl());
        assertEquals("https://report.example/report", url.buildUpon().clearQuery().build().toString());
        // The query holds exactly these six names. With no signed-in user, user_id is empty;
        // sdk_lang is present but its value is not checked.
        assertEquals(new HashSet<>(Arrays.asList("client_id", "server_id", "role_id", "role_name", "user_id", "sdk_lang")),
                url.getQueryParameterNames());
        assertEquals("xd-example-client", url.getQueryParameter("client_id"));
        assertEquals("server-1", url.getQueryParameter("server_id"));
        assertEquals("role-1", url.getQueryParameter("role_id"));
        assertEquals("Hero", url.getQueryParameter("role_name"));
        assertEquals("", url.getQueryParameter("user_id"));
    }

    @Test
    public void agreementDetailOpensOverTheGame() {
        String agreement = SdkServer.start().baseUrl() + "/agreements/privacy-policy";
        initSDK();
        XDGCommonUE.showDetailAgreement(agreement);
        // showDetailAgreement loads the given URL in WebViewDialogFragment.
        assertEquals(agreement, shadowOf(webView(dialogView("WebViewDialogFragment"))).getLastLoadedUrl());
    }

    @Test
    public void permissionRequestAsksAndroidAndSplitsTheAnswer() {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // requestPermissions adds a fragment tagged com.xd.sdk.PermissionResultFragment that asks
        // Android. Robolectric records the request as an activity started for result, whose extra
        // lists the permissions.
        XDPermissionManager.requestPermissions(activity, permissions,
                (all, granted, denied) -> EngineCallbacks.receive("permissions", all, granted, denied));
        Fragment request = activity.getFragmentManager().findFragmentByTag("com.xd.sdk.PermissionResultFragment");
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList(permissions),
                Arrays.asList(asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));

        // The answer is fed to the fragment directly with request code 100: camera granted, audio
        // denied.
        request.onRequestPermissionsResult(100, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        idle();
        // The callback gets all as false, then the granted list and the denied list, and the
        // fragment is removed afterwards.
        assertEquals("permissions[false, [android.permission.CAMERA], [android.permission.RECORD_AUDIO]]",
                EngineCallbacks.last("permissions"));
        assertNull(activity.getFragmentManager().findFragmentByTag("com.xd.sdk.PermissionResultFragment"));
    }
}

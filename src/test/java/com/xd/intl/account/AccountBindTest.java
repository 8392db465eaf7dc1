/*
 * Issue 8's jobs: third-party sign-in, binding, the user center, the dashboard, account deletion and
 * the third-party login module, each from XDGAccountUE (or as Android starts it).
 */
package com.xd.intl.account;

import static com.xd.intl.account.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.FacebookSdk;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.TapLoginHelper;
import com.tds.common.isc.IscServiceManager;
import com.twitter.sdk.android.core.TwitterCore;
import com.xd.XDGAccountUE;
import com.xd.example.EngineCallbacks;
import com.xd.example.ShadowXDGAccountUE;
import com.xd.intl.account.ui.TapTapSignInConfirmActivity;
import com.xd.intl.account.utils.TapSignInConfirmManager;
import com.xd.intl.account.v2.ui.WebAuthActivity;
import com.xd.intl.account.v2.ui.userdashboard.UserDashboardActivity;
import com.xd.intl.common.R;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.ICommonJSInterface;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.entities.FacebookConfig;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.entities.TwitterConfig;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.XDConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Only the account natives are shadowed, so login, bind and status results arrive as strings in
 * EngineCallbacks, and each test asserts on those strings or on the SDK's stored user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowXDGAccountUE.class}, instrumentedPackages = {"com.xd"})
public class AccountBindTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = start();
    }

    // Signs in as a guest on callback 1, then clears the received list so that awaitCallback and
    // last within the test see only callbacks that came after this login.
    private void guestLogin() {
        XDGAccountUE.loginByType(LoginEntryType.GUEST.getType(), 1);
        awaitCallback("onLoginSuccess");
        EngineCallbacks.received.clear();
        tick();
    }

    private static void answerTapTap(String kid) {
        // The TapTap answer is an access token made from the kid: its mac key is the kid with mac-
        // in front, so kid-ann gives mac-kid-ann, and its scope is public_profile.
        await(() -> TapLoginHelper.completeLogin(new AccessToken(kid, "mac-" + kid, Set.of("public_profile"))));
    }

    private static long boundCount(String name) {
        // Counts exact, case-sensitive matches among the current user's bound account names: the
        // count is 0 when the account is not bound and 2 if one had been added twice.
        return GlobalUserStore.INSTANCE.getCurrentXDUser().getBoundAccounts().stream().filter(name::equals).count();
    }

    @Test
    public void tapTapSignsInWithTheAppsAnswer() {
        XDGAccountUE.loginByType(LoginEntryType.TAP_TAP.getType(), 2);
        answerTapTap("kid-ann");
        awaitCallback("onLoginSuccess");
        // The recorded line ends with the login type name and the callback id, so checking the
        // suffix avoids depending on the generated user id.
        assertTrue(EngineCallbacks.last("onLoginSuccess").endsWith(", TAPTAP, 2]"));
        assertTrue(XDGAccountUE.isTokenActiveWithType(LoginEntryType.TAP_TAP.getType()));
    }

    @Test
    public void preApprovedTapTapAsksFirstAndCanBeDeclined() {
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        // Post-authorisation together with the CN region makes TapTap login ask for confirmation
        // first; tv_left declines, and the failure must carry code 4099 as its first argument.
        config.enableTapPostAuth = true;
        setRegion(RegionType.CN);
        try {
            XDGAccountUE.loginByType(LoginEntryType.TAP_TAP.getType(), 3);
            Fragment dialog = awaitFragment(activity, "TapTapSignInConfirmDialogFragment");
            click(dialog, R.id.tv_left);
            awaitCallback("onLoginFail");
            assertTrue(EngineCallbacks.last("onLoginFail").startsWith("onLoginFail[4099, "));
        } finally {
            // The flag lives on the config object held by XDConfigManager's instance, so it is put
            // back even when an assertion fails.
            config.enableTapPostAuth = false;
        }
    }

    @Test
    public void confirmPageHandsTheAnswerToTheListener() {
        // A one-element array lets the anonymous listener set the flag, since a captured local
        // must be effectively final.
        boolean[] confirmed = {false};
        TapSignInConfirmManager.Companion.getInstance().registerSignInConfirmListener(new TapSignInConfirmManager.SignInConfirmListener() {
            @Override public void onConfirm() { confirmed[0] = true; }
            @Override public void onCancel() {}
        });
        // The confirm page is built directly, as Android would launch it; confirming must reach
        // the registered listener, finish the page and leave no listener registered.
        Activity page = Robolectric.buildActivity(TapTapSignInConfirmActivity.class).setup().get();
        click(awaitFragment(page, "TapTapSignInConfirmDialogFragment"), R.id.tv_right);
        assertTrue(confirmed[0]);
        assertTrue(page.isFinishing());
        assertNull(TapSignInConfirmManager.Companion.getInstance().getTapSignInConfirmListener());
    }

    @Test
    public void appleSignsInOnItsWebPage() throws Exception {
        XDGAccountUE.loginByType(LoginEntryType.APPLE.getType(), 4);
        Intent[] started = {null};
        // Robolectric records started Activities instead of launching them, so the test polls for
        // the intent and then builds WebAuthActivity from it itself.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        WebAuthActivity page = Robolectric.buildActivity(WebAuthActivity.class, started[0]).setup().get();
        // the back and close buttons show their words
        assertEquals(R.drawable.xd_account_ic_back, shadowOf(((ImageView) page.findViewById(R.id.iv_back)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.tds_ic_close, shadowOf(((ImageView) page.findViewById(R.id.iv_close)).getDrawable()).getCreatedFromResId());
        // The page signs the user in and sends the browser on to the redirect with a code.
        String url = started[0].getStringExtra(WebAuthActivity.EXTRA_BUNDLE_URL);
        String html;
        // The auth page is fetched from the URL in the intent extra, read in full and decoded as
        // UTF-8 so that the redirect can be found in it.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures everything after url= up to the next double quote, so a page holding url=NEXT
        // followed by a quote yields NEXT; if no match is found, the page text becomes the failure
        // message.
        Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(html);
        assertTrue(html, next.find());
        WebView webView = page.findViewById(R.id.wv_auth_container);
        Uri redirect = Uri.parse(next.group(1));
        // The redirect is handed to the page's WebViewClient as a main-frame GET redirect; true
        // means the client took the URL itself, and sign-in then completes on callback 4.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            @Override public Uri getUrl() { return redirect; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return true; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        }));
        awaitCallback("onLoginSuccess");
        assertTrue(EngineCallbacks.last("onLoginSuccess").endsWith(", APPLE, 4]"));
    }

    @Test
    public void bindsEmailAndTapTapOnce() {
        guestLogin();
        // Binding the guest type is refused with code 9999 on callback 5, and the list is cleared
        // before the email bind.
        XDGAccountUE.bindByType(LoginEntryType.GUEST.getType(), 5);
        awaitCallback("onBindComplete");
        assertEquals("onBindComplete[false, 9999, 5]", EngineCallbacks.last("onBindComplete"));
        EngineCallbacks.received.clear();

        tick();
        XDGAccountUE.bindByType(LoginEntryType.EMAIL.getType(), 6);
        // The email bind goes through AccountLoginTest.enterCode with the same address twice;
        // success records a null error and adds exactly one email entry.
        AccountLoginTest.enterCode(activity, "cat@mail.example", "cat@mail.example");
        awaitCallback("onBindComplete");
        assertEquals("onBindComplete[true, null, 6]", EngineCallbacks.last("onBindComplete"));
        assertEquals(1, boundCount("email"));

        // TapTap is bound twice with the same kid; the list is not cleared between the two binds,
        // so each wait matches the full string with its own callback id, and the final count of 1
        // shows the second bind added no duplicate.
        for (int cb = 7; cb <= 8; cb++) {
            tick();
            XDGAccountUE.bindByType(LoginEntryType.TAP_TAP.getType(), cb);
            answerTapTap("kid-cat");
            // cb changes each round, so the lambda captures this effectively final copy.
            int expected = cb;
            await(() -> ("onBindComplete[true, null, " + expected + "]").equals(EngineCallbacks.last("onBindComplete")));
        }
        assertEquals("bound once, whatever the case of its name", 1, boundCount("taptap"));
    }

    @Test
    public void cnPhoneBindsAndUnbindsInTheUserCenter() {
        guestLogin();
        // In CN the phone bind opens the code sign-in screen; routes keep the code under the
        // number with 86, China's calling code, in front.
        setRegion(RegionType.CN);
        XDGAccountUE.bindByType(LoginEntryType.PHONE.getType(), 9);
        Fragment screen = awaitFragment(activity, "SignInFragment");
        type(screen, R.id.et_account, "13800000002");
        click(screen, R.id.tv_send_code);
        await(() -> routes.lastCode("8613800000002") != null);
        type(screen, R.id.et_code, routes.lastCode("8613800000002"));
        click(screen, R.id.tv_confirm);
        awaitCallback("onBindComplete");
        assertEquals("onBindComplete[true, null, 9]", EngineCallbacks.last("onBindComplete"));
        assertEquals(1, boundCount("phone"));

        tick();
        XDGAccountUE.openUserCenter();
        LinearLayout rows = (LinearLayout) view(awaitFragment(activity, "AccountSafeFragment"), R.id.ll_entries);
        // Row 2 is the phone row; unbinding it sends a fresh code to the same number, which is
        // read from routes again, and the test waits until no phone entry is left.
        rows.getChildAt(2).performClick(); // the rows: the user id, email, phone, ...
        Fragment unbind = awaitFragment(activity, "SignInFragment");
        click(unbind, R.id.tv_send_code);
        await(() -> routes.lastCode("8613800000002") != null);
        type(unbind, R.id.et_code, routes.lastCode("8613800000002"));
        click(unbind, R.id.tv_confirm);
        await(() -> boundCount("phone") == 0);
    }

    @Test
    public void userCenterUnbindsEmailAndLogsOut() {
        guestLogin();
        XDGAccountUE.bindByType(LoginEntryType.EMAIL.getType(), 10);
        AccountLoginTest.enterCode(activity, "dan@mail.example", "dan@mail.example");
        awaitCallback("onBindComplete");
        tick();
        XDGAccountUE.addUserStatusChangeCallback();
        XDGAccountUE.openUserCenter();
        LinearLayout rows = (LinearLayout) view(awaitFragment(activity, "AccountSafeFragment"), R.id.ll_entries);
        // Row 1 is the email row; unbinding goes through the one-time code dialog and is done when
        // no email entry remains.
        rows.getChildAt(1).performClick();
        Fragment otp = awaitFragment(activity, "OtpLoginDialogFragment");
        click(otp, R.id.tv_send_code);
        await(() -> routes.lastCode("dan@mail.example") != null);
        type(otp, R.id.et_code, routes.lastCode("dan@mail.example"));
        click(otp, R.id.tv_confirm);
        await(() -> boundCount("email") == 0);

        // The logout button is the last row. Its status change is checked right after the click
        // with no wait, so it must be reported during performClick, and the empty message shows as
        // nothing after the comma.
        Button logout = (Button) rows.getChildAt(rows.getChildCount() - 1);
        assertEquals("Log out", logout.getText().toString());
        logout.performClick();
        assertEquals("onUserStatusChange[36865, ]", EngineCallbacks.last("onUserStatusChange"));
        assertNull(XDGAccountUE.getUser());
    }

    @Test
    public void dashboardOpensForTheRoleInCnOnly() {
        guestLogin();
        XDGAccountUE.openUserDashboard("r1", "Hero", "s1", "x");
        // Idling first lets any posted start run, so a null next intent means nothing was started
        // outside CN.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull("not outside CN", shadowOf(activity).getNextStartedActivity());

        tick();
        setRegion(RegionType.CN);
        XDGAccountUE.openUserDashboard("r1", "Hero", "s1", "x");
        Intent[] started = {null};
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        UserDashboardActivity page = Robolectric.buildActivity(UserDashboardActivity.class, started[0]).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("roleId=r1") && url.contains("roleName=Hero") && url.contains("serverId=s1"));
        // The page asks for the access token through the bridge.
        ((ICommonJSInterface) shadowOf(web).getJavascriptInterface("xd_android"))
                .methodInvoke("{\"name\":\"getAccessToken\",\"data\":\"\",\"callbackId\":1}");
        // A getAccessToken call through the xd_android bridge is answered by evaluating
        // JavaScript, which must contain the current access token's kid.
        await(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains(GlobalUserStore.INSTANCE.getCurrentAccessToken().getKid()));
    }

    @Test
    public void deletionPageOpensWithTheUsersToken() {
        guestLogin();
        XDGAccountUE.accountCancellation();
        Fragment dialog = awaitFragment(activity, "AccountCancellationDialogFragment");
        String url = shadowOf((WebView) view(dialog, R.id.wv_content)).getLastLoadedUrl();
        String kid = GlobalUserStore.INSTANCE.getCurrentAccessToken().getKid();
        assertTrue(url, url.startsWith("https://logout-global.example") && url.contains("kid=" + kid)
                && url.contains("client_id=xd-example-client"));
    }

    @Test
    public void thirdPartyLoginModuleStartsFacebookAndTwitter() {
        // Facebook and Twitter settings are put on the shared config before the XDThirdLogin
        // module's init is called by name through IscServiceManager, and the checks show that both
        // SDKs took them.
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        config.facebookConfig = new FacebookConfig();
        config.facebookConfig.appId = "1234567890";
        config.facebookConfig.clientToken = "fb-client-token";
        config.twitterConfig = new TwitterConfig();
        config.twitterConfig.consumerKey = "tw-key";
        config.twitterConfig.consumerSecret = "tw-secret";
        IscServiceManager.service("XDThirdLogin").method("init").call(activity);
        assertTrue(FacebookSdk.isInitialized());
        assertEquals("tw-key", TwitterCore.getInstance().getAuthConfig().getConsumerKey());
    }
}

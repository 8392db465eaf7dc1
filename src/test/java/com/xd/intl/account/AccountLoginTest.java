/*
 * Issue 7's jobs, each from XDGAccountUE as the engine calls it, with its native callback seen.
 */
package com.xd.intl.account;

import static com.xd.intl.account.AccountTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.app.Fragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.common.isc.IscServiceManager;
import com.xd.XDGAccountUE;
import com.xd.example.EngineCallbacks;
import com.xd.example.ShadowXDGAccountUE;
import com.xd.intl.common.R;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.stubserver.AccountRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Runs under Robolectric with ShadowXDGAccountUE standing in for the engine-facing class. Listing
 * com.xd under instrumentedPackages makes Robolectric load those classes through its instrumenting
 * loader, so the shadow can take effect on them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowXDGAccountUE.class}, instrumentedPackages = {"com.xd"})
public class AccountLoginTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts with no signed-in user, the Global region
        // and an empty record of engine callbacks.
        activity = start();
    }

    // Signs in as guest under callback id 1 and waits for success, so the tests that call it start
    // with a signed-in user.
    private void guestLogin() {
        XDGAccountUE.loginByType(LoginEntryType.GUEST.getType(), 1);
        awaitCallback("onLoginSuccess");
        // Clearing the record makes EngineCallbacks.last in the calling test see only callbacks
        // that come after this login.
        EngineCallbacks.received.clear();
        // Moves the clock on a second, so the caller's next SDK call is not dropped as a double
        // tap.
        tick();
    }

    @Test
    public void moduleInitCachesTheAreaCodes() {
        // Reaches the account module's init through the ISC registry by service and method name.
        // The area codes are cached off the main thread, so the test polls the preferences.
        IscServiceManager.service("XDAccount").method("init").call(activity);
        await(() -> activity.getSharedPreferences("xd_local_cache", Context.MODE_PRIVATE)
                .getString("area_code_info_list", null) != null);
        String cached = activity.getSharedPreferences("xd_local_cache", Context.MODE_PRIVATE)
                .getString("area_code_info_list", null);
        // Passing the cached JSON as the message shows the whole cache if no entry carries area
        // code 81.
        assertTrue(cached, cached.contains("\"areaCode\":\"81\""));
    }

    @Test
    public void guestLogsInAndOut() {
        // Registering before login is what lets the logout below reach EngineCallbacks as
        // onUserStatusChange.
        XDGAccountUE.addUserStatusChangeCallback();
        guestLogin();
        String id = XDGAccountUE.getUser().getId();
        assertEquals("GUEST", XDGAccountUE.getUser().getLoginTypeEntryName());
        assertTrue(XDGAccountUE.isTokenActiveWithType(LoginEntryType.GUEST.getType()));

        XDGAccountUE.logout();
        // Logout reports at once, with no await, as code 36865 and an empty message.
        assertEquals("onUserStatusChange[36865, ]", EngineCallbacks.last("onUserStatusChange"));
        assertNull(XDGAccountUE.getUser());

        // Without this tick the second guest login would follow the logout inside the double-tap
        // window.
        tick();
        guestLogin();
        assertEquals("the same device comes back to its guest account", id, XDGAccountUE.getUser().getId());
    }

    @Test
    public void loginScreenOffersEachTypeAndSignsIn() {
        // Two types under callback id 2. The login screen shows one row per type, in the order
        // given.
        XDGAccountUE.login(Arrays.asList(LoginEntryType.GUEST.getType(), LoginEntryType.EMAIL.getType()), 2);
        LinearLayout entries = (LinearLayout) view(awaitFragment(activity, "LoginFragment"), R.id.ll_entries);
        assertEquals(2, entries.getChildCount());
        // Row 0 is the guest entry because GUEST is listed first. The success callback ends with
        // the type name and the callback id.
        entries.getChildAt(0).performClick();
        awaitCallback("onLoginSuccess");
        assertTrue(EngineCallbacks.last("onLoginSuccess").endsWith(", GUEST, 2]"));
    }

    @Test
    public void savedUserLogsInAgainUntilItsTokenExpires() {
        guestLogin();
        String id = GlobalUserStore.INSTANCE.getCurrentXDUser().getId();
        // With a saved user, login signs in again without a screen and reports the same id under
        // the new callback id 3.
        XDGAccountUE.login(Arrays.asList(LoginEntryType.GUEST.getType()), 3);
        awaitCallback("onLoginSuccess");
        assertEquals("onLoginSuccess[" + id + ", GUEST, 3]", EngineCallbacks.last("onLoginSuccess"));

        tick();
        // Expires the user's tokens on the server. The DEFAULT login then tries the saved token
        // and fails with 4101.
        routes.expireTokens(routes.user(id));
        XDGAccountUE.loginByType(LoginEntryType.DEFAULT.getType(), 4);
        awaitCallback("onLoginFail");
        assertEquals("onLoginFail[4101, XD_TOKEN_EXPIRED, 4]", EngineCallbacks.last("onLoginFail"));
        assertNull("logged out quietly", XDGAccountUE.getUser());
        assertNull(EngineCallbacks.last("onUserStatusChange"));
    }

    /** Fills the OTP screen for the account, asks for a code and confirms with what the server sent. */
    static Fragment enterCode(Activity activity, String account, String sentTo) {
        Fragment otp = awaitFragment(activity, "OtpLoginDialogFragment");
        type(otp, R.id.et_account, account);
        click(otp, R.id.tv_send_code);
        // Sending the code is a request on another thread, so this waits until the server records
        // a code. The code is keyed by sentTo, which can differ from what was typed: a CN phone
        // number is keyed with 86 in front.
        await(() -> routes.lastCode(sentTo) != null);
        type(otp, R.id.et_code, routes.lastCode(sentTo));
        click(otp, R.id.tv_confirm);
        return otp;
    }

    @Test
    public void emailSignsInWithTheCodeItWasSent() {
        XDGAccountUE.loginByType(LoginEntryType.EMAIL.getType(), 5);
        Fragment otp = awaitFragment(activity, "OtpLoginDialogFragment");
        type(otp, R.id.et_account, "ann@mail.example");
        click(otp, R.id.tv_send_code);
        await(() -> routes.lastCode("ann@mail.example") != null);
        // A wrong code keeps the dialog open and shows the error in tv_error_tips, so the same
        // fragment takes the right code below.
        type(otp, R.id.et_code, "wrong");
        click(otp, R.id.tv_confirm);
        await(() -> ((TextView) view(otp, R.id.tv_error_tips)).getText().toString().contains("wrong verification code"));

        type(otp, R.id.et_code, routes.lastCode("ann@mail.example"));
        click(otp, R.id.tv_confirm);
        awaitCallback("onLoginSuccess");
        assertTrue(EngineCallbacks.last("onLoginSuccess").endsWith(", EMAIL, 5]"));

        tick();
        // After a successful email login, switching to CN makes email login fail at once with
        // 62001, without any screen.
        setRegion(RegionType.CN);
        XDGAccountUE.loginByType(LoginEntryType.EMAIL.getType(), 6);
        awaitCallback("onLoginFail");
        assertEquals("onLoginFail[62001, Email auth is not support in CN region, 6]", EngineCallbacks.last("onLoginFail"));
    }

    @Test
    public void phoneSignsInOnTheCnPhoneScreen() {
        setRegion(RegionType.CN);
        XDGAccountUE.loginByType(LoginEntryType.PHONE.getType(), 7);
        Fragment screen = awaitFragment(activity, "SignInFragment");
        type(screen, R.id.et_account, "13800000001");
        click(screen, R.id.tv_send_code);
        // The screen was typed "13800000001" and the code is recorded under "8613800000001", so
        // the country code is added before the request.
        await(() -> routes.lastCode("8613800000001") != null);
        type(screen, R.id.et_code, routes.lastCode("8613800000001"));
        click(screen, R.id.tv_confirm);
        awaitCallback("onLoginSuccess");
        assertTrue(EngineCallbacks.last("onLoginSuccess").endsWith(", PHONE, 7]"));
        // A successful sign-in removes the CN phone screen.
        assertNull(activity.getFragmentManager().findFragmentByTag("SignInFragment"));
    }

    @Test
    public void pendingDeletionIsCancelledFromItsDialog() {
        guestLogin();
        // Marks the guest account pending deletion on the server. The DEFAULT login then stops at
        // a dialog whose right button cancels the deletion and finishes the login.
        routes.setDeletionPending(routes.user(XDGAccountUE.getUser().getId()));
        XDGAccountUE.loginByType(LoginEntryType.DEFAULT.getType(), 8);
        Fragment dialog = awaitFragment(activity, "XDCommonDialog");
        assertEquals("Cancel deletion", ((TextView) view(dialog, R.id.tv_right)).getText().toString());
        click(dialog, R.id.tv_right);
        awaitCallback("onLoginSuccess");
        assertTrue(EngineCallbacks.last("onLoginSuccess").endsWith(", GUEST, 8]"));
    }

    @Test
    public void realNameCheckRetriesTheLogin() {
        guestLogin();
        AccountRoutes.User user = routes.user(XDGAccountUE.getUser().getId());
        routes.setRealNameRequired(user, true);
        // Logging out makes the next GUEST login ask the server again, which then demands the
        // real-name check.
        XDGAccountUE.logout();
        tick();
        XDGAccountUE.loginByType(LoginEntryType.GUEST.getType(), 9);
        Fragment dialog = awaitFragment(activity, "XDCommonDialog");
        // Clearing the flag before the click means the retried login, started from the dialog's
        // right button, succeeds for the same user.
        routes.setRealNameRequired(user, false);
        click(dialog, R.id.tv_right);
        awaitCallback("onLoginSuccess");
        assertEquals("onLoginSuccess[" + user.id + ", GUEST, 9]", EngineCallbacks.last("onLoginSuccess"));
    }

    @Test
    public void emailOfAnotherSignInShowsTheConflict() {
        // The server will report that this email belongs to an account that signs in with TapTap.
        // The dialog names that provider, and its right button ends the login with 40902.
        routes.setEmailConflict("bob@mail.example", "TapTap");
        XDGAccountUE.loginByType(LoginEntryType.EMAIL.getType(), 10);
        enterCode(activity, "bob@mail.example", "bob@mail.example");
        Fragment dialog = awaitFragment(activity, "AccountSimpleContentDialog");
        assertTrue(((TextView) view(dialog, R.id.tv_content)).getText().toString().contains("signs in with TapTap"));
        click(dialog, R.id.tv_right);
        awaitCallback("onLoginFail");
        assertTrue(EngineCallbacks.last("onLoginFail").startsWith("onLoginFail[40902, "));
    }
}

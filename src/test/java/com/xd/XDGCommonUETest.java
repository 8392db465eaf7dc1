/*
 * Robolectric tests of XDGCommonUE, the entry points a game engine calls. They cover init with and
 * without the agreement dialog, config errors, language, event tracking to TapDB and AppsFlyer,
 * request signing, screen size and gateway host failover. Engine callbacks are read back from
 * EngineCallbacks as strings of the form name[args]. SdkServer answers the SDK's requests, and
 * SdkServer.idleUntil waits for work that finishes in the background. Single tests change settings
 * that tearDown then restores.
 */
package com.xd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.google.gson.JsonObject;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tds.tapdb.sdk.TapDB;
import com.xd.example.EngineCallbacks;
import com.xd.example.SdkServer;
import com.xd.example.ShadowXDGCommonUE;
import com.xd.intl.common.R;
import com.xd.intl.common.XDCommonCore;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.HostManager;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.GUIDHelper;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.XDConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXDGCommonUE.class, instrumentedPackages = "com.xd")
public class XDGCommonUETest {
    /**
     * Fragment tags of the agreement dialog and of the tips dialog shown after declining; button()
     * finds dialogs by these tags.
     */
    private static final String AGREEMENT = "AgreementDialogFragment";
    private static final String TIPS = "UncheckAgreementTipsDialogFragment";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Each test is a new start of the game: the core's init flag is process state.
        Field initialized = XDCommonCore.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // The flag is set on the Companion's instance, so the next initSDK finds the core
        // uninitialized.
        initialized.set(XDCommonCore.Companion.getInstance(), false);
        EngineCallbacks.received.clear();
        // Cleared so that eventsReachTapDB can count exactly six records of its own.
        TapDB.clearRecords();
        SdkServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Restores the config file name and the agreement UI after tests that change them to
        // Missing.json and false.
        XDGCommonUE.updateConfigFileName("");
        XDGCommonUE.setAgreementUIEnable(true);
    }

    private View button(String tag, int id) {
        // Waits until the dialog is resumed, so that its view exists and the button can be
        // clicked.
        SdkServer.idleUntil(() -> {
            Fragment dialog = activity.getFragmentManager().findFragmentByTag(tag);
            return dialog != null && dialog.isResumed();
        });
        return activity.getFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    /**
     * Starts init and returns the callback string once it arrives, in the form
     * onInitSDKCompleted[success, message, callbackID].
     */
    private String initSDK(int callbackID) {
        XDGCommonUE.initSDK(activity, callbackID);
        SdkServer.idleUntil(() -> EngineCallbacks.last("onInitSDKCompleted") != null);
        return EngineCallbacks.last("onInitSDKCompleted");
    }

    @Test
    public void initFromShippedConfigAfterTheAgreementIsAccepted() {
        // The agreement UI is on, so init completes only after Agree is tapped.
        XDGCommonUE.initSDK(activity, 7);
        button(AGREEMENT, R.id.btn_agreement_agree).performClick();
        SdkServer.idleUntil(() -> EngineCallbacks.last("onInitSDKCompleted") != null);

        assertEquals("onInitSDKCompleted[true, , 7]", EngineCallbacks.last("onInitSDKCompleted"));
        assertTrue(XDGCommonUE.isInitialized());
        // The client id comes from the shipped config file, which getXDConfigJsonStr also returns
        // as JSON.
        assertEquals("xd-example-client", XDConfigManager.getInstance().getXDClientId());
        assertTrue(XDGCommonUE.getXDConfigJsonStr(activity).contains("\"xd-example-client\""));
        assertTrue(TapBootstrap.isTapDBEnabled());
        // then in the background: the accepted version with the device's settings, the IP region
        SdkServer.idleUntil(() -> CurrentSessionDataManager.getInstance().getCurrentRegionInfo() != null
                && "ip".equals(CurrentSessionDataManager.getInstance().getCurrentRegionInfo().getLocationInfoType()));
        // The server keeps the accepted agreement version among the device's preferences, keyed by
        // the device GUID.
        assertEquals("1", SdkServer.common.devicePreferences(GUIDHelper.getGUID()).get("agreement_version").getAsString());

        // A second init is refused with false and a message, but it still answers with its own
        // callback id, 8.
        assertEquals("onInitSDKCompleted[false, sdk has been initialized. , 8]", initSDK(8));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // storeReview starts a Play Store intent: a market details URL for this app's package,
        // aimed at the com.android.vending package.
        XDGCommonUE.storeReview();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), review.getDataString());
        assertEquals("com.android.vending", review.getPackage());
    }

    @Test
    public void aConfigWithoutClientIdFailsWithTheCodesMessage() {
        String message = "transform local config file: XDConfig.json error, please check!";
        // With a config file name that does not load, init fails with the message that names
        // XDConfig.json and echoes id 1.
        XDGCommonUE.updateConfigFileName("Missing.json");
        assertEquals("onInitSDKCompleted[false, " + message + ", 1]", initSDK(1));

        // A config passed in without client_id fails through initWithConfig with the same message,
        // and the SDK stays uninitialized.
        XDGSDK.initWithConfig(activity, GsonUtils.json2Obj("{\"game_name\":\"No id\"}", XDConfig.class),
                (success, msg) -> EngineCallbacks.receive("initWithConfig", success, msg));
        SdkServer.idleUntil(() -> EngineCallbacks.last("initWithConfig") != null);
        assertEquals("initWithConfig[false, " + message + "]", EngineCallbacks.last("initWithConfig"));
        assertFalse(XDGCommonUE.isInitialized());
    }

    @Test
    public void decliningTheAgreementReachesTheExitHandler() {
        // The exit handler is recorded as onExit, so the test can check that it is the only
        // callback.
        XDGSDK.setExitHandler(() -> EngineCallbacks.receive("onExit"));
        XDGCommonUE.initSDK(activity, 3);

        // Disagree opens the tips dialog, and Check protocol there returns to the agreement.
        // Disagreeing again and then tapping Disagree in the tips dialog calls the exit handler.
        button(AGREEMENT, R.id.btn_agreement_disagree).performClick();
        button(TIPS, R.id.btn_check_protocol).performClick();
        button(AGREEMENT, R.id.btn_agreement_disagree).performClick();
        button(TIPS, R.id.btn_disagree).performClick();
        // Runs the tasks posted to the main thread, so the exit handler has been called before the
        // check.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Only onExit arrives: declining never reports onInitSDKCompleted.
        assertEquals(Collections.singletonList("onExit[]"), EngineCallbacks.received);
        assertFalse(XDGCommonUE.isInitialized());
    }

    @Test
    public void initWithConfigTakesTheServerSettingsAndNoAgreementUI() {
        JsonObject serverConfig = new JsonObject();
        serverConfig.addProperty("server_region", "sg");
        // The server's config for the client other-game carries server_region sg, which init
        // copies into XDConfig.
        SdkServer.common.setServerConfig("other-game", serverConfig);
        // With the agreement UI off, no agreement fragment is added and init completes without a
        // tap.
        XDGCommonUE.setAgreementUIEnable(false);

        XDConfig config = GsonUtils.json2Obj("{\"client_id\":\"other-game\",\"region_type\":\"Global\",\"tapsdk\":{}}",
                XDConfig.class);
        XDGSDK.initWithConfig(activity, config, (success, msg) -> EngineCallbacks.receive("initWithConfig", success, msg));
        SdkServer.idleUntil(() -> EngineCallbacks.last("initWithConfig") != null);

        assertEquals("initWithConfig[true, ]", EngineCallbacks.last("initWithConfig"));
        assertNull(activity.getFragmentManager().findFragmentByTag(AGREEMENT));
        assertEquals("sg", XDConfigManager.getInstance().getXdConfig().serverRegion);
    }

    @Test
    public void languageRoundTrip() {
        XDGCommonUE.setLanguage(5);
        assertEquals(5, XDGCommonUE.getLanguage());
        assertEquals(5, TapBootstrap.getPreferredLanguage());
        // A language value out of range reads back as 2.
        XDGCommonUE.setLanguage(99);
        assertEquals(2, XDGCommonUE.getLanguage());
    }

    @Test
    public void eventsReachTapDB() {
        XDGCommonUE.setAgreementUIEnable(false);
        assertEquals("onInitSDKCompleted[true, , 2]", initSDK(2));

        // Six calls give six TapDB records. trackEvent keeps its name and params. trackRole
        // becomes setName, setServer and setLevel, in that order, and trackUser becomes setUser.
        // trackAchievement is logged as tds_archivement. The tutorial and create-role events add
        // no TapDB record.
        XDGCommonUE.trackEvent("level_up", Collections.singletonMap("level", 2));
        XDGCommonUE.trackRole("server-1", "role-1", "Hero", 12);
        XDGCommonUE.trackUser("user-1");
        XDGCommonUE.eventCompletedTutorial();
        XDGCommonUE.eventCreateRole();
        XDGCommonUE.trackAchievement();

        List<List<Object>> records = TapDB.getRecords();
        assertEquals(Arrays.asList("trackEvent", "level_up"), records.get(0).subList(0, 2));
        assertEquals("{\"level\":2}", records.get(0).get(2).toString());
        assertEquals(Arrays.asList(Arrays.asList("setName", "Hero"), Arrays.asList("setServer", "server-1"),
                Arrays.asList("setLevel", 12), Arrays.asList("setUser", "user-1")), records.subList(1, 5));
        assertEquals(Arrays.asList("trackEvent", "tds_archivement"), records.get(5).subList(0, 2));
        assertEquals(6, records.size());
    }

    @Test
    public void customerIdAndEventsReachAppsFlyer() {
        XDGCommonUE.setAgreementUIEnable(false);
        assertEquals("onInitSDKCompleted[true, , 2]", initSDK(2));
        // Turns on AppsFlyer's debug log so its messages reach ShadowLog, where the wait below
        // looks for the create-role event.
        AppsFlyerLib.getInstance().setDebugLog(true);

        XDGSDK.setAFCustomerId("af-cust-1");
        XDGCommonUE.eventCreateRole();

        assertEquals("af-cust-1", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        // AppsFlyer's own log of the event it prepares to send
        SdkServer.idleUntil(() -> ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.endsWith("sendTrackingWithEvent: tds_create_role")));
    }

    @Test
    public void authorizationIsTheMacOfTheSignedInUsersKey() throws Exception {
        String url = "https://sdk-os-prod-gateway.example/api/account/v1/info?client_id=xd-example-client";
        // No one is signed in yet, so there is no authorization header.
        assertEquals("", XDGCommonUE.getAuthorization("get", url, 1_700_000_000_000L));
        // A MAC token with key id kid-1, key mac-key and algorithm hmac-sha-1.
        GlobalUserStore.INSTANCE.saveAccessToken(new XDAccessToken("kid-1", "mac-key", "mac", "hmac-sha-1", 0));

        String header = XDGCommonUE.getAuthorization("get", url, 1_700_000_000_000L);
        // The header carries the key id, the time in seconds (1700000000000 ms gives ts
        // 1700000000), a nonce of nine word characters and the base64 MAC.
        Matcher m = Pattern.compile("MAC id=\"kid-1\",ts=\"1700000000\",nonce=\"(\\w{9})\",mac=\"(.+)\"").matcher(header);
        assertTrue(header, m.matches());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("mac-key".getBytes(), "HmacSHA1"));
        // The signed text holds one field per line, each ending in a newline: ts, nonce, the
        // upper-case method GET, the path with its query, the host, and port 443 for https. Its
        // HMAC-SHA1 under the MAC key, base64-encoded without line breaks, must equal the header's
        // mac.
        String signed = "1700000000\n" + m.group(1) + "\nGET\n/api/account/v1/info?client_id=xd-example-client\n"
                + "sdk-os-prod-gateway.example\n443\n";
        assertEquals(Base64.encodeToString(mac.doFinal(signed.getBytes("UTF-8")), Base64.NO_WRAP), m.group(2));

        // The common query string puts client_id first after the path and gives the time in
        // seconds.
        String query = XDGCommonUE.getCommonQueryString("/api/account/v1/info", 1_700_000_000_000L);
        assertTrue(query, query.startsWith("/api/account/v1/info?client_id=") && query.contains("&time=1700000000"));
        GlobalUserStore.INSTANCE.logout();
    }

    @Test
    public void landscapeSizeIsAppliedOnResume() {
        RuntimeEnvironment.setQualifiers("w800dp-h400dp-land");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(game);
        view.setLayoutParams(new FrameLayout.LayoutParams(1, 1));

        XDGCommonUE.onCreate(game);
        // onResume sizes the given view to the display's real size in pixels, as read back below.
        XDGCommonUE.onResume(view, game);

        DisplayMetrics real = new DisplayMetrics();
        game.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        assertEquals(real.widthPixels, view.getLayoutParams().width);
        assertEquals(real.heightPixels, view.getLayoutParams().height);
    }

    @Test
    public void gatewayFailsOverFromAReplacedHostAndStaysWholeUnderConcurrentPolls() throws Exception {
        // Both production gateways are mapped to primary.test for this test. The stub's address is
        // the secondary that the host list falls back to.
        String[] primaries = {"https://sdk-os-prod-gateway.example", "https://sdk-cn-prod-gateway.example"};
        String stub = SdkServer.start().baseUrl();
        for (String primary : primaries) {
            HostManager.addReplacedHostPair(primary, "https://primary.test");
        }
        try {
            LifeUtil.init(activity);
            HostManager hosts = new HostManager();
            hosts.init();
            assertEquals("https://primary.test", hosts.getPollBaseUrl());
            // a failed request on the primary: the next poll takes the secondary
            hosts.reduceHostWeight();
            assertEquals(stub, hosts.getPollBaseUrl());

            // Four threads poll 20000 times each, 80000 calls in all, on the shared host list.
            // get() rethrows any exception a poll threw, which fails the test.
            ExecutorService pool = Executors.newFixedThreadPool(4);
            List<Future<?>> polls = new ArrayList<>();
            for (int thread = 0; thread < 4; thread++) {
                polls.add(pool.submit(() -> {
                    for (int i = 0; i < 20_000; i++) {
                        hosts.getPollBaseUrl();
                    }
                }));
            }
            for (Future<?> poll : polls) {
                poll.get();
            }
            pool.shutdown();
        } finally {
            // Points both gateways back at the stub, so later tests keep reaching SdkServer.
            for (String primary : primaries) {
                HostManager.addReplacedHostPair(primary, stub);
            }
        }
    }
}

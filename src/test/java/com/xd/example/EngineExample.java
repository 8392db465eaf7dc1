/*
 * The engine's part, played under Robolectric: it calls the SDK's static entry points as a game
 * engine does and prints every native callback it receives. Start it with the command in the
 * README.
 */
package com.xd.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.content.pm.PackageManager;

import com.pellavo.androidstatshelper.MemoryHelper;
import com.pellavo.androidstatshelper.MemoryMetric;
import com.pellavo.androidstatshelper.NetworkHelper;
import com.pellavo.androidstatshelper.NetworkMetric;
import com.pellavo.androidstatshelper.TemperatureHelper;
import com.pellavo.androidstatshelper.TemperatureMetric;
import com.pellavo.androidstatshelper.UuidUtils;
import com.tds.tapdb.sdk.TapDB;
import com.xd.XDGCommonUE;
import com.xd.XDGPaymentUE;
import com.xd.XDGShareUE;
import com.xd.XDShareUEIO;
import com.xd.intl.common.R;
import com.xd.XDGAccountUE;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.kvpush.common.GeneralNotification;
import com.xd.sdk.push.XDGPushUE;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Robolectric instruments the com.xd and com.pellavo classes so the listed shadows can replace
 * their native callbacks; each replaced callback prints and records through EngineCallbacks, and
 * that record is how the waits below know a step has finished.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGeneralNotification.class, ShadowXDPerfBridge.class, ShadowXDGCommonUE.class, ShadowXDGAccountUE.class,
        ShadowXDShareUEIO.class, ShadowXDGPushUE.class, ShadowXDGPaymentUE.class},
        instrumentedPackages = {"com.xd", "com.pellavo"})
public class EngineExample {
    @Test
    public void run() throws Exception {
        // setup() takes the Activity through create, start and resume, and the SDK's dialogs are
        // later looked up in this Activity's fragment manager.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MemoryHelper memory = new MemoryHelper(activity);
        for (MemoryMetric m : MemoryMetric.values()) memory.setMetricEnabled(m, true);
        memory.refresh();
        System.out.println("memory: totalRam=" + memory.getTotalRam() + " availableRam=" + memory.getAvailableRam()
                + " pss=" + memory.getPss() + " private=" + memory.getPrivateMemory() + " graphics=" + memory.getGraphics()
                + " storage=" + memory.getInternalAvailableStorage() + "/" + memory.getInternalTotalStorage());
        NetworkHelper network = new NetworkHelper(activity);
        for (NetworkMetric m : NetworkMetric.values()) network.setMetricEnabled(m, true);
        network.refresh();
        System.out.println("network: tx=" + network.getTxBytes() + " rx=" + network.getRxBytes());
        // The battery broadcast is sticky and is sent before TemperatureHelper is built, so a
        // receiver registered for ACTION_BATTERY_CHANGED afterwards is handed this intent at once,
        // with its temperature extra already set.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        TemperatureHelper temperature = new TemperatureHelper(activity);
        for (TemperatureMetric m : TemperatureMetric.values()) temperature.setMetricEnabled(m, true);
        temperature.findTempPath();
        temperature.refresh();
        System.out.println("temperature: battery=" + temperature.getBatteryTemp() + " cpu=" + temperature.getCpuTemp()
                + " thermalStatus=" + temperature.getThermalStatus());
        System.out.println("uuid: " + UuidUtils.generateUuid());

        GeneralNotification.createNotificationChannel(activity, "Game", 4);
        GeneralNotification.askNotificationPermission(activity);
        // The system's reply to the request above is delivered by calling
        // onRequestPermissionsResult directly, with request code 256 and POST_NOTIFICATIONS marked
        // granted, since no system dialog runs here.
        GeneralNotification.onRequestPermissionsResult(256, new String[]{"android.permission.POST_NOTIFICATIONS"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        System.out.println("notification permission granted: " + GeneralNotification.isPermissionGranted(activity));

        // The server must be up before initSDK, because start() is also what points the SDK's
        // gateway hosts at it, and init's requests have to reach it.
        SdkServer.start();
        XDGCommonUE.initSDK(activity, 1);
        // The agreement dialog appears during init: the test idles until that fragment exists,
        // clicks its agree button, and only then waits for onInitSDKCompleted, which
        // ShadowXDGCommonUE records.
        SdkServer.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("AgreementDialogFragment") != null);
        activity.getFragmentManager().findFragmentByTag("AgreementDialogFragment").getView()
                .findViewById(R.id.btn_agreement_agree).performClick();
        SdkServer.idleUntil(() -> EngineCallbacks.last("onInitSDKCompleted") != null);
        // Tracking runs only after onInitSDKCompleted has been recorded, and TapDB.getRecords then
        // prints what reached TapDB from it.
        XDGCommonUE.trackEvent("level_up", Collections.singletonMap("level", 2));
        System.out.println("TapDB got: " + TapDB.getRecords());
        System.out.println("SDK version: " + XDGCommonUE.getSDKVersionName());

        // LINE is played here: an installed app that opens line: links.
        OtherApps.install(activity, "jp.naver.line.android", Intent.ACTION_VIEW);
        System.out.println("LINE installed: " + XDGShareUE.isAppInstalled(activity, 9));
        XDShareUEIO.shareUrlWithMessage(activity, 1, "https://example.com/game", "Come play", 2);
        // Idling the main looper runs the share's posted work; the share starts its Activity for a
        // result, so the intent is read with getNextStartedActivityForResult, and its data is the
        // link that was opened.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("LINE opened: " + shadowOf(activity).getNextStartedActivityForResult().intent.getData());
        // the player allows notifications in the system dialog
        org.robolectric.Shadows.shadowOf(activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // POST_NOTIFICATIONS was granted on the shadow application just before, so the request
        // runs with the permission already held.
        XDGPushUE.requestPermission(activity, 1);
        XDGPushUE.setPushHandler(2);
        System.out.println("latest push data: " + XDGPushUE.getLatestPushData());

        // accounts: sign in as a guest, a moment later sign out
        XDGAccountUE.addUserStatusChangeCallback();
        // Guest login answers on callback 3, and payment below starts only once onLoginSuccess has
        // been recorded.
        XDGAccountUE.loginByType(LoginEntryType.GUEST.getType(), 3);
        SdkServer.idleUntil(() -> EngineCallbacks.last("onLoginSuccess") != null);
        // payments: the order opens on the server; with no Play Store here Play Billing answers 3
        XDGPaymentUE.pay("order-1", "gems_100", "100 gems", 0.99f, "role-1", "server-1", "", 5);
        SdkServer.idleUntil(() -> EngineCallbacks.last("onPayCallBack") != null);
        XDGPaymentUE.queryRestoredPurchases(6);
        // idleFor advances the main looper's clock by one second and runs work posted with delays
        // up to then, which gives the restored-purchase query time to answer before logout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        XDGAccountUE.logout();
    }
}

/*
 * Drives the push module as the game and Android would, under Robolectric. A region is set through
 * XDConfigManager and the module is started over the ISC registry. FCM messages go to
 * XDFirebaseMessagingService while the app is in the foreground, and the shown notifications are
 * tapped through their PendingIntents. What the engine hears is read from EngineCallbacks, and the
 * Unity bridge's answers from its callback. Other tests cover a payload in the launcher intent,
 * the CN path through the push SDK's broadcast, and a full SDK init that logs the missing
 * FirebaseApp and uploads a new FCM token.
 */
package com.xd.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.tds.common.bridge.BridgeDispatcher;
import com.tds.common.isc.IscServiceManager;
import com.xd.example.EngineCallbacks;
import com.xd.example.SdkServer;
import com.xd.example.ShadowXDGPushUE;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.XDCommonCore;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.stubserver.StubServer;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.sdk.push.bridge.BridgePush;
import com.xd.sdk.push.bridge.BridgePushImpl;
import com.xd.sdk.push.delegate.LauncherPushDataParser;
import com.xd.sdk.push.global.delegate.FcmNotificationService;
import com.xd.sdk.push.global.delegate.XDFirebaseMessagingService;
import com.xd.sdk.push.isc.IscPushService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Single;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowXDGPushUE.class}, instrumentedPackages = {"com.xd"})
public class PushTest {
    // Every Android call here goes to the one Robolectric application, which holds notifications,
    // granted permissions and started services.
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void reset() {
        EngineCallbacks.received.clear();
        // The latest push data outlives a test, so a launch payload from one test must not reach
        // the next.
        XDPushCore.Companion.getInstance().setLatestPushData(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Global by default; the CN test switches region itself.
        region("Global");
    }

    private void region(String type) {
        // The config holds nothing but region_type, and the ready callback does nothing.
        XDConfigManager.getInstance().init(activity,
                GsonUtils.json2Obj("{\"region_type\":\"" + type + "\"}", XDConfig.class), () -> { });
    }

    /** The common core starting the push module and asking for its push id, as it does at init. */
    private Single<String> startModule() {
        // init must come before registerPush. The Single that registerPush returns yields the push
        // id, and in the CN test a second start yields the same id.
        IscServiceManager.register(IscPushService.class);
        IscServiceManager.service("XDPush").method("init").call(activity);
        @SuppressWarnings("unchecked")
        Single<String> id = (Single<String>) IscServiceManager.service("XDPush").method("registerPush").call(activity);
        return id;
    }

    /** The bundle FCM hands the app for a notification message with one data field. */
    private static Bundle fcmMessage(String id, String title, String body) {
        Bundle b = new Bundle();
        b.putString("google.message_id", id);
        // gcm.n.e set to 1 marks a notification message, so the gcm.n.* keys become title, body
        // and icon. k stays the one data field, its value unique per id so taps can be told apart.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", title);
        b.putString("gcm.n.body", body);
        // An icon name with no drawable behind it makes the notification fall back to the app's
        // icon.
        b.putString("gcm.n.icon", "no_such_icon");
        b.putString("k", "v-" + id);
        return b;
    }

    /** FCM delivering a message to the running app's messaging service (app in the foreground). */
    private void deliver(XDFirebaseMessagingService service, Bundle message) {
        // Marking the process foreground makes the messaging library hand the message to the
        // service instead of showing it itself, so the module's own notification code runs.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(message));
    }

    /** The id of the shown notification with this title. */
    private int shown(String title) {
        // Matches on EXTRA_TITLE and returns the first match; a missing title fails the test.
        for (StatusBarNotification n : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            if (title.equals(n.getNotification().extras.getString(Notification.EXTRA_TITLE))) {
                return n.getId();
            }
        }
        throw new AssertionError("no notification " + title);
    }

    /** The user taps the notification: its PendingIntent starts FcmNotificationService. */
    private void tap(int notificationId) throws Exception {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(notificationId);
        // Sending the content intent only records the service start in Robolectric, so the service
        // is then built and started by hand with the recorded intent.
        n.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FcmNotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(FcmNotificationService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void engineAsksPermissionAndHearsTheAnswer() {
        // The first ask has no grant, so a permission request is started and the denied answer is
        // fed back; the request id 1 comes back last.
        XDGPushUE.requestPermission(activity, 1);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.intent.getAction());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        new String[]{Manifest.permission.POST_NOTIFICATIONS})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals("onRequestPermissionCallback[false, null, 1]", EngineCallbacks.last("onRequestPermissionCallback"));

        // With the permission granted, the second ask reports true without another request.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        XDGPushUE.requestPermission(activity, 2);
        assertEquals("onRequestPermissionCallback[true, null, 2]", EngineCallbacks.last("onRequestPermissionCallback"));
    }

    @Test
    public void engineHearsTheTappedNotification() throws Exception {
        // A real drawable as the app icon gives the fallback icon check a resource id to compare.
        app.getApplicationInfo().icon = android.R.drawable.sym_def_app_icon;
        startModule();
        // Handler id 7 comes back as the last element of every push callback.
        XDGPushUE.setPushHandler(7);
        XDFirebaseMessagingService service = Robolectric.buildService(XDFirebaseMessagingService.class).create().get();
        deliver(service, fcmMessage("m1", "Hi", "First"));
        // Android makes the service anew for a later message; both notifications stay shown.
        deliver(Robolectric.buildService(XDFirebaseMessagingService.class).create().get(), fcmMessage("m2", "Hey", "Second"));

        Notification first = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(shown("Hi"));
        assertEquals("Hi", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("xd_general_notifications", first.getChannelId());
        // no drawable of the message's icon name: the app's icon
        assertEquals(app.getApplicationInfo().icon, first.getSmallIcon().getResId());

        // Each tap reports its own message, so the first notification's data is still there after
        // the second was shown.
        tap(shown("Hi"));
        assertEquals("onPushReceivedCallback[Hi, First, {\"k\":\"v-m1\"}, 7]", EngineCallbacks.last("onPushReceivedCallback"));
        tap(shown("Hey"));
        assertEquals("onPushReceivedCallback[Hey, Second, {\"k\":\"v-m2\"}, 7]", EngineCallbacks.last("onPushReceivedCallback"));
    }

    @Test
    public void messageImageBecomesThePictureAndUninstallTrackingShowsNothing() throws Exception {
        startModule();
        XDFirebaseMessagingService service = Robolectric.buildService(XDFirebaseMessagingService.class).create().get();
        Bundle tracking = fcmMessage("m3", "Hi", "Body");
        // A message with af-uinstall-tracking set to true is dropped, and nothing is shown.
        tracking.putString("af-uinstall-tracking", "true");
        deliver(service, tracking);
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(0, nm.size());

        // An 8 by 8 PNG in a temp file gives gcm.n.image a file URI the module can load.
        File png = File.createTempFile("push", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bundle withImage = fcmMessage("m6", "Hi", "Body");
        withImage.putString("gcm.n.image", png.toURI().toString());
        deliver(service, withImage);
        // Posting this one is not immediate, so the test idles until the count reaches one; the
        // tracking message added none.
        SdkServer.idleUntil(() -> nm.size() == 1);
        assertNotNull(nm.getNotification(shown("Hi")).extras.get(Notification.EXTRA_PICTURE));
    }

    /** Process start (Android attaches the manifest's provider), then the launcher Activity with the given extras. */
    private void launchWith(Bundle extras) {
        // attachInfo, with the provider resolved by its authority, does what Android does when it
        // attaches the manifest's provider at process start.
        new LauncherPushDataParser().attachInfo(app,
                app.getPackageManager().resolveContentProvider("com.xd.intl.common.xdpush.launcher", 0));
        // The Activity is registered with a MAIN/LAUNCHER filter so it resolves as the launcher;
        // only then is it created with the extras.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName launcher = new ComponentName(app, Activity.class);
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_MAIN).setComponent(launcher).putExtras(extras))
                .create();
    }

    @Test
    public void fcmPayloadThatLaunchedTheAppReachesTheEngine() {
        assertEquals("{}", XDGPushUE.getLatestPushData());
        launchWith(fcmMessage("m4", "Hi", "Body"));
        // The gcm.n.* keys and the message id are dropped; the one data field is kept as a JSON
        // string under extraMap.
        assertEquals("{\"extraMap\":\"{\\\"k\\\":\\\"v-m4\\\"}\"}", XDGPushUE.getLatestPushData());
    }

    @Test
    public void auxiliaryPushThatLaunchedTheAppIsKept() {
        Bundle extras = new Bundle();
        extras.putString("notification_type", "auxiliary_push");
        extras.putString("title", "Hi");
        extras.putString("extraMap", "{\"k\":\"v\"}");
        launchWith(extras);
        // An auxiliary push keeps title and extraMap as given and gets an empty summary.
        assertEquals("{title=Hi, summary=, extraMap={\"k\":\"v\"}}", String.valueOf(XDGPush.getLatestPushData()));
    }

    @Test
    public void cnGivesThePushDeviceIdAndReportsItsTaps() {
        region("CN");
        // The CN push device id is 32 lowercase hex characters, and starting the module again
        // returns the same id.
        String id = startModule().blockingGet();
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, startModule().blockingGet());

        XDGPushUE.setPushHandler(9);
        // the push SDK's broadcast for a tapped notification
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra("title", "Hi").putExtra("summary", "Body").putExtra("extraMap", "{\"k\":\"v\"}"));
        // The broadcast is delivered when the main looper runs, so the receiver calls the engine
        // only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onPushReceivedCallback[Hi, Body, {\"k\":\"v\"}, 9]", EngineCallbacks.last("onPushReceivedCallback"));
    }

    @Test
    public void unityBridgeAsksPermissionAndHearsTaps() throws Exception {
        BridgeDispatcher.register(BridgePush.class);
        List<String> results = new ArrayList<>();
        // A null activity answers success false; the call after the grant answers true.
        BridgeDispatcher.call(null, "XDGBridgePush", "requestPermission", (String) null, results::add);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BridgeDispatcher.call(activity, "XDGBridgePush", "requestPermission", (String) null, results::add);
        assertEquals("[{\"success\":false}, {\"success\":true}]", results.toString());

        startModule();
        BridgeDispatcher.call(activity, "XDGBridgePush", "setPushCallback", (String) null, results::add);
        deliver(Robolectric.buildService(XDFirebaseMessagingService.class).create().get(), fcmMessage("m5", "Hi", "Body"));
        tap(shown("Hi"));
        // Index 2, since the two permission answers fill results first; title, body and the data
        // field come back as JSON.
        assertEquals("{\"title\":\"Hi\",\"body\":\"Body\",\"extra\":{\"k\":\"v-m5\"}}", results.get(2));

        // The bridge reports an empty string here even after the tap.
        assertEquals("", BridgePushImpl.getLatestPushData());
    }

    @Test
    public void sdkInitStartsTheModuleReportsNoFcmTokenAndUploadsANewOne() throws Exception {
        List<String> logs = new CopyOnWriteArrayList<>();
        XDLogger.INSTANCE.registerLoggerCallback((level, message) -> logs.add(message));
        StubServer server = SdkServer.start();
        // a new start of the game: the core's init flag is process state
        Field initialized = XDCommonCore.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(XDCommonCore.Companion.getInstance(), false);
        // Turning the agreement UI off lets init finish without a dialog; it is turned back on at
        // the end.
        EnvHelper.setAgreementUIEnable(false);
        XDGSDK.initWithConfig(activity, GsonUtils.json2Obj(
                "{\"client_id\":\"c1\",\"region_type\":\"Global\",\"push_config\":{\"channel_name\":\"News\"}}",
                XDConfig.class), (ok, msg) -> { });
        SdkServer.idleUntil(XDGSDK::isInitialized);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // push_config's channel_name becomes the name of the xd_general_notifications channel.
        assertEquals("News", nm.getNotificationChannel("xd_general_notifications").getName());
        // Without a FirebaseApp, getting the push id fails, and this shows up only as a log line,
        // so the wait reads the logger.
        SdkServer.idleUntil(() -> logs.stream().anyMatch(m -> m.startsWith("get push id failed") && m.contains("FirebaseApp")));

        // A new FCM token is uploaded to /api/config/v1/device/set with the FIREBASE platform
        // type.
        Robolectric.buildService(XDFirebaseMessagingService.class).create().get().onNewToken("token-1");
        SdkServer.idleUntil(() -> server.requests().stream().anyMatch(r -> r.path.equals("/api/config/v1/device/set")
                && r.body.contains("\"push_platform_type\":\"FIREBASE\",\"device_token\":\"token-1\"")));
        EnvHelper.setAgreementUIEnable(true);
    }
}

/*
 * Checks GeneralNotification against Robolectric's permission and notification shadows. When
 * POST_NOTIFICATIONS is already granted, asking for it reports 0 at once. Otherwise it requests
 * the permission and reports only a later forwarded result for request code 256 that has a grant
 * entry. createNotificationChannel makes a vibrating channel with the importance given.
 */
package com.xd.kvpush.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.xd.example.EngineCallbacks;
import com.xd.example.ShadowGeneralNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGeneralNotification.class, instrumentedPackages = "com.xd")
public class GeneralNotificationTest {
    private static final String PERMISSION = "android.permission.POST_NOTIFICATIONS";
    private Activity activity;

    @Before
    public void setUp() {
        // Clearing the recorded callbacks lets last() see only what this test produced.
        EngineCallbacks.received.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void alreadyGrantedIsReportedAtOnce() {
        // Granting beforehand takes the path that reports without requesting.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSION);

        GeneralNotification.askNotificationPermission(activity);

        assertEquals("onNotificationPermission[0]", EngineCallbacks.last("onNotificationPermission"));
        assertTrue(GeneralNotification.isPermissionGranted(activity));
    }

    @Test
    public void askingReportsTheForwardedResultOnly() {
        GeneralNotification.askNotificationPermission(activity);

        // Without a grant the permission is requested and nothing is reported yet.
        assertEquals(PERMISSION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(EngineCallbacks.last("onNotificationPermission"));
        assertFalse(GeneralNotification.isPermissionGranted(activity));

        // Request code 1 is ignored, and so is code 256 with an empty results array. Only 256 with
        // a result of -1 (PERMISSION_DENIED) reports, as onNotificationPermission[-1].
        GeneralNotification.onRequestPermissionsResult(1, new String[]{PERMISSION}, new int[]{0});
        GeneralNotification.onRequestPermissionsResult(256, new String[]{PERMISSION}, new int[0]);
        assertNull(EngineCallbacks.last("onNotificationPermission"));
        GeneralNotification.onRequestPermissionsResult(256, new String[]{PERMISSION}, new int[]{-1});
        assertEquals("onNotificationPermission[-1]", EngineCallbacks.last("onNotificationPermission"));
    }

    @Test
    public void channelIsCreatedWithTheGivenImportance() {
        NotificationManager mgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // Returns true, and the channel, found by its fixed id, carries the given importance and
        // has vibration on.
        assertTrue(GeneralNotification.createNotificationChannel(activity, "Game", NotificationManager.IMPORTANCE_DEFAULT));
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT,
                mgr.getNotificationChannel("ue4-push-notification-channel-id").getImportance());
        assertTrue(mgr.getNotificationChannel("ue4-push-notification-channel-id").shouldVibrate());
    }
}

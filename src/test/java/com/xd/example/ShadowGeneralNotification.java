/*
 * Records each notification permission result that GeneralNotification reports to the engine as
 * onNotificationPermission[code], to be read back through EngineCallbacks.last.
 */
package com.xd.example;

import com.xd.kvpush.common.GeneralNotification;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GeneralNotification.class)
public class ShadowGeneralNotification {
    @Implementation
    protected static void onNotificationPermission(int resultCode) {
        EngineCallbacks.receive("onNotificationPermission", resultCode);
    }
}

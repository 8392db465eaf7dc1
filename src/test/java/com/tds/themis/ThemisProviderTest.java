/*
 * Checks that attaching ThemisProvider hands the application to Themis and sets its permit. The
 * test builds the expected permit itself: the MD5 of the first-install time and the process id
 * joined by a dash, written as lowercase hex behind a v1- prefix.
 */
package com.tds.themis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class ThemisProviderTest {
    @Test
    public void processStartRegistersTheAppAndSetsThePermit() throws Exception {
        // At process start Android attaches the provider declared in the manifest to the app.
        Application app = RuntimeEnvironment.getApplication();
        new ThemisProvider().attachInfo(app,
                app.getPackageManager().resolveContentProvider("com.xd.intl.common.themis", 0));
        long installTs = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).firstInstallTime;
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest((installTs + "-" + android.os.Process.myPid()).getBytes());
        StringBuilder hex = new StringBuilder();
        // %02x gives two hex digits for every byte, negative ones included, so the 16-byte digest
        // becomes 32 characters.
        for (byte b : md5) hex.append(String.format("%02x", b));

        assertSame(app, Themis.getApplication());
        assertEquals("v1-" + hex, Themis.getPermit());
    }
}

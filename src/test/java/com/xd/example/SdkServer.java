/*
 * The stand-in server for tests and the example: started once per Robolectric sandbox (the SDK's
 * HTTP client keeps the first base URL it is given), with the SDK's gateway and captcha hosts
 * pointed at it. idleUntil runs the main looper's posted work while the SDK's requests finish on
 * RxJava's io threads.
 */
package com.xd.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xd.intl.common.net.HostManager;
import com.xd.stubserver.AccountRoutes;
import com.xd.stubserver.CommonRoutes;
import com.xd.stubserver.PaymentRoutes;
import com.xd.stubserver.StubServer;

import java.util.function.BooleanSupplier;

public final class SdkServer {
    public static final CommonRoutes common = new CommonRoutes();
    public static final PaymentRoutes payment = new PaymentRoutes();
    public static final AccountRoutes account = new AccountRoutes();
    private static StubServer server;

    private SdkServer() {}

    public static synchronized StubServer start() {
        if (server == null) {
            server = StubServer.start(common, payment, account);
            for (String gateway : new String[]{"https://sdk-os-prod-gateway.example", "https://sdk-os-prod-gateway2.example",
                    "https://sdk-cn-prod-gateway.example", "https://sdk-cn-prod-gateway2.example",
                    "https://login-xdsdk.xd.cn", "https://login-xdsdk.xd.com"}) {
                HostManager.addReplacedHostPair(gateway, server.baseUrl());
            }
        }
        return server;
    }

    public static void idleUntil(BooleanSupplier done) {
        // Counted in rounds: Robolectric's clock stands still in instrumented code.
        for (int round = 0; ; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (round > 1000) {
                throw new AssertionError("timed out waiting for the SDK");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

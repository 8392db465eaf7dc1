/*
 * What the account tests share: the stand-in server (SdkServer, with the account routes), the SDK
 * started through XDGSDK.init unless a test before did, and per test a fresh game activity held by
 * the account module, no signed-in user, the region back to Global and the anti-shake tap cleared.
 */
package com.xd.intl.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.xd.example.EngineCallbacks;
import com.xd.example.SdkServer;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.stubserver.AccountRoutes;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

final class AccountTestSupport {
    static final AccountRoutes routes = SdkServer.account;

    private AccountTestSupport() {}

    static Activity start() {
        SdkServer.start();
        ReflectionHelpers.setStaticField(CheckClickHelper.class, "lastClickTime", 0L);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (!XDGSDK.isInitialized()) {
            EnvHelper.setAgreementUIEnable(false);
            boolean[] done = {false};
            XDGSDK.init(activity, (success, message) -> done[0] = success);
            await(() -> done[0]);
            EnvHelper.setAgreementUIEnable(true);
        }
        LifeUtil.init(activity);
        XDGAccount.init(activity);
        GlobalUserStore.INSTANCE.logout();
        setRegion(RegionType.Global);
        EngineCallbacks.received.clear();
        return activity;
    }

    static void setRegion(RegionType region) {
        XDConfigManager.getInstance().getXdConfig().setRegionType(region);
    }

    /** Lets the clock move on, so the next call is not taken for a double tap. */
    static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main thread until the condition holds (requests run on their own threads). */
    static void await(BooleanSupplier condition) {
        // Counted, not timed: the test's clock is Robolectric's, which only moves when told to.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void awaitCallback(String name) {
        await(() -> EngineCallbacks.last(name) != null);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T awaitFragment(Activity activity, String tag) {
        await(() -> {
            activity.getFragmentManager().executePendingTransactions();
            Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    static void type(Fragment fragment, int id, String text) {
        ((TextView) view(fragment, id)).setText(text);
    }

    static void click(Fragment fragment, int id) {
        view(fragment, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

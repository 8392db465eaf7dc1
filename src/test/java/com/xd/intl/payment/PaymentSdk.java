/*
 * Starts the SDK for the payment tests as a game does (config, agreement, modules), once per
 * sandbox, then signs a user in by storing a token, and hands the payment module this test's
 * activity.
 */
package com.xd.intl.payment;

import android.app.Activity;
import android.app.Fragment;

import com.xd.example.SdkServer;
import com.xd.intl.common.R;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.GsonUtils;

import org.robolectric.Robolectric;

final class PaymentSdk {
    private PaymentSdk() {}

    /** configJson null takes the game's XDConfig.json. */
    static Activity start(String configJson) {
        SdkServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (!XDGSDK.isInitialized()) {
            XDConfig config = configJson == null ? null : GsonUtils.getGson().fromJson(configJson, XDConfig.class);
            XDGSDK.initWithConfig(activity, config, null);
            SdkServer.idleUntil(() -> XDGSDK.isInitialized() || agreement(activity) != null);
            if (agreement(activity) != null) {
                agreement(activity).getView().findViewById(R.id.btn_agreement_agree).performClick();
            }
            SdkServer.idleUntil(XDGSDK::isInitialized);
        }
        GlobalUserStore.INSTANCE.saveAccessToken(new XDAccessToken("kid-player-1", "mac-key", "mac", "hmac-sha-1", 0));
        XDGPayment.init(activity);
        return activity;
    }

    static Fragment dialog(Activity activity, String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static Fragment agreement(Activity activity) {
        return dialog(activity, "AgreementDialogFragment");
    }
}

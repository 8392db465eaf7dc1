/*
 * Activity that takes WeChat SDK responses and turns share results into codes on the
 * broadcast_wechat_share local broadcast channel. onCreate builds the IWXAPI from the configured
 * WeChat app id and hands it the launching intent, and onNewIntent hands it later intents. The SDK
 * then calls back into onResp, which relays the result and finishes the activity. A receiver kept
 * for the activity's lifetime re-registers the app id whenever the refresh action arrives, and
 * onDestroy unregisters it.
 */
package com.xd.sharing.mix.bridge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.WeChatConfig;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;

import kotlin.collections.MapsKt;
import kotlin.TuplesKt;

import org.jetbrains.annotations.Nullable;

public final class WXShareEntryActivity extends Activity implements IWXAPIEventHandler {
    @Nullable
    private BroadcastReceiver wxBroadcastReceiver;
    @Nullable
    private IWXAPI wxApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        // The app id stays null when either the config or its WeChat section is missing, and the
        // API is still created with that null id.
        final String appId = (xdConfig != null && xdConfig.weChatConfig != null) ? xdConfig.weChatConfig.appId : null;

        // A failure here is only logged, so the refresh receiver below is still registered even
        // when wxApi stays null.
        try {
            wxApi = WXAPIFactory.createWXAPI(this, appId, true);
            if (wxApi != null) {
                wxApi.handleIntent(getIntent(), this);
            }
        } catch (Exception e) {
            XDLogger.e("wxApi handleIntent exception: " + e.getMessage());
        }

        wxBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(@Nullable Context context, @Nullable Intent intent) {
                try {
                    if (wxApi != null) {
                        wxApi.registerApp(appId);
                    }
                } catch (Exception e) {
                    XDLogger.e("onReceive WeChat refresh wxapp action and registerApp error: " + e.getMessage());
                }
            }
        };
        // The flag-taking overload exists from API 33; RECEIVER_EXPORTED lets a broadcast sent
        // from outside this app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxBroadcastReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), RECEIVER_EXPORTED);
        } else {
            registerReceiver(wxBroadcastReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        }
    }

    @Override
    protected void onDestroy() {
        if (wxBroadcastReceiver != null) unregisterReceiver(wxBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(@Nullable Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() in step with the newest launch.
        setIntent(intent);
        if (wxApi != null) {
            wxApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(@Nullable BaseReq req) {
    }

    @Override
    public void onResp(@Nullable BaseResp resp) {
        XDLogger.i("wechat api onResp type: " + (resp != null ? resp.getType() : null) + ", errCode: " + (resp != null ? resp.errCode : null));
        // Only responses of type 2 are relayed; other types and a null response still fall through
        // to finish().
        if (resp != null && ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX == resp.getType()) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:    // 当用户点击按钮，就收到Resp(code  0)
                    SimpleLocalBroadcastManager.getBroadCastManager("broadcast_wechat_share").sendBroadcast(0);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:   // 当用户点击取消按钮，就收到Resp(code  -2)
                    SimpleLocalBroadcastManager.getBroadCastManager("broadcast_wechat_share").sendBroadcast(-1);
                    break;
                // Any other code becomes broadcast code -2 with the details attached, so errCode
                // -3 arrives as -2 with errorCode -3 and the SDK's errStr as errorMsg; 0 maps to 0
                // and -2 maps to -1.
                default:   // 其他错误码，附带错误信息
                    SimpleLocalBroadcastManager.getBroadCastManager("broadcast_wechat_share").sendBroadcast(-2, MapsKt.mapOf(
                            TuplesKt.to("errorCode", Integer.valueOf(resp.errCode)),
                            TuplesKt.to("errorMsg", resp.errStr)
                    ));
                    break;
            }
        }
        finish();
    }

}

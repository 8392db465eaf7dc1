/*
 * Receives WeChat's response to a pay request and relays it as a broadcast on the manager named
 * WX_BROAD_CAST_NAME, which WechatPayTaskImpl listens on. onCreate and onNewIntent hand the
 * launching intent to IWXAPI.handleIntent, which calls back onReq or onResp on this activity.
 * onResp sends at most one broadcast and then finishes without a transition. While the activity is
 * alive, a receiver re-registers the app id on WeChat's refresh broadcast.
 */
package com.xd.intl.payment.impl.wechatpay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger

internal class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        const val WX_BROAD_CAST_NAME = "broad_cast_wechat"

        const val RESULT_ACTION_SUCCESS = 1
        const val RESULT_ACTION_FAILED = -1
        const val RESULT_ACTION_CANCEL = -2

    }

    private var wxApi: IWXAPI? = null

    private var wxBroadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val xdConfig = XDConfigManager.getInstance().getXdConfig()
        // The app id comes from the shared config; the API is created even if the id is null, and
        // handleIntent failures are only logged.
        val appID = xdConfig?.weChatConfig?.appId

        try {
            wxApi = WXAPIFactory.createWXAPI(this, appID, true)
            wxApi?.handleIntent(intent, this)
        } catch (e: Exception) {
            XDLogger.e("wxApi handleIntent exception: ${e.message}")
        }

        wxBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                try {
                    wxApi?.registerApp(appID)
                } catch (e: Exception) {
                    XDLogger.e("onReceive WeChat refresh wxapp action and registerApp error: ${e.message}")
                }
            }
        }
        // From API 33 the export flag is passed explicitly, so the refresh broadcast, which comes
        // from outside this app, can be delivered.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(
                wxBroadcastReceiver,
                IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP),
                Context.RECEIVER_EXPORTED
            )
        } else {
            registerReceiver(
                wxBroadcastReceiver, IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP)
            )
        }
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so the receiver registered in onCreate does not
        // outlive the activity.
        wxBroadcastReceiver?.run { unregisterReceiver(this) }

        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // setIntent keeps getIntent in step with the intent WeChat delivered when it reuses this
        // activity.
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    // 微信发送的请求将回调到onReq方法
    override fun onReq(req: BaseReq?) {

    }


    /**
     * 发送到微信请求的响应结果将回调到onResp方法
     */
    override fun onResp(resp: BaseResp?) {
        XDLogger.i("wechat pay onResp type: ${resp?.type}, errCode: ${resp?.errCode}")

        if (resp != null) {
            // Responses of any other type send no broadcast, but the activity still finishes
            // below.
            if (ConstantsAPI.COMMAND_PAY_BY_WX == resp.type) {
                // ERR_OK becomes success and ERR_USER_CANCEL becomes cancel, neither with a map;
                // any other code is a failure carrying errStr under "msg".
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        SimpleLocalBroadcastManager.getBroadCastManager(WX_BROAD_CAST_NAME)
                            .sendBroadcast(RESULT_ACTION_SUCCESS)
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        SimpleLocalBroadcastManager.getBroadCastManager(WX_BROAD_CAST_NAME)
                            .sendBroadcast(RESULT_ACTION_CANCEL)
                    }
                    else -> {
                        SimpleLocalBroadcastManager.getBroadCastManager(WX_BROAD_CAST_NAME)
                            .sendBroadcast(
                                RESULT_ACTION_FAILED,
                                mapOf("msg" to resp.errStr)
                            )
                    }
                }
            }
        }
        // The zero animations close the activity without a visible transition; from API 34 the
        // non-deprecated call is used.
        if (Build.VERSION.SDK_INT >= 34) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                0,
                0)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
        finish()
    }
}

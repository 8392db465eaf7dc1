/*
 * Receives the push SDK's broadcast for a tapped notification and hands it to AliPushSDKHelper.
 */
package com.xd.sdk.push.cn.receiver

import android.content.Context
import com.alibaba.sdk.android.push.MessageReceiver
import com.xd.sdk.push.cn.utils.AliPushSDKHelper

class AliPushMessageReceiver : MessageReceiver() {
    override fun onNotificationOpened(context: Context, title: String?, summary: String?, extraMap: String?) {
        AliPushSDKHelper.onNotificationOpened(title, summary, extraMap)
    }
}

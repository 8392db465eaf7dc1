/*
 * Wraps the Douyin game-business (CPS) SDK: start it with the channel as advertiser id, and report
 * the game's activation, sign-ups and logins.
 */
package com.xd.sdk.wrapper.gb.douyin.utils

import android.app.Activity
import android.content.Context
import com.bytedance.gamebusiness.GBSdk
import com.xd.sdk.wrapper.gb.douyin.IInitResultCallback

object DYGBSDKHelper {
    fun onCreate(context: Context) {
        GBSdk.onCreate(context)
    }

    fun init(activity: Activity, advertiserId: String?, callback: IInitResultCallback) {
        GBSdk.init(activity, advertiserId) { success, message ->
            callback.onResult(if (success) Result.success(Unit) else Result.failure(IllegalStateException(message)))
        }
    }

    fun setGameActivity(activity: Activity) {
        GBSdk.setGameActivity(activity)
    }

    fun onGameActive() {
        GBSdk.onGameActive()
    }

    fun onLogin(userId: String) {
        GBSdk.onLogin(userId)
    }

    fun onRegister(userId: String) {
        GBSdk.onRegister(userId)
    }
}

/*
 * Template for one platform's share flow: share runs checkValid and calls doShare only when it
 * returns true. When checkValid returns false nothing else happens here, so any failure report to
 * the callback must come from checkValid itself. onActivityResult is where each platform handles
 * the results of activities it starts.
 */
package com.xd.sharing.mix.base

import android.app.Activity
import android.content.Intent
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.sharing.mix.callback.InternalCallback

/**
 * @description： 模板模式定义分享流程
 */
abstract class AbsShare : IShare {
    override fun share(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        if (checkValid(activity, shareParam, callback)) {
            doShare(activity, shareParam, callback)
        }
    }

    /**
     * 检查参数
     *
     * @param activity    上下文
     * @param shareParam  分享需要的参数
     * @param callback    回调
     * @return true 合法 false 非法
     */
    abstract fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean

    /**
     * 分享流程
     */
    abstract fun doShare(
        activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback
    )

    /**
     * 实现需要根据平台实现该方法，确定是否需要处理回调
     *
     * @param requestCode 请求码
     * @param resultCode  响应码
     * @param intent      data
     */
    abstract fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?)

    /**
     * Waits for one answer on the broadcast the platform's entry Activity sends: 0 success, -1
     * cancel, anything else a failure with its errorCode and errorMsg. The caller unregisters it
     * when its request could not be sent.
     */
    protected fun listenShareResult(
        broadcastName: String, platform: String, callback: InternalCallback
    ): SimpleLocalBroadcastManager {
        val broadcastManager = SimpleLocalBroadcastManager.getBroadCastManager(broadcastName)
        broadcastManager.unRegisterReceiver()
        broadcastManager.registerReceiver { msg, map ->
            broadcastManager.unRegisterReceiver()
            when (msg) {
                0 -> callback.onShareResult(ShareResult.Success())
                -1 -> callback.onShareResult(ShareResult.Cancel)
                else -> callback.onShareResult(
                    ShareResult.Failed(-4, "$platform share failed, code: ${map?.get("errorCode")}, msg: ${map?.get("errorMsg")}")
                )
            }
        }
        return broadcastManager
    }

    companion object {
        // Public constant action name for share broadcasts, so changing it affects every sender
        // and receiver that refers to it.
        const val SHARE_BROADCAST_NAME = "com.xd.sharing.mix.share.broadcast"
    }
}

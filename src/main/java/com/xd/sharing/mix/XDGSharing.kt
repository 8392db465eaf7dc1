/*
 * Static entry points, callable from Java through JvmStatic, that pass install checks to
 * ShareInternalUtility and share requests to the ShareManager singleton without checking any
 * arguments here.
 */
package com.xd.sharing.mix

import android.app.Activity
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.SharePlatformType
import com.xd.sharing.mix.callback.XDGShareCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility
import kotlin.jvm.JvmStatic

object XDGSharing {
    @JvmStatic
    fun isAppInstalled(activity: Activity?, sharePlatformType: SharePlatformType): Boolean {
        return ShareInternalUtility.isAppInstalled(activity, sharePlatformType)
    }

    @JvmStatic
    fun share(activity: Activity?, param: ISharePlatformParam, callback: XDGShareCallback?) {
        // A null activity or callback is passed on unchanged.
        ShareManager.getInstance().share(activity, param, callback)
    }
}

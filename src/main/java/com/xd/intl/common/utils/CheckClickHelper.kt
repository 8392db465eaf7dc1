/*
 * Drops a second tap that comes too soon after the first, and tells the user so.
 */
package com.xd.intl.common.utils

import android.os.SystemClock

object CheckClickHelper {
    private const val MIN_INTERVAL_MS = 500L
    private var lastClickTime = 0L

    /** True when the call came too soon and must be dropped. */
    fun antiShakeClickWithTips(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime in 0 until MIN_INTERVAL_MS) {
            ToastUtils.showShort(LifeUtil.getApp(), Res.getStringValue(LifeUtil.getApp(), "tds_click_too_fast"))
            return true
        }
        lastClickTime = now
        return false
    }
}

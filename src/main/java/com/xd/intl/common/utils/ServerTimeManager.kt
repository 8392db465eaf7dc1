/*
 * Tracks the difference between server and local clocks, so calibrated time is the local clock
 * plus the most recently accepted offset.
 */
package com.xd.intl.common.utils

import kotlin.math.abs

/**
 * <p>ServerTimeManager</p>
 *
 */
class ServerTimeManager {

    /**
     * 本地时间和服务器时间的差值
     */
    @Volatile
    private var timeOffset: Long = 0

    /**
     * 上一次更新的时间，每分钟更新一次
     */
    private var lastUpdateTime: Long = 0

    /**
     * The lazy singleton is created on first access, and every caller shares its offset.
     */
    companion object {
        /**
         * 更新时间
         */
        private const val UPDATE_DURATION = 1000 * 60

        /**
         * 单一实例
         */
        val instance: ServerTimeManager by lazy {
            ServerTimeManager()
        }
    }

    /**
     * 获取服务器同步时间
     */
    fun getCalibrationTime(): Long {
        return System.currentTimeMillis() + timeOffset
    }

    /**
     * 更新服务器同步时间
     * @param serverTime 服务器时间
     */
    fun updateServerTime(serverTime: Long) {
        val currentTime = System.currentTimeMillis()
        // Non-positive server times are ignored, and so are updates within 60000 ms of the last
        // accepted one. For example, a server time of 10000 against a local time of 9000 stores an
        // offset of 1000.
        if (serverTime > 0 && abs(currentTime - lastUpdateTime) > UPDATE_DURATION) {
            timeOffset = serverTime - currentTime
            lastUpdateTime = currentTime
        }
    }

}

/*
 * Wraps DYGBSDKHelper behind switches from XDConfigManager. Every entry point first checks
 * enableDouYinCPS, and reporting calls also check enableDouYinCPSReport. Every call into the
 * wrapped SDK is guarded: a NoClassDefFoundError, thrown when its classes can't be loaded at
 * runtime, is logged only in debug builds, while any other Throwable is logged as a warning and
 * never rethrown. The activation event has no public entry point. It is sent from init's success
 * callback, only while no activation timestamp is cached, and only within an hour of the recorded
 * game launch.
 */
package com.xd.intl.common.utils

import android.app.Activity
import android.content.Context

import com.xd.sdk.wrapper.gb.douyin.IInitResultCallback
import com.xd.sdk.wrapper.gb.douyin.utils.DYGBSDKHelper

/**
 * 抖音GB SDK的辅助类:
 *  1. 初始化SDK
 *  2. 上报激活、登录、注册事件
 */
class XDGBHelper private constructor() {
    companion object {
        /**
         * A single shared instance is created on first access under a lock, and the private
         * constructor makes this the only way to obtain one.
         */
        val instance: XDGBHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XDGBHelper()
        }
    }

    /**
     * A null xdConfig counts as disabled.
     */
    private fun checkEnable(): Boolean {
        val enable = XDConfigManager.getInstance().xdConfig?.enableDouYinCPS ?: false
        if (!enable) {
            XDLogger.i("GBWrapper is not enabled")
        }
        return enable
    }

    private fun checkReportEnable(): Boolean {
        val enable = XDConfigManager.getInstance().xdConfig?.enableDouYinCPSReport ?: false
        if (!enable) {
            XDLogger.i("GBWrapper report is not enabled")
        }
        return enable
    }

    /**
     * The timestamp is written only after onGameActive returns without throwing. A failed report
     * leaves the cache unchanged, so the event can be tried again on a later successful init.
     */
    private fun onGameActive() {
        if (!checkEnable() || !checkReportEnable() || !validateGameActiveReport()) {
            return
        }
        try {
            DYGBSDKHelper.onGameActive()
            LocalCacheManager.saveGameBusinessActiveTs(System.currentTimeMillis())
        } catch (t: Throwable) {
            if (t is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper onGameActive NoClassDefFoundError: ${t.message}")
                }
            } else {
                XDLogger.w("GBWrapper onGameActive failed: ${t.message}")
            }
        }
    }

    /**
     * Example: a launch recorded 20 minutes ago gives 1,200,000 ms, which is under 3,600,000, so
     * the event is reported. A launch time that can't be parsed becomes 0, which makes the
     * difference the whole current epoch time, so the event is not reported.
     */
    private fun validateGameActiveReport(): Boolean {
        // 激活事件上报后会记录时间戳，如果是 > 0 那么不再需要进行激活上报
        val lastActiveTs = LocalCacheManager.getGameBusinessLastActiveTs()
        if (lastActiveTs > 0) {
            return false
        }

        // 只有当前时间距离游戏启动时间不超过1小时才上报，启动时间无法解析时按0处理
        val lastLaunchTs: Long = try {
            LocalCacheManager.getGameLaunchTime().toLong()
        } catch (_: Throwable) { 0L }

        return System.currentTimeMillis() - lastLaunchTs < 60 * 60 * 1000L
    }

    fun init(activity: Activity, advertiserId: String?) {
        if (!checkEnable()) {
            return
        }
        try {
            // Only a successful result leads to onGameActive, which rechecks both switches and the
            // report window. A failed result's exception is logged.
            DYGBSDKHelper.init(activity, advertiserId) { result ->
                if (result.isSuccess) {
                    XDLogger.i("GBWrapper init success")
                    onGameActive()
                }
                result.exceptionOrNull()?.also {
                    XDLogger.w("GBWrapper init failed: ${it.message}")
                }
            }
        } catch (t: Throwable) {
            if (t is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper init NoClassDefFoundError: ${t.message}")
                }
            } else {
                XDLogger.w("GBWrapper init failed: ${t.message}")
            }
        }
    }

    /**
     * Unlike onLogin and onRegister, this method and setGameActivity need only the main switch,
     * not the report switch.
     */
    fun onCreate(applicationContext: Context) {
        if (!checkEnable()) {
            return
        }
        try {
            DYGBSDKHelper.onCreate(applicationContext)
        } catch (t: Throwable) {
            if (t is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper onCreate NoClassDefFoundError: ${t.message}")
                }
            } else {
                XDLogger.w("GBWrapper onCreate failed: ${t.message}")
            }
        }
    }

    fun onLogin(xdId: String) {
        if (!checkEnable() || !checkReportEnable()) {
            return
        }
        try {
            DYGBSDKHelper.onLogin(xdId)
        } catch (t: Throwable) {
            if (t is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper onLogin NoClassDefFoundError: ${t.message}")
                }
            } else {
                XDLogger.w("GBWrapper onLogin failed: ${t.message}")
            }
        }
    }

    fun onRegister(xdId: String) {
        if (!checkEnable() || !checkReportEnable()) {
            return
        }
        try {
            DYGBSDKHelper.onRegister(xdId)
        } catch (t: Throwable) {
            if (t is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper onRegister NoClassDefFoundError: ${t.message}")
                }
            } else {
                XDLogger.w("GBWrapper onRegister failed: ${t.message}")
            }
        }
    }

    fun setGameActivity(activity: Activity) {
        if (!checkEnable()) {
            return
        }
        try {
            DYGBSDKHelper.setGameActivity(activity)
        } catch (t: Throwable) {
            if (t is NoClassDefFoundError) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("GBWrapper setGameActivity NoClassDefFoundError: ${t.message}")
                }
            } else {
                XDLogger.w("GBWrapper setGameActivity failed: ${t.message}")
            }
        }
    }
}

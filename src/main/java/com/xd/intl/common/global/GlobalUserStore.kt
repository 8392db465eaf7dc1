/*
 * The signed-in user and their access token, kept in preferences so that the next launch starts
 * signed in. init() reads them back.
 */
package com.xd.intl.common.global

import android.content.Context
import android.content.SharedPreferences
import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.LifeUtil

object GlobalUserStore {
    private const val PREFS = "xd_user_store"
    private const val KEY_USER = "current_user"
    private const val KEY_TOKEN = "current_token"

    var currentXDUser: XDGUser? = null
        private set
    var currentAccessToken: XDAccessToken? = null
        private set

    private fun prefs(): SharedPreferences = LifeUtil.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun init() {
        currentAccessToken = GsonUtils.json2Obj(prefs().getString(KEY_TOKEN, null), XDAccessToken::class.java)
        currentXDUser = GsonUtils.json2Obj(prefs().getString(KEY_USER, null), XDGUser::class.java)
    }

    /** Keeps the user; one without a token gets the current token. */
    fun saveXDUser(user: XDGUser) {
        if (user.accessToken == null) {
            user.accessToken = currentAccessToken
        }
        currentXDUser = user
        prefs().edit().putString(KEY_USER, GsonUtils.obj2Json(user)).apply()
    }

    fun saveAccessToken(token: XDAccessToken) {
        currentAccessToken = token
        prefs().edit().putString(KEY_TOKEN, GsonUtils.obj2Json(token)).apply()
        currentXDUser?.let { saveXDUser(it.apply { accessToken = token }) }
    }

    fun logout() {
        currentXDUser = null
        currentAccessToken = null
        prefs().edit().remove(KEY_USER).remove(KEY_TOKEN).apply()
    }
}

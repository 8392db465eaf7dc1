/*
 * Turns a session-token Single into the given user. It calls
 * TapSDKHelper.createTDSUserWithSessionToken with the token only when a TDS user class exists and
 * its user id differs from xdgUser.id. Any failure along that path still yields the same user.
 */
package com.xd.intl.account.v2.model

import com.xd.intl.account.entity.TapSessionToken
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.utils.TapSDKHelper
import com.xd.intl.common.utils.XDLogger

import io.reactivex.Single

/**
 * map到新的用户信息和 user id 相同时，不需要生成SessionToken，直接返回
 * @receiver Single<SessionToken> 获取 Nvwa 的 SessionToken
 * @param xdgUser XDGUser 用户信息
 * @return Single<XDGUser>  返回用户信息
 */
fun Single<TapSessionToken>.mapToXDGUser(xdgUser: XDGUser): Single<XDGUser> {
    // In the else branch the receiver Single is never subscribed, so no session token is requested
    // at all.
    if (TapSDKHelper.hasTDSUserClz() && !TapSDKHelper.userIdEqualsTDSUserId(xdgUser.id)) {
        return flatMap { sessionToken ->
            // 内部处理的时候判断，交给TDS处理
            TapSDKHelper.createTDSUserWithSessionToken(
                sessionToken.sessionToken,
                xdgUser.id
            )
            Single.just(xdgUser)
        }.onErrorResumeNext {
            XDLogger.w("check TDS user failed, onErrorResumeNext: ${it.message}")
            Single.just(xdgUser)
        }
    } else {
        return Single.just(xdgUser)
    }
}

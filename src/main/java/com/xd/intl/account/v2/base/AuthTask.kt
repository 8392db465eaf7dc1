/*
 * One third-party authorization, run from a headless fragment: authorize yields the union token,
 * and activity results the provider sends back are handed to handleActivityResult.
 */
package com.xd.intl.account.v2.base

import android.app.Fragment
import android.content.Intent
import com.xd.intl.account.v2.domain.model.UnionToken
import io.reactivex.Single

interface AuthTask {
    fun authorize(fragment: Fragment): Single<UnionToken>

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}

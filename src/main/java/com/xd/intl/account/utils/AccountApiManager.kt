/*
 * The account server's v2 calls as Singles whose errors are NetworkErrors: the area-code list, one-
 * time codes, union login and union bind, and unbinding. A UnionToken goes out as the JSON of its
 * own subclass.
 */
package com.xd.intl.account.utils

import com.xd.intl.account.api.AccountApi
import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.bean.UnbindTypeBean
import com.xd.intl.account.v2.bean.AreaCodeInfo
import com.xd.intl.account.v2.domain.model.OtpReqParam
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.net.Api
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.transformer.RxNetworkErrorTransformer
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import io.reactivex.Single

/**
 * Every method only builds a Single. The subscriber picks the threads, as
 * OtpLoginDialogFragment.dispatch does with io and the main thread.
 */
internal object AccountApiManager {

    /**
     * This is a getter, so it runs on each access. The object holds no AccountApi of its own.
     */
    private val api: AccountApi
        get() = Api.getInstance().create(AccountApi::class.java)

    /**
     * Every request passes through this transformer. The override only logs bizCode and errorMsg;
     * what the subscriber receives is left to RxNetworkErrorTransformer.
     */
    private fun <T : Any> Single<T>.mapNetworkError(): Single<T> =
        compose(object : RxNetworkErrorTransformer<T>() {
            override fun handleNetworkError(ne: NetworkError) {
                XDLogger.w("account request failed: ${ne.bizCode} ${ne.errorMsg}")
            }
        })

    /**
     * The signature header is added only when sig has text. For example, headers(null) is an empty
     * map, while headers("s") carries a single Risk-Authenticate-Sig entry.
     */
    private fun headers(sig: String?) =
        if (sig.isNullOrEmpty()) mapOf() else mapOf("Risk-Authenticate-Sig" to sig)

    /**
     * Copies the list so callers get a MutableList.
     */
    fun getAreaCodeInfos(): Single<MutableList<AreaCodeInfo>> =
        api.getAreaCodeInfos().map { it.toMutableList() }.mapNetworkError()

    fun sendOtp(param: OtpReqParam, sig: String?): Single<CodeSendResult> =
        api.sendOtp(param, headers(sig)).mapNetworkError()

    fun sendOtp4Unbind(param: OtpReqParam, sig: String?): Single<CodeSendResult> =
        api.sendOtp4Unbind(param, headers(sig)).mapNetworkError()

    /**
     * toJsonTree serializes by the runtime class. A TapUnionToken therefore sends kid, macKey and
     * scope alongside type, and an OtpUnionToken sends account, code and areaCode.
     */
    fun unionLogin(token: UnionToken): Single<XDAccessToken> =
        api.unionLogin(GsonUtils.getGson().toJsonTree(token)).mapNetworkError()

    fun unionBind(token: UnionToken): Single<BindStatusBean> =
        api.unionBind(GsonUtils.getGson().toJsonTree(token)).mapNetworkError()

    /**
     * singleOrError turns the stream into one value. A stream that ends with no item, or that
     * emits more than one, becomes an error.
     */
    fun unbind(bean: UnbindTypeBean): Single<BindStatusBean> =
        api.unBind(bean).singleOrError().mapNetworkError()
}

/*
 * Calls of the common API that other modules share, with their failures mapped to NetworkError.
 */
package com.xd.intl.common.net

import com.xd.intl.common.data.model.DevicePreferencesConfig
import com.xd.intl.common.net.transformer.RxNetworkErrorTransformer
import com.xd.intl.common.utils.XDLogger
import io.reactivex.Single

object CommonApiManager {
    @JvmStatic
    fun updateDevicePreferences(config: DevicePreferencesConfig): Single<Unit> =
        Api.getInstance().commonApiService.updateDevicePreferences(config)
            .compose(object : RxNetworkErrorTransformer<Unit>() {
                override fun handleNetworkError(ne: NetworkError) {
                    XDLogger.w("updateDevicePreferences error: ${ne.httpCode} ${ne.errorMsg}")
                }
            })
}

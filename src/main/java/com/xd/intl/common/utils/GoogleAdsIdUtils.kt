/*
 * The device's Google advertising id, read through Google Play services when the app has its ads
 * identifier library; the lookup blocks, so it runs on the subscriber's scheduler.
 */
package com.xd.intl.common.utils

import android.content.Context
import io.reactivex.Observable

object GoogleAdsIdUtils {
    fun fetchGoogleAdsIdAsync(context: Context): Observable<String> = Observable.fromCallable {
        val info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
            .getMethod("getAdvertisingIdInfo", Context::class.java)
            .invoke(null, context)
        info.javaClass.getMethod("getId").invoke(info) as String
    }
}

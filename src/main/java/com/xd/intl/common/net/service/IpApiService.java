/*
 * The SDK server's IP service: the region of the address a request comes from.
 */
package com.xd.intl.common.net.service;

import com.xd.intl.common.bean.XDGRegionInfo;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface IpApiService {
    @GET("/api/init/v1/ip_info")
    Observable<XDGRegionInfo> getAreaInformation();
}

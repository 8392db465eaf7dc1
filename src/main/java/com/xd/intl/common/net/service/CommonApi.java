/*
 * Declares the common SDK endpoints that Retrofit turns into calls: uploading client config,
 * fetching init and agreement config, confirming agreements and saving device preferences. Each
 * call is returned as an RxJava Observable or Single, so no request is sent until the result is
 * subscribed.
 */
package com.xd.intl.common.net.service;

import com.xd.intl.common.config.XDGServerConfig;
import com.xd.intl.common.data.model.DevicePreferencesConfig;
import com.xd.intl.common.entities.AgreementConfigV2;
import com.xd.intl.common.entities.AgreementConfirmParam;
import com.xd.intl.common.entities.AgreementConfirmResult;
import com.xd.intl.common.entities.UploadConfigWrapper;

import io.reactivex.Observable;
import io.reactivex.Single;

import kotlin.Unit;

import org.jetbrains.annotations.Nullable;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface CommonApi {

    /**
     * Paths here begin with "/", so Retrofit resolves them from the host root and drops any path
     * segment of the base URL.
     */
    @POST("/api/v1/config/upload")
    @NotNull
    Observable<Object> uploadConfig(@Body @Nullable UploadConfigWrapper wrapper);

    @GET("/api/init/v1/config")
    @NotNull
    Observable<XDGServerConfig> fetchTDSCoreConfig();

    @GET("/api/init/v2/agreement")
    @NotNull
    Observable<AgreementConfigV2> fetchAgreementConfigV2();

    @POST("/api/account/v1/agreement/confirm")
    @NotNull
    Observable<AgreementConfirmResult> uploadAgreementConfirm(@Body @NotNull AgreementConfirmParam param);


    /**
     * Single<Unit> carries no payload; subscribers only learn whether the request succeeded or
     * failed.
     */
    @POST("/api/config/v1/device/set")
    @NotNull
    Single<Unit> updateDevicePreferences(@Body @NotNull DevicePreferencesConfig config);
}

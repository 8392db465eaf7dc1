/*
 * Declares the callback-reporting endpoints for ad events: listing which events a user may report,
 * checking one event and confirming its report.
 */
package com.xd.intl.common.net.service;

import com.xd.intl.common.bean.ADNeedReportEventData;
import com.xd.intl.common.bean.ADReportCompleteParams;
import com.xd.intl.common.bean.ADReportCompleteResult;
import com.xd.intl.common.bean.CheckADReportStatus;

import io.reactivex.Observable;

import org.jetbrains.annotations.Nullable;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DBApiService {

  @GET("api/sdk/callback/reportable-events")
  @NotNull
  Observable<ADNeedReportEventData> getNeedReportEvents(
      @Query("userId") @Nullable String dbUserId,
      @Query("tClientId") @Nullable String tClientId);

  @GET("api/sdk/callback/report-event")
  @NotNull
  Observable<CheckADReportStatus> checkClientReportEvent(
      @Query("userId") @Nullable String dbUserId,
      @Query("eventName") @NotNull String eventName,
      @Query("tClientId") @Nullable String tClientId);

  @POST("api/sdk/callback/report-event-complete")
  @NotNull
  Observable<ADReportCompleteResult> reportEventComplete(@Body @NotNull ADReportCompleteParams params);

}

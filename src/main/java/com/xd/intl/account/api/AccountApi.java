/*
 * Declares the account server's endpoints on the SDK gateway for Retrofit: sign-in and union login,
 * verification codes, user info, token refresh, the maker's session token, binding and unbinding,
 * cancelling a pending deletion and the area-code list. The access token travels in the MAC
 * Authorization header that the common HTTP client adds.
 */
package com.xd.intl.account.api;

import com.google.gson.JsonElement;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.bean.CodeSendResult;
import com.xd.intl.account.bean.UnbindTypeBean;
import com.xd.intl.account.entity.RefreshToken;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.entity.VerificationReqParam;
import com.xd.intl.account.v2.bean.AreaCodeInfo;
import com.xd.intl.account.v2.domain.model.OtpReqParam;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface AccountApi {

    @GET("/api/account/v1/area-codes")
    Single<List<AreaCodeInfo>> getAreaCodeInfos();

    @POST("/api/login/v1/sign-in")
    Observable<XDAccessToken> signIn(@Body SignInToken token, @Header("Event-Session-Id") String eventSessionId);

    @POST("/api/login/v1/code/send")
    Observable<CodeSendResult> sendVerificationCode(@Body VerificationReqParam param, @HeaderMap Map<String, String> headers);

    @GET("/api/account/v1/user")
    Observable<XDGUser> getUserInfo();

    @POST("/api/login/v1/token/refresh")
    Observable<RefreshToken> refreshToken();

    @GET("/api/login/v1/session-token")
    Observable<TapSessionToken> connectTDSServer();

    @POST("/api/account/v1/deletion/cancel")
    Observable<Boolean> cancelDeleteAccount();

    @POST("/api/account/v1/bind")
    Observable<BindStatusBean> bind(@Body SignInToken token);

    @POST("/api/account/v1/unbind")
    Observable<BindStatusBean> unBind(@Body UnbindTypeBean bean);

    @POST("/api/account/v1/unbind/code/send")
    Observable<CodeSendResult> sendVerificationCode4BindProcess(@HeaderMap Map<String, String> headers);

    @POST("/api/login/v2/otp/send")
    Single<CodeSendResult> sendOtp(@Body OtpReqParam param, @HeaderMap Map<String, String> headers);

    @POST("/api/account/v2/unbind/otp/send")
    Single<CodeSendResult> sendOtp4Unbind(@Body OtpReqParam param, @HeaderMap Map<String, String> headers);

    /** The body is a UnionToken's JSON: its type and the fields its subclass carries. */
    @POST("/api/login/v2/union")
    Single<XDAccessToken> unionLogin(@Body JsonElement unionToken);

    @POST("/api/account/v2/bind")
    Single<BindStatusBean> unionBind(@Body JsonElement unionToken);
}

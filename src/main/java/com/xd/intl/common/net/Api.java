/*
 * The HTTP client of the SDK's server: OkHttp with the common parameters and the MAC authorization
 * on every call, and Retrofit (the project's Gson converters, RxJava 2 calls) on the region's
 * gateway (HostManager). The server wraps each answer as {"code":0,"now":<ms>,"data":<payload>}:
 * the response interceptor hands the converters the data and sets the server clock from now.
 * Made on first use, after the config has been loaded.
 */
package com.xd.intl.common.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xd.intl.common.net.client.convert.RespInterceptor;
import com.xd.intl.common.net.converter.GsonConverterFactory;
import com.xd.intl.common.net.service.CommonApi;
import com.xd.intl.common.net.service.DBApiService;
import com.xd.intl.common.net.service.IpApiService;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.common.utils.ServerTimeManager;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class Api {
    /**
     * Volatile so that another thread cannot see a half-built Api through the unlocked check in
     * getInstance.
     */
    private static volatile Api instance;
    private final CommonApi commonApiService;
    private final IpApiService ipApiService;
    private final DBApiService dbApiService;
    private final Retrofit retrofit;

    public static Api getInstance() {
        // The first check avoids taking the lock once the instance exists. The check inside the
        // lock stops two racing threads from each building a client.
        if (instance == null) {
            synchronized (Api.class) {
                if (instance == null) {
                    instance = new Api();
                }
            }
        }
        return instance;
    }

    private Api() {
        // init() runs before getXDBaseUrl is read below, so the base URL comes from an initialised
        // HostManager.
        HostManager.getInstance().init();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new CommonInterceptor())
                .build();
        String baseUrl = HostManager.getInstance().getXDBaseUrl();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonUtils.getGson(),
                        Collections.<RespInterceptor>singletonList(new EnvelopeInterceptor())))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // These services and create() share one Retrofit instance, so every call gets the same
        // timeouts, interceptor and converters.
        commonApiService = retrofit.create(CommonApi.class);
        ipApiService = retrofit.create(IpApiService.class);
        dbApiService = retrofit.create(DBApiService.class);
    }

    public CommonApi getCommonApiService() {
        return commonApiService;
    }

    public IpApiService getIpApiService() {
        return ipApiService;
    }

    public DBApiService getDbApiService() {
        return dbApiService;
    }

    /** A module's own service interface on the same client (the account API...). */
    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    private static final class CommonInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // A single calibrated time in milliseconds feeds both the "time" parameter and the
            // signature, so the two always agree.
            long ts = ServerTimeManager.Companion.getInstance().getCalibrationTime();
            HttpUrl.Builder url = request.url().newBuilder();
            for (Map.Entry<String, String> entry : CommonParameterManager.getInstance().getCommonParams(ts).entrySet()) {
                // setQueryParameter replaces a parameter the request already has rather than
                // adding a second one with the same name.
                url.setQueryParameter(entry.getKey(), entry.getValue());
            }
            HttpUrl signedUrl = url.build();
            Request.Builder builder = request.newBuilder().url(signedUrl);
            String authorization = CommonParameterManager.getInstance()
                    .getRequestAuthorizationHeaderString(request.method(), signedUrl.toString(), ts);
            // When no user is signed in, the manager returns "" and the request goes out without
            // an Authorization header.
            if (authorization != null && !authorization.isEmpty()) {
                builder.header("Authorization", authorization);
            }
            return chain.proceed(builder.build());
        }
    }

    private static final class EnvelopeInterceptor implements RespInterceptor {
        @Override
        public String intercept(String responseBody) {
            JsonElement root = JsonParser.parseString(responseBody);
            if (!root.isJsonObject() || !root.getAsJsonObject().has("data")) {
                // A body that is not an object, or has no "data", is passed on unchanged, for
                // example a bare array.
                return responseBody;
            }
            JsonObject envelope = root.getAsJsonObject();
            if (envelope.has("now") && envelope.get("now").isJsonPrimitive()) {
                ServerTimeManager.Companion.getInstance().updateServerTime(envelope.get("now").getAsLong());
            }
            // The payload is turned back into JSON text for the converter:
            // {"code":0,"now":5,"data":{"a":1}} gives {"a":1}.
            return envelope.get("data").toString();
        }
    }
}

/*
 * Retrofit interface for JSON calls to arbitrary endpoints. The full URL is passed per call
 * through @Url, and headers and query parameters are added from the given maps. The response body
 * arrives as a Gson JsonObject in a Single that emits once or errors.
 */
package com.xd.intl.web.api;

import com.google.gson.JsonObject;

import io.reactivex.Single;

import java.util.Map;

import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface WebApi {
    @GET
    @NotNull
    Single<JsonObject> get(@NotNull @Url String url, @NotNull @HeaderMap Map<String, String> headers, @NotNull @QueryMap Map<String, String> params);

    @POST
    @NotNull
    Single<JsonObject> post(@NotNull @Url String url, @NotNull @HeaderMap Map<String, String> headers, @Nullable @Body RequestBody body);
}

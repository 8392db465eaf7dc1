/*
 * Writes a request object as a JSON body.
 */
package com.xd.intl.common.net.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * Retrofit calls convert once for each request argument that this converter was chosen for. The
 * adapter alone decides how the value is written as JSON.
 */
final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        // toJson builds the whole JSON text as one String in memory. RequestBody.create then
        // encodes it with MEDIA_TYPE's UTF-8 charset.
        return RequestBody.create(adapter.toJson(value), MEDIA_TYPE);
    }
}

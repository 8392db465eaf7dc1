/*
 * Reads a JSON response body, after the response interceptors have seen it.
 */
package com.xd.intl.common.net.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.xd.intl.common.net.client.convert.RespInterceptor;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * The interceptors list is held by reference and read on every response.
 */
final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private final List<RespInterceptor> interceptors;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, List<RespInterceptor> interceptors) {
        this.gson = gson;
        this.adapter = adapter;
        this.interceptors = interceptors;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            // string() reads the entire body into memory before any interceptor or parsing runs.
            String body = value.string();
            // Interceptors run in list order, and each one gets the previous one's output. With
            // interceptors A then B, B sees A's rewrite. An empty list passes the body through
            // unchanged.
            for (RespInterceptor interceptor : interceptors) {
                body = interceptor.intercept(body);
            }
            return adapter.fromJson(body);
        } finally {
            // Closing in finally releases the response even when an interceptor or the parse
            // throws.
            value.close();
        }
    }
}

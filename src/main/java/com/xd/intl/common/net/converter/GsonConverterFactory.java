/*
 * Plugs a single Gson instance into Retrofit to turn request and response bodies to and from
 * objects. Request bodies always use Gson's adapter for the declared parameter type. Responses are
 * routed by their declared type: String gets a raw-text converter, XDGRegionInfo gets its own
 * converter, and every other type gets a Gson converter that also receives the factory's
 * RespInterceptor list. The list passed to create(gson, interceptors) is stored as given, not
 * copied.
 */
package com.xd.intl.common.net.converter;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.net.client.convert.RespInterceptor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class GsonConverterFactory extends Converter.Factory {

    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     */
    public static GsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static GsonConverterFactory create(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterFactory(gson);
    }

    /**
     * Both arguments are required; a null one fails here with NullPointerException instead of
     * later during a conversion.
     */
    public static GsonConverterFactory create(Gson gson, List<RespInterceptor> interceptors) {
        if (gson == null) throw new NullPointerException("gson == null");
        if (interceptors == null) throw new NullPointerException("interceptors == null");
        return new GsonConverterFactory(gson, interceptors);
    }

    private final Gson gson;
    private final List<RespInterceptor> interceptorList;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
        // The one-argument paths start with an empty list, so interceptorList is never null when
        // handed to response converters.
        interceptorList = new ArrayList<>();
    }

    private GsonConverterFactory(Gson gson, List<RespInterceptor> interceptors) {
        this.gson = gson;
        this.interceptorList = interceptors;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(@NonNull Type type,
        @NonNull Annotation[] parameterAnnotations, @NonNull Annotation[] methodAnnotations, @NonNull Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
        @NonNull Annotation[] annotations, @NonNull Retrofit retrofit) {
        // Checked before the generic Gson path, because Gson can also supply a String adapter; a
        // String return type gets the dedicated string converter instead.
        if (type.equals(String.class)) {
            return new StringResponseBodyConverter();
        }
        if (type.equals(XDGRegionInfo.class)) {
            TypeAdapter<XDGRegionInfo> adapter = gson.getAdapter(XDGRegionInfo.class);
            // This branch passes no interceptors, so RespInterceptor instances never see
            // XDGRegionInfo responses.
            return new XDGRegionInfoResponseBodyConverter(gson, adapter);
        }
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter, interceptorList);
    }
}

/*
 * Reads the IP service's answer: the region object itself, or wrapped in "data".
 */
package com.xd.intl.common.net.converter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.xd.intl.common.bean.XDGRegionInfo;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class XDGRegionInfoResponseBodyConverter implements Converter<ResponseBody, XDGRegionInfo> {
    private final Gson gson;
    private final TypeAdapter<XDGRegionInfo> adapter;

    XDGRegionInfoResponseBodyConverter(Gson gson, TypeAdapter<XDGRegionInfo> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public XDGRegionInfo convert(ResponseBody value) throws IOException {
        try {
            // getAsJsonObject throws IllegalStateException when the top-level JSON is an array or
            // a primitive, for example "[]". That case is turned into an IOException below.
            JsonObject root = JsonParser.parseString(value.string()).getAsJsonObject();
            JsonElement data = root.get("data");
            // For {"data":{...}}, the inner object is read. A body with no "data" key, or with
            // "data":null, is read from the root.
            return adapter.fromJsonTree(data != null && data.isJsonObject() ? data : root);
        } catch (IllegalStateException e) {
            // The failure is rethrown as the IOException that convert declares, and the original
            // cause is kept.
            throw new IOException("bad region info: " + e.getMessage(), e);
        } finally {
            value.close();
        }
    }
}

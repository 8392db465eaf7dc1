/*
 * Reads a response body as text.
 */
package com.xd.intl.common.net.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class StringResponseBodyConverter implements Converter<ResponseBody, String> {
    @Override
    public String convert(ResponseBody value) throws IOException {
        // string() holds the whole body in memory, and the finally closes the response even if
        // reading fails.
        try {
            return value.string();
        } finally {
            value.close();
        }
    }
}

/*
 * Adds query parameters to a URI, skipping null keys and values.
 */
package com.xd.intl.common.utils;

import android.net.Uri;

import java.util.Map;

public class HttpUtils {
    /**
     * base must not be null. Parameters are appended after any query the base already has; an
     * entry with a null key or value is dropped, so {"a":"1","b":null} adds only a=1.
     */
    public static Uri buildUri(Uri base, Map<String, String> params) {
        Uri.Builder builder = base.buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder.build();
    }
}

/*
 * Sees each JSON response body of the SDK's server before it is parsed, and may rewrite it.
 */
package com.xd.intl.common.net.client.convert;

public interface RespInterceptor {
    String intercept(String responseBody);
}

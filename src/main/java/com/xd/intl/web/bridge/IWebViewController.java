/*
 * Receives bridge data as a JSON object, tagged with the function name it belongs to.
 */
package com.xd.intl.web.bridge;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public interface IWebViewController {
    void providerJsBridgeData(@NotNull String functionName, @NotNull JSONObject data);
}
